/*
 * Shows the given strings as a tappable AlertDialog list and reports which one was tapped. Each
 * init overload stores the array in the arguments and wires one of two listener types.
 * onCreateDialog reads the array back. On a tap it calls whichever listeners are set with the item
 * at that index.
 */
package vn.briveren.ott.utils.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class SingleChoiceDialog extends DialogFragment {
    public static String []province = new String[]{"An Giang","Bà Rịa – Vũng Tàu","Bạc Liêu","Bắc Giang","Bắc Kạn","Bắc Ninh","Bến Tre","Bình Dương","Bình Định","Bình Phước","Bình Thuận","Cà Mau","Cao Bằng","Cần Thơ","Đà Nẵng","Đắk Lắk","Đắk Nông","Điện Biên","Đồng Nai","Đồng Tháp","Gia Lai","Hà Giang","Hà Nam","Hà Nội","Hà Tĩnh","Hải Dương","Hải Phòng","Hậu Giang","Hòa Bình","Hưng Yên","Kiên Giang","Kon Tum","Khánh Hòa","Lai Châu","Lạng Sơn","Lào Cai","Lâm Đồng","Long An","Nam Định","Ninh Bình","Ninh Thuận","Nghệ An","Phú Thọ","Phú Yên","Quảng Bình","Quảng Nam","Quảng Ninh","Quảng Ngãi","Quảng Trị","Sóc Trăng","Sơn La","Tây Ninh","Tiền Giang","TP HCM","Tuyên Quang","Thái Bình","Thái Nguyên","Thanh Hóa","Thừa Thiên Huế","Trà Vinh","Vĩnh Long","Vĩnh Phúc","Yên Bái"};
    private OnEditDialogAction onEditDialogAction;
    private OnItemSelected onItemSelected;

    public void setOnEditDialogAction(OnEditDialogAction onEditDialogAction) {
        this.onEditDialogAction = onEditDialogAction;
    }

    public void setOnItemSelected(OnItemSelected onItemSelected) {
        this.onItemSelected = onItemSelected;
    }

    /**
     * Variant for callers that only need the chosen text.
     */
    public static SingleChoiceDialog init( String[] items, OnEditDialogAction onEditDialogAction) {
        SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog();

        Bundle bundle = new Bundle();
        bundle.putStringArray("items", items);
        singleChoiceDialog.setArguments(bundle);

        singleChoiceDialog.setOnEditDialogAction(onEditDialogAction);
        return singleChoiceDialog;
    }

    /**
     * Variant that also reports the zero-based position of the tapped item.
     */
    public static SingleChoiceDialog init(String[] items, OnItemSelected onEditDialogAction) {
        SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog();

        Bundle bundle = new Bundle();
        bundle.putStringArray("items", items);
        singleChoiceDialog.setArguments(bundle);

        singleChoiceDialog.setOnItemSelected(onEditDialogAction);
        return singleChoiceDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Read from the arguments rather than a field, so the list is rebuilt when the fragment is
        // recreated.
        final String[] items = getArguments().getStringArray("items");

        return new AlertDialog.Builder(getActivity())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes items directly. Example: with items {"A","B","C"}, a tap
                        // on the third row passes "C" and 2. Both listeners fire if both were set,
                        // and AlertDialog closes the list after the tap.
                        if (onEditDialogAction != null) {
                            onEditDialogAction.onEdited(items[which]);
                        }

                        if (onItemSelected != null) {
                            onItemSelected.onSelected(items[which], which);
                        }

                    }
                }).create();
    }
}
