/*
 * Offers a choice of call type as a plain item list and reports the pick to a
 * CallSelectedListener. The isZoota flag, true unless set to false, decides whether a free-call
 * item heads the list. The click handler maps each position back to the matching callback.
 */
package vn.briveren.ott.utils.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import vn.briveren.ott.R;

public class CallSelectedDialog extends DialogFragment {

    private CallSelectedListener listener;
    private boolean isZoota = true;

    public static CallSelectedDialog init(CallSelectedListener listener) {
        CallSelectedDialog fragment = new CallSelectedDialog();
        fragment.setListener(listener);
        return fragment;
    }

    public static CallSelectedDialog init(CallSelectedListener listener, boolean isZoota) {
        CallSelectedDialog fragment = new CallSelectedDialog();
        fragment.setListener(listener);
        fragment.setZoota(isZoota);
        return fragment;
    }

    public void setListener(CallSelectedListener listener) {
        this.listener = listener;
    }

    public void setZoota(boolean zoota) {
        isZoota = zoota;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With the flag on, the list is free call, call out, cancel at positions 0, 1, 2. With it
        // off, the list is call out, cancel at positions 0, 1, so the same position means
        // different actions.
        CharSequence[] items = (isZoota) ? new CharSequence[]{getString(R.string.call_sip), getString(R.string.call_out), getString(R.string.cancel)}
                : new CharSequence[]{getString(R.string.call_out), getString(R.string.cancel)};
        return new AlertDialog.Builder(getActivity())
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Example: with the flag off, tapping position 1 is cancel, so onCancel
                        // runs and the dialog is dismissed. With the flag on, position 1 is call
                        // out.
                        if (which == 0) {
                            if (listener != null) {
                                if (isZoota) {
                                    listener.onFreeCall();
                                } else {
                                    listener.onCallOut();
                                }
                            }
                        } else if (which == 1) {
                            if (listener != null) {
                                if (isZoota) {
                                    listener.onCallOut();
                                } else {
                                    listener.onCancel();
                                    getDialog().dismiss();
                                }
                            }
                        } else {
                            // Only position 2 reaches this branch, and that position exists only
                            // in the three-item list. The dialog is dismissed even when there is
                            // no listener.
                            if (listener != null) {
                                listener.onCancel();
                            }
                            getDialog().dismiss();
                        }
                    }
                }).create();
    }

    public interface CallSelectedListener {
        void onFreeCall();

        void onCallOut();

        void onCancel();
    }
}
