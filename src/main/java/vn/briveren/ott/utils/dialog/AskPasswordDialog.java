/*
 * Asks for a password in a dialog with a masked text field and passes the typed text, or a
 * cancellation, to an OnEditDialogAction. init puts the title and hint into the fragment
 * arguments, onCreate copies them into fields, and onCreateDialog fills the inflated layout from
 * those fields. The soft keyboard is requested once the activity exists.
 */
package vn.briveren.ott.utils.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import vn.briveren.ott.R;

public class AskPasswordDialog extends DialogFragment {

    private String title;
    private String mess;
    private OnEditDialogAction onEditDialogAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the bundle that init writes. The arguments are read without a null check.
        Bundle bundle = getArguments();
        title = bundle.getString("title");
        mess = bundle.getString("message");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The dialog exists only after onCreateDialog has run, so the window's input mode is set
        // here rather than in onCreate.
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    }

    public static AskPasswordDialog init(String title, String hint,
                                         OnEditDialogAction listener) throws NullPointerException {
        // TextUtils.isEmpty is true for both null and an empty string, so either one throws before
        // any fragment is built.
        if (TextUtils.isEmpty(title)) {
            throw new NullPointerException("Title  must not be null!");
        }
        AskPasswordDialog askPasswordDialog = new AskPasswordDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", hint);
        askPasswordDialog.setArguments(bundle);
        askPasswordDialog.setOnEditDialogAction(listener);
        return askPasswordDialog;
    }

    public void setOnEditDialogAction(OnEditDialogAction onEditDialogAction) {
        this.onEditDialogAction = onEditDialogAction;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_edit_password, null);

        EditText dialog_edit_text = (EditText) view
                .findViewById(R.id.dialog_edit_text);
        dialog_edit_text.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        dialog_edit_text
                .setTransformationMethod(PasswordTransformationMethod.getInstance());
        TextView dialog_edit_text_title = (TextView) view
                .findViewById(R.id.dialog_edit_text_title);
        TextView dialog_edit_text_hint = (TextView) view
                .findViewById(R.id.dialog_edit_text_hint);
        dialog_edit_text_title.setText(title);
        dialog_edit_text_hint.setText(mess);
        // The hint text is set, but its view is hidden, so only the title shows above the field.
        dialog_edit_text_hint.setVisibility(View.GONE);
        builder.setView(view).setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onEditDialogAction != null) {
                            // The field text is passed unchecked, even when it is empty.
                            onEditDialogAction.onEdited(dialog_edit_text.getText().toString());
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onEditDialogAction != null) {
                    onEditDialogAction.onCancel();
                }

            }
        });
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (onEditDialogAction != null) {
            onEditDialogAction.onCancel();
        }
    }
}
