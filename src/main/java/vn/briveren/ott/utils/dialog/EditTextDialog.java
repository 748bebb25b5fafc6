/*
 * Builds a dialog with one text field and hands the result to an OnEditDialogAction. The static
 * init overloads put the title, hint, optional starting text and optional length limit into the
 * fragment arguments. onCreate reads them back into fields, and onCreateDialog builds the view
 * from those fields. The listener is held only in a field, not in the arguments.
 */
package vn.briveren.ott.utils.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import vn.briveren.ott.R;
import vn.briveren.ott.utils.Utils;

/**
 * A dialog fragment containing a text field with ok/cancel buttons.
 */
public class EditTextDialog extends DialogFragment {

    private OnEditDialogAction onEditDialogAction;
    /**
     * Filled from the arguments in onCreate. contentText is null when an overload without starting
     * text was used, because Bundle.getString returns null for a missing key.
     */
    private String title, mess, contentText;
    /**
     * Non-null only when the arguments contain the counter key, and only the overload that takes a
     * limit adds that key.
     */
    private TextCounter textCounter = null;

    /**
     * Throws for an empty title as well as a null one, because the check is TextUtils.isEmpty.
     */
    public static EditTextDialog init(String title, String defaultHint, OnEditDialogAction ok) throws NullPointerException {
        if (TextUtils.isEmpty(title))
            throw new NullPointerException("Title  must not be null!");

        EditTextDialog dialog = new EditTextDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", defaultHint);
        dialog.setArguments(args);
        dialog.setOnEditDialogAction(ok);
        return dialog;
    }

    public static EditTextDialog init(String title, String defaultHint, String defaultContent, OnEditDialogAction ok) throws NullPointerException {
        if (TextUtils.isEmpty(title))
            throw new NullPointerException("Title  must not be null!");

        EditTextDialog dialog = new EditTextDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", defaultHint);
        args.putString("contentText", defaultContent);
        dialog.setArguments(args);
        dialog.setOnEditDialogAction(ok);
        return dialog;
    }

    /**
     * The hint given here is replaced by the character counter when the dialog is built, so it is
     * never shown.
     */
    public static EditTextDialog init(String title, String defaultHint, OnEditDialogAction ok, int limited) throws NullPointerException {
        if (TextUtils.isEmpty(title))
            throw new NullPointerException("Title  must not be null!");

        EditTextDialog dialog = new EditTextDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", defaultHint);
        args.putBoolean("counter", true);
        args.putInt("limited", limited);
        dialog.setArguments(args);
        dialog.setOnEditDialogAction(ok);
        return dialog;
    }

    public void setOnEditDialogAction(OnEditDialogAction onEditDialogAction) {
        this.onEditDialogAction = onEditDialogAction;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here, which holds when the fragment was created by one of
        // the init methods.
        Bundle args = getArguments();
        this.title = args.getString("title");
        this.mess = args.getString("message");
        this.contentText = args.getString("contentText");
        if (args.containsKey("counter")) {
            this.textCounter = new TextCounter();
            this.textCounter.counter = true;
            this.textCounter.limited = args.getInt("limited");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_edit_text, null);
        final EditText editText = (EditText) view.findViewById(R.id.dialog_edit_text);
        TextView tvTitle = (TextView) view.findViewById(R.id.dialog_edit_text_title);
        TextView tvHint = (TextView) view.findViewById(R.id.dialog_edit_text_hint);
        tvTitle.setText(title);
        tvHint.setText(mess);
        // Sets the starting text, or leaves the field empty when none was passed. It then moves
        // the cursor to the end and asks for the keyboard.
        editText.setText(contentText);
        editText.setSelection(editText.getText().length());
        editText.requestFocus();
        Utils.forceShowSoftKeyboard(getContext());

        // The counter reuses the hint view, aligned to the right. Going over the limit only shows
        // an error on the field, and OK still passes the longer text on. Example: with a limit of
        // 50, typing 51 characters shows "51 / 50" and the error.
        if (textCounter != null) {
            tvHint.setGravity(Gravity.RIGHT);
            tvHint.setText("0 / " + textCounter.limited);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    tvHint.setText(s.length() + " / " + textCounter.limited);
                    if (s.length() > textCounter.limited) {
                        editText.setError(getString(R.string.error_string_too_long, textCounter.limited));
                    }
                }
            });
        }

        builder.setView(view)
                // Add action buttons
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Passes the whole text, which may be empty. The caller decides what empty
                        // means, as the message editor does with its error toast.
                        if (onEditDialogAction != null) {
                            Utils.hideSoftKeyBoard(editText, getContext());
                            onEditDialogAction.onEdited(editText.getText().toString());
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (onEditDialogAction != null) {
                            Utils.hideSoftKeyBoard(editText, getContext());
                            onEditDialogAction.onCancel();
                        }
                    }
                });
        return builder.create();
    }

    /**
     * Holds the length limit read from the arguments. A limit of 0 flags any non-empty text as too
     * long.
     */
    public static class TextCounter {
        public boolean counter = false;
        public int limited = 0;
    }

}
