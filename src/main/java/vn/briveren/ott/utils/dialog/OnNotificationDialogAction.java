/*
 * Single callback that NotificationDialog fires when its close button is tapped.
 */
package vn.briveren.ott.utils.dialog;

public interface OnNotificationDialogAction {
    void onAccept();
}
