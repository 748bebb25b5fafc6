/*
 * Shows a list of three gender filters (male only, female only, all) and reports the tapped
 * position to a GenderPickerListener.
 */
package vn.briveren.ott.utils.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import vn.briveren.ott.R;

public class GenderFilterDialog extends DialogFragment {

    private GenderPickerListener listener;

    public void setGenderPickerListener(GenderPickerListener listener) {
        this.listener = listener;
    }

    public static GenderFilterDialog init(GenderPickerListener listener) {
        GenderFilterDialog fragment = new GenderFilterDialog();
        fragment.setGenderPickerListener(listener);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CharSequence[] items = {getString(R.string.nearby_setting_show_only_male), getString(R.string.nearby_setting_show_only_female), getString(R.string.nearby_setting_show_all)};
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The switch maps positions 0, 1 and 2 to the same numbers, so the value
                        // passed on is the item's position in the list. Reordering the items
                        // changes what each number means to the listener.
                        int genderPick = 0;
                        switch (which) {
                            case 0:
                                genderPick = 0;
                                break;
                            case 1:
                                genderPick = 1;
                                break;
                            case 2:
                                genderPick = 2;
                                break;
                        }
                        // With no listener, nothing is reported for the tap.
                        if (listener != null) {
                            listener.onGenderPick(genderPick);
                        }
                    }
                }).create();
        // Touching outside closes the dialog without any callback, so the listener hears nothing
        // when no choice is made.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public interface GenderPickerListener {
        void onGenderPick(int gender);
    }
}
