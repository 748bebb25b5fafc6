/*
 * Int codes for an operation's state: in progress 0, failed 1, success 2.
 */
package vn.jalvaro.core.move.constants;

public class Status {
    public static final int DOING = 0;
    public static final int FAILED = 1;
    public static final int SUCCESS = 2;
}
