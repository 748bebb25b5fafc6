/*
 * Callback pair reporting that a dialog was accepted or cancelled.
 */
package vn.briveren.ott.utils.dialog;

public interface OnDateDialogAction {
    void onAccept();

    void onCancel();
}
