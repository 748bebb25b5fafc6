/*
 * Shows a confirmation dialog with a message, an accept button and a cancel button, and passes the
 * choice to an OnConfirmDialogAction. The message and an optional accept label travel in the
 * fragment arguments, and either init overload sets the listener field. Accept taps that come less
 * than MIN_CLICK_INTERVAL apart are dropped. After the dialog is shown, its message view is
 * aligned to the vertical center.
 */
package vn.briveren.ott.utils.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import vn.briveren.ott.R;

public class AskConfirmDialog extends DialogFragment {
    /**
     * In milliseconds, compared against differences of SystemClock.uptimeMillis in the accept
     * handler.
     */
    private final static long MIN_CLICK_INTERVAL = 500;
    private OnConfirmDialogAction listener;
    private long mLastClickTime;


    public static AskConfirmDialog init(String message, OnConfirmDialogAction listener) {
        AskConfirmDialog dialog = new AskConfirmDialog();
        dialog.setOnConfirmDialogAction(listener);
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Like the other init, but also stores a label that replaces the default OK text on the accept
     * button.
     */
    public static AskConfirmDialog init(String message, String positiveButton,
                                        OnConfirmDialogAction listener) {
        AskConfirmDialog dialog = new AskConfirmDialog();
        dialog.setOnConfirmDialogAction(listener);
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("accept_button_name", positiveButton);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setOnConfirmDialogAction(OnConfirmDialogAction listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String message = getArguments().getString("message");

        final String positive;
        // The key is present only when this three-argument init was used. Otherwise the localized
        // OK string labels the button.
        if (getArguments().containsKey("accept_button_name")) {
            positive = getArguments().getString("accept_button_name");
        } else {
            positive = getString(R.string.ok);
        }

        AlertDialog builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.confirm).setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // mLastClickTime starts at 0, so on the first tap the elapsed time equals
                        // uptime and the tap passes. A second tap 300 ms later is ignored but
                        // still moves the timestamp, so a steady run of fast taps stays ignored.
                        long currentClickTime = SystemClock.uptimeMillis();
                        long elapsedTime = currentClickTime - mLastClickTime;
                        mLastClickTime = currentClickTime;

                        // Ignore sau 1 khoang
                        if (elapsedTime <= MIN_CLICK_INTERVAL)
                            return;

                        if (listener != null) {
                            listener.onAccept();
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }

                    }
                }).show();
        // Finds the message TextView and its grandparent layout inside the shown dialog so both
        // can be centered vertically. Any failure in the lookup or the casts is swallowed, and the
        // dialog is returned as is.
        try {
            TextView messageText = (TextView) builder.findViewById(android.R.id.message);
            LinearLayout layout = ((LinearLayout) messageText.getParent().getParent());

            layout.setGravity(Gravity.CENTER_VERTICAL);
            messageText.setGravity(Gravity.CENTER_VERTICAL);
        } catch (Exception e) {
        }
        return builder;
    }
}
