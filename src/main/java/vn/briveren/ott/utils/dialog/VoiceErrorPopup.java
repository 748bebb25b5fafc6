/*
 * Shows a non-cancelable alert whose buttons depend on a type stored in the arguments. INFORM
 * gives one button, labelled with the cancel string, that reports onAccept. Any other type gives
 * an e-wallet button that reports onAccept and a cancel button that reports onCancel. AlertDialog
 * closes itself after either button.
 */
package vn.briveren.ott.utils.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import vn.briveren.ott.R;

public class VoiceErrorPopup extends DialogFragment {
    public static final int INFORM = 0;
    public static final int ASK_EWALLET = 1;

    private OnConfirmDialogAction listener;

    public static VoiceErrorPopup init(String title, int type, OnConfirmDialogAction confirmDialogAction) {
        VoiceErrorPopup voiceErrorPopup = new VoiceErrorPopup();

        Bundle bundle = new Bundle();
        bundle.putString("message", title);
        bundle.putInt("popup-type", type);
        // The listener is kept as a field, while the message and type go in the arguments.
        voiceErrorPopup.setListener(confirmDialogAction);
        voiceErrorPopup.setArguments(bundle);

        return voiceErrorPopup;
    }

    public void setListener(OnConfirmDialogAction listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        AlertDialog alertDialog = null;
        // Only INFORM takes this branch; ASK_EWALLET and every other value fall through to the
        // two-button form.
        if (bundle.getInt("popup-type") == INFORM) {
            alertDialog = new AlertDialog.Builder(getActivity()).setMessage(bundle.getString("message")).setCancelable(false).setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) listener.onAccept();
                }
            }).create();
        } else {
            alertDialog = new AlertDialog.Builder(getActivity()).setMessage(bundle.getString("message")).setCancelable(false).setPositiveButton(getString(R.string.e_wallet), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) listener.onAccept();
                }
            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) listener.onCancel();
                }
            }).create();
        }

        // Locked at both dialog and fragment level, because DialogFragment re-applies its own
        // cancelable flag, so only the buttons close it.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return alertDialog;
    }
}
