/*
 * Receives a chosen string or a cancel; SingleChoiceDialog passes the tapped item.
 */
package vn.briveren.ott.utils.dialog;

public interface OnEditDialogAction {
    void onEdited(String search);

    void onCancel();
}
