/*
 * Carries an int message resource id fixed at construction plus an optional string, firstMoreInfo,
 * which starts as an empty string rather than null and can be replaced later.
 */
package vn.jalvaro.core.move.model.event;

public class ToastEvent {
    private int messageResId = -7505;
    private String firstMoreInfo = "";


    public ToastEvent(int messageResId) {
        this.messageResId = messageResId;
    }

    public void setFirstMoreInfo(String firstMoreInfo) {
        this.firstMoreInfo = firstMoreInfo;
    }

    public String getFirstMoreInfo() {
        return firstMoreInfo;
    }

    public int getMessageResId() {
        return messageResId;
    }
}
