/*
 * Shows a non-cancelable alert with a fixed notification title, the given text as its message, and
 * one close button. That button calls onAccept before dismissing. The text travels in the
 * arguments, while the listener is kept as a field.
 */
package vn.briveren.ott.utils.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import vn.briveren.ott.R;

public class NotificationDialog extends DialogFragment {
    private OnNotificationDialogAction listener;

    public static NotificationDialog init(String title, OnNotificationDialogAction confirmDialogAction) {
        NotificationDialog confirmDialog = new NotificationDialog();
        confirmDialog.setOnConfirmDialogAction(confirmDialogAction);

        Bundle bundle = new Bundle();
        // The parameter named title is stored under "message" and shown as the body text.
        bundle.putString("message", title);
        confirmDialog.setArguments(bundle);

        return confirmDialog;
    }

    public void setOnConfirmDialogAction(OnNotificationDialogAction action) {
        this.listener = action;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("message");

        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.notification)).setMessage(title).setCancelable(false).setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.onAccept();
                if (getDialog() != null) getDialog().dismiss();
            }
        }).create();

        // The back key and outside taps are blocked at both dialog and fragment level, because
        // DialogFragment re-applies its own flag to the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        setCancelable(false);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Repeats the lock once the dialog is attached, so only the close button ends it.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
