/*
 * Declares an empty class with no fields, methods or base type.
 */
package vn.briveren.ott.operation.profile;

public class RequestDeleteAccountOperation {
}
