/*
 * Shows a list of strings in a dialog and reports which row the user tapped, by index and by text.
 * The array travels in the fragment arguments, and the callback is held in a field that the
 * factory sets.
 */
package vn.briveren.ott.utils.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class AccountAndroidPicker extends DialogFragment {

    private AccountPickerListener listener;

    public interface AccountPickerListener {
        void onAccountPicked(int position, String email);
    }

    public void setPickerListener(AccountPickerListener listener) {
        this.listener = listener;
    }


    public static AccountAndroidPicker initWithList(String[] items, AccountPickerListener listener) {
        AccountAndroidPicker dF = new AccountAndroidPicker();
        Bundle bundle = new Bundle();
        bundle.putStringArray("items", items);
        dF.setArguments(bundle);
        dF.setPickerListener(listener);
        return dF;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The array stored by initWithList is read back here. The rows shown and the string passed
        // to the callback come from this same array, so position always indexes a valid entry.
        final String[] items = getArguments().getStringArray("items");
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                if (listener != null) {
                    listener.onAccountPicked(position, items[position]);
                }
            }
        }).create();
        // Tapping outside closes the dialog with no callback, because only a row click reaches the
        // listener.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
