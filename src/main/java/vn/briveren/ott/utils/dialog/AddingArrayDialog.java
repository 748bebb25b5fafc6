package vn.briveren.ott.utils.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * List dialog on the framework fragment manager (Activity.getFragmentManager()). A tap reports
 * the index and text of the item; the list then dismisses itself. The listener is a field, so it
 * is lost on recreation.
 */
public class AddingArrayDialog extends DialogFragment {

    public interface AddingArrayDialogListener {
        void onAddingArrayDialogClick(int which, String item);
    }

    private AddingArrayDialogListener listener;

    public static AddingArrayDialog init(String[] items, AddingArrayDialogListener listener) {
        AddingArrayDialog dialog = new AddingArrayDialog();
        Bundle bundle = new Bundle();
        bundle.putStringArray("items", items);
        dialog.setArguments(bundle);
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] items = getArguments().getStringArray("items");
        return new AlertDialog.Builder(getActivity())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onAddingArrayDialogClick(which, items[which]);
                        }
                    }
                }).create();
    }
}
