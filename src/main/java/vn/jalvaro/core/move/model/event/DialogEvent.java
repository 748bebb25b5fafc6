/*
 * Holds one int message resource id, set in the constructor and read through its getter.
 */
package vn.jalvaro.core.move.model.event;

public class DialogEvent {
    private int messageResId;

    public DialogEvent(int messageResId) {
        this.messageResId = messageResId;
    }

    public int getMessageResId() {
        return messageResId;
    }
}
