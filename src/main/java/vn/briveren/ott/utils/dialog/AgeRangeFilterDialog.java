/*
 * Lets the user pick a lower and an upper age on two number wheels, then reports the chosen range.
 * init puts the starting values in the fragment arguments and keeps the listener in a field.
 * onCreateDialog limits both wheels to AGE_MIN and AGE_MAX and seeds them from those arguments. On
 * OK the two values are put in order before the callback, so the user may set them either way
 * round.
 */
package vn.briveren.ott.utils.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import vn.briveren.ott.R;

public class AgeRangeFilterDialog extends DialogFragment {

    /**
     * Both bounds are read when onCreateDialog runs. Changing these static fields therefore
     * affects dialogs built afterwards, not one already showing.
     */
    public static int AGE_MIN = 15;
    public static int AGE_MAX = 80;
    private NumberPicker mAgeFrom, mAgeTo;

    private SelectRangeListener ageRangeListener;

    public interface SelectRangeListener {
        void onRangeSelected(int min, int max);
    }

    public static AgeRangeFilterDialog init(SelectRangeListener listener, int start, int end) {
        AgeRangeFilterDialog dF = new AgeRangeFilterDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("from", start);
        bundle.putInt("to", end);
        dF.setArguments(bundle);
        dF.setAgeRangeListener(listener);
        return dF;
    }

    public void setAgeRangeListener(SelectRangeListener ageRangeListener) {
        this.ageRangeListener = ageRangeListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Bundle bundle = getArguments();

        View rootView = getActivity().getLayoutInflater().inflate(
                R.layout.age_range_filter, null);
        mAgeFrom = (NumberPicker) rootView
                .findViewById(R.id.age_from);
        mAgeTo = (NumberPicker) rootView
                .findViewById(R.id.age_to);
        mAgeFrom.setMinValue(AGE_MIN);
        mAgeFrom.setMaxValue(AGE_MAX);
        // If the bundle has no "from" key, the wheel starts at AGE_MIN. The upper wheel likewise
        // falls back to AGE_MAX.
        mAgeFrom.setValue(bundle.getInt("from", AGE_MIN));
        mAgeFrom.setClickable(false);
        mAgeFrom.setFocusable(false);
        mAgeFrom.setFocusableInTouchMode(false);
        mAgeFrom.setWrapSelectorWheel(true);
        mAgeTo.setMinValue(AGE_MIN);
        mAgeTo.setMaxValue(AGE_MAX);
        mAgeTo.setValue(bundle.getInt("to", AGE_MAX));
        mAgeTo.setClickable(false);
        mAgeTo.setFocusable(false);
        mAgeTo.setFocusableInTouchMode(false);
        mAgeTo.setWrapSelectorWheel(true);
        builder.setTitle(R.string.age_filter);
        builder.setView(rootView);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (ageRangeListener != null) {
                    // Orders the pair so the listener gets the minimum first. Picking 40 on the
                    // left wheel and 25 on the right reports (25, 40). Equal values take the else
                    // branch and report the same number twice.
                    if (mAgeFrom.getValue() < mAgeTo.getValue()) {
                        ageRangeListener.onRangeSelected(mAgeFrom.getValue(), mAgeTo.getValue());
                    } else {
                        ageRangeListener.onRangeSelected(mAgeTo.getValue(), mAgeFrom.getValue());
                    }

                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

}
