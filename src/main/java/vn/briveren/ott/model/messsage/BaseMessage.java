/*
 * Empty common supertype that the contact and location message models extend.
 */
package vn.briveren.ott.model.messsage;

public class BaseMessage {
}
