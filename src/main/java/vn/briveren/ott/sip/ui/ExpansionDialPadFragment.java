package vn.briveren.ott.sip.ui;

import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;

import vn.briveren.ott.R;
import vn.briveren.ott.view.BaseFragment;

/**
 * In-call keypad of VoipActivity: it starts with the digits typed when it was last open, and every
 * change of the digits goes to the added watchers (VoipActivity sends the new ones as DTMF).
 */
public class ExpansionDialPadFragment extends BaseFragment {

    private static final String ARG_DIGITS = "digits";

    private EditText mDigits;
    private final ArrayList<TextWatcher> mWatchers = new ArrayList<>();

    public static ExpansionDialPadFragment newInstance(String digits) {
        ExpansionDialPadFragment fragment = new ExpansionDialPadFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DIGITS, digits);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * May be called before the view exists; the watcher is attached when it is created.
     */
    public void addDigitsWatcher(TextWatcher watcher) {
        mWatchers.add(watcher);
        if (mDigits != null) {
            mDigits.addTextChangedListener(watcher);
        }
    }

    /**
     * The digits shown now, or the starting digits before the view exists.
     */
    public String getCurrentDigits() {
        if (mDigits != null) {
            return mDigits.getText().toString();
        }
        String digits = getArguments() != null ? getArguments().getString(ARG_DIGITS) : null;
        return digits != null ? digits : "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_expansion_dial_pad, container, false);
        mDigits = (EditText) view.findViewById(R.id.expansion_dial_pad_digits);
        mDigits.setShowSoftInputOnFocus(false);
        String digits = getArguments() != null ? getArguments().getString(ARG_DIGITS) : null;
        // The starting digits are set before the watchers, so they are not sent again.
        mDigits.setText(digits != null ? digits : "");
        for (TextWatcher watcher : mWatchers) {
            mDigits.addTextChangedListener(watcher);
        }
        ((ViewGroup) view.findViewById(R.id.expansion_dial_pad_keypad)).addView(
                DialPadFragment.createKeypad(getContext(), mDigits));
        return view;
    }

    @Override
    public void onDestroyView() {
        // The digits stay readable through getCurrentDigits after the view is gone.
        if (mDigits != null) {
            getArguments().putString(ARG_DIGITS, mDigits.getText().toString());
            mDigits = null;
        }
        super.onDestroyView();
    }
}
