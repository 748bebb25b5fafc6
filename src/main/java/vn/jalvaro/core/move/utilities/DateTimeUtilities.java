/*
 * Holds no members.
 */
package vn.jalvaro.core.move.utilities;

public class DateTimeUtilities {
}
