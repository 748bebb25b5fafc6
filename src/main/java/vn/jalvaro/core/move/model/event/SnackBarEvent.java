/*
 * Holds one int message resource id, set once in the constructor and read through getMessageResId.
 */
package vn.jalvaro.core.move.model.event;

public class SnackBarEvent {
    private int messageResId;

    public SnackBarEvent(int messageResId) {
        this.messageResId = messageResId;
    }

    public int getMessageResId() {
        return messageResId;
    }
}
