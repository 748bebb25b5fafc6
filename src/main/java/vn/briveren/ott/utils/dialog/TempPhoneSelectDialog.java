/*
 * Lets the user choose which number to act from: the account's own number, taken from the session
 * profile, or one of the temporary numbers held by ChatManager. init puts the current temporary
 * number and the only-temp flag into the arguments, and onCreate reads them back. onCreateDialog
 * builds the view, fills TempPhoneAdapter and wires the own-number row. Rows are bound by the
 * static binding method, which calls back through the dialog's OnSelectDialogAction and then
 * dismisses. Cancelling with the back key or an outside tap reports onCancel instead.
 */
package vn.briveren.ott.utils.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import vn.briveren.ott.R;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.model.lease.TempPhone;
import vn.jalvaro.core.move.utilities.StringUtils;
import vn.jalvaro.core.move.utilities.ToastUtils;

public class TempPhoneSelectDialog extends DialogFragment {
    private RelativeLayout mZootaNumberFrame;
    private TextView mZootaPhone;
    private ListView mTempNumberList;
    private TempPhoneAdapter mAdapter;

    private OnSelectDialogAction onSelectDialogAction;
    /**
     * The number whose row shows a checked radio button; the comparison ignores case.
     */
    private String currentTemp;

    /**
     * When true, the own-number row is hidden and only temporary numbers can be picked.
     */
    private boolean onlyTemp = false;

    public static TempPhoneSelectDialog init(String tempPhone, boolean onlyTemp, OnSelectDialogAction onSelectTempDialogSelectListener) throws NullPointerException {
        TempPhoneSelectDialog dialog = new TempPhoneSelectDialog();
        Bundle bundle = new Bundle();
        bundle.putString("current-temp", tempPhone);
        bundle.putBoolean("only-temp", onlyTemp);
        dialog.setArguments(bundle);
        dialog.setOnSelectDialogAction(onSelectTempDialogSelectListener);
        return dialog;
    }

    public void setOnSelectDialogAction(OnSelectDialogAction onSelectDialogAction) {
        this.onSelectDialogAction = onSelectDialogAction;
    }

    public OnSelectDialogAction getOnSelectDialogAction() {
        return onSelectDialogAction;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before onCreateDialog, so currentTemp and onlyTemp are ready when the view is
        // built.
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        currentTemp = args.getString("current-temp");
        onlyTemp = args.getBoolean("only-temp", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Outside taps close this dialog, and that path goes through onCancel.
        getDialog().setCanceledOnTouchOutside(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.lease_select_number, null);

        mZootaNumberFrame = (RelativeLayout) view.findViewById(R.id.lease_select_number_zoota_frame);
        mZootaPhone = (TextView) view.findViewById(R.id.lease_select_number_zoota_phone);
        mTempNumberList = (ListView) view.findViewById(R.id.lease_select_number_list);

        // Shown with a leading plus, matching how binding shows temporary numbers.
        mZootaPhone.setText("+" + SessionManager.getInstance().getProfile().getVnum());
        mZootaNumberFrame.setVisibility(onlyTemp ? View.GONE : View.VISIBLE);
        mZootaNumberFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectDialogAction != null) {
                    onSelectDialogAction.onSelectZoota();
                }
                // dismiss does not trigger onCancel, so a selection is reported only once.
                dismiss();
            }
        });

        mAdapter = new TempPhoneAdapter(getActivity(), this, currentTemp);

        mTempNumberList.setAdapter(mAdapter);

        ArrayList<TempPhone> temps = new ArrayList<>();
        // Copies the map's values, so the list order follows the map's iteration order rather than
        // any sort.
        temps.addAll(ChatManager.getInstance().getTempPhoneHashMap().values());

        mAdapter.swapDataSource(temps);
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (onSelectDialogAction != null) {
            onSelectDialogAction.onCancel();
        }
    }

    private static void binding(View convertView, int position, final TempPhone tempPhone, final TempPhoneSelectDialog phoneSelectDialog, String currentTemp){
        final Context context = convertView.getContext();
        // The ViewHolder is cached in the row's tag, so findViewById runs only when a row is first
        // inflated; recycled rows reuse it.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.check = (RadioButton) convertView.findViewById(R.id.lease_select_number_item_check);
            holder.alias = (TextView) convertView.findViewById(R.id.lease_select_number_item_name);
            holder.phone = (TextView) convertView.findViewById(R.id.lease_select_number_item_phone);
            holder.defaul = (TextView) convertView.findViewById(R.id.lease_select_number_item_default);
        }

        // A null currentTemp matches no row, since equalsIgnoreCase(null) returns false.
        holder.check.setChecked(tempPhone.getNumber().equalsIgnoreCase(currentTemp));
        holder.alias.setText(tempPhone.getAlias());
        // An empty alias hides the alias line instead of leaving a blank gap.
        if (StringUtils.isEmpty(tempPhone.getAlias())) {
            holder.alias.setVisibility(View.GONE);
        } else holder.alias.setVisibility(View.VISIBLE);
        holder.phone.setText("+" + tempPhone.getNumber());
        holder.defaul.setVisibility(tempPhone.isDefault() ? View.VISIBLE : View.GONE);

        // A fresh listener per bind captures this row's tempPhone, so a recycled view acts on the
        // number it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 4 is treated as expired: the user gets a toast and the dialog stays open
                // for another choice.
                if (tempPhone.getStatus() == 4) {
                    // Expired
                    ToastUtils.showShortToast(context, R.string.lease_select_expired_temp_warning);
                } else {
                    if (phoneSelectDialog.getOnSelectDialogAction() != null) {
                        phoneSelectDialog.getOnSelectDialogAction().onSelectTemp(tempPhone);
                    }

                    phoneSelectDialog.dismiss();
                }
            }
        });
    }

    /**
     * Row view references, filled once per inflated row.
     */
    public static class ViewHolder {
        private RadioButton check;
        private TextView alias;
        private TextView phone;
        private TextView defaul;
    }

    /**
     * Each selection reports one of the first two methods; cancelling the dialog reports onCancel.
     */
    public interface OnSelectDialogAction {
        void onSelectTemp(TempPhone tempPhone);
        void onSelectZoota();
        void onCancel();
    }

    /**
     * Keeps the dialog reference so binding can reach the listener and dismiss the dialog;
     * currentTemp is fixed at construction.
     */
    public static class TempPhoneAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private ArrayList<TempPhone> tempPhones;
        private TempPhoneSelectDialog tempPhoneSelectDialog;
        private String currentTemp;

        public TempPhoneAdapter(Context context, TempPhoneSelectDialog tempPhoneSelectDialog, String currentTemp) {
            inflater = LayoutInflater.from(context);
            this.tempPhoneSelectDialog = tempPhoneSelectDialog;
            this.currentTemp = currentTemp;
        }

        @Override
        public int getCount() {
            // Having no data yet counts as zero rows, so getView is never asked for a missing
            // item.
            if (tempPhones == null) return 0;
            return tempPhones.size();
        }

        @Override
        public TempPhone getItem(int position) {
            if (tempPhones == null) return null;
            return tempPhones.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Replaces the list wholesale and tells the ListView to redraw.
         */
        public void swapDataSource(ArrayList<TempPhone> tempPhones) {
            this.tempPhones = tempPhones;
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lease_select_number_item, parent, false);
            }

            // binding does the ViewHolder lookup and the click wiring for both new and recycled
            // rows.
            binding(convertView, position, getItem(position), tempPhoneSelectDialog, currentTemp);

            return convertView;
        }
    }
}
