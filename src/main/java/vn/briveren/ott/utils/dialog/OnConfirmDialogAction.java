/*
 * Callback pair reporting acceptance or cancellation; VoiceErrorPopup calls both.
 */
package vn.briveren.ott.utils.dialog;

public interface OnConfirmDialogAction {
    void onAccept();

    void onCancel();
}
