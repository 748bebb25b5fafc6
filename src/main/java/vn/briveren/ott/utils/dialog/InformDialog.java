/*
 * Shows a message taken from the arguments, with a single OK button that calls onAccept and then
 * dismisses the dialog.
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

/**
 * A non-cancelable dialog fragment containing a message and an ok button.
 */
public class InformDialog extends DialogFragment {

    /**
     * Held only in this field, so a recreated fragment has no listener and OK only dismisses.
     */
    private OnConfirmDialogAction listener;

    public static InformDialog init(String message, OnConfirmDialogAction event) {
        InformDialog instance = new InformDialog();
        instance.setOnConfirmDialogAction(event);
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        instance.setArguments(bundle);
        return instance;
    }

    public void setOnConfirmDialogAction(OnConfirmDialogAction event) {
        this.listener = event;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString("message");

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null)
                            listener.onAccept();
                        if (getDialog() != null)
                            getDialog().dismiss();
                    }
                }).create();
        // Cancelable is turned off on the builder, on the dialog and on the fragment.
        // DialogFragment applies its own cancelable flag to the dialog and would otherwise undo
        // the dialog's setting. Touching outside is also disabled.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        setCancelable(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the same two flags again on the dialog this fragment shows.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
