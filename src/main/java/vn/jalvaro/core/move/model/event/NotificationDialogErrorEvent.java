/*
 * Holds one int message resource id set in the constructor; with no setter, the id cannot change
 * afterwards.
 */
package vn.jalvaro.core.move.model.event;

public class NotificationDialogErrorEvent {
    private int messageResId;

    public NotificationDialogErrorEvent(int messageResId) {
        this.messageResId = messageResId;
    }

    public int getMessageResId() {
        return messageResId;
    }
}
