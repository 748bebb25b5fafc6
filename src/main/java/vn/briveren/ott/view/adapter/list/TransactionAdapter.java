/*
 * ListView adapter over a TransactionList, built on WalaBaseAdapter, that renders each
 * Transaction's proto fields into the transaction_item layout. getView reuses convertView, and
 * binding caches the row's TextViews in a TransactionViewHolder kept as the view's tag. It then
 * fills in the amount, note, time and any call or SMS detail. swap only redraws, and getBaseFilter
 * returns null, so this adapter provides no filter.
 */
package vn.briveren.ott.view.adapter.list;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.model.account.Transaction;
import vn.briveren.ott.model.account.TransactionList;
import vn.briveren.ott.utils.Utils;
import vn.jalvaro.core.move.model.WalaBaseAdapter;
import vn.jalvaro.core.move.utilities.LongUtilities;

public class    TransactionAdapter extends WalaBaseAdapter<TransactionList> {

    private Context context;

    public TransactionAdapter(Context appContext, TransactionList list) {
        super(appContext, list);
        this.context = appContext;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // inflater comes from the superclass; passing the parent with attachToRoot false
            // applies the root's layout params without adding the view.
            convertView = inflater.inflate(R.layout.transaction_item, parent, false);
        }
        // The list must hold Transaction models, since getItem's result is cast to Transaction.
        binding(convertView, position, (Transaction) getItem(position), context);
        return convertView;
    }

    private static void binding(View convertView, int position, Transaction transaction, Context context) {

        // A null tag means the view was just inflated, so the findViewById lookups run once per
        // view and later binds reuse the holder.
        TransactionViewHolder viewHolder = (TransactionViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new TransactionViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.mMoney = (TextView) convertView.findViewById(R.id.transactionMoney);
            viewHolder.mType = (TextView) convertView.findViewById(R.id.transactionType);
            viewHolder.mTime = (TextView) convertView.findViewById(R.id.transactionTime);
            viewHolder.mPhoneNumber = (TextView) convertView.findViewById(R.id.transactionPhoneNumber);
        }
        // The normal typeface is applied on each bind so recycled rows do not stay bold.
        viewHolder.mType.setTypeface(Typeface.create(viewHolder.mType.getTypeface(), Typeface.NORMAL));
        // recycled rows must not keep the previous transaction's phone number
        viewHolder.mPhoneNumber.setText("");

        // Types 1 and 2 get a minus sign and all others a plus sign; the formatted amount is
        // inserted into the sticker_price_unit string.
        if (transaction.getProtoTransaction().getType() == 1 || transaction.getProtoTransaction().getType() == 2) {
            viewHolder.mMoney.setText("- " + context.getString(R.string.sticker_price_unit, Utils.formatMoney(transaction.getProtoTransaction().getAmount())));
        } else {
            viewHolder.mMoney.setText("+ " + context.getString(R.string.sticker_price_unit, Utils.formatMoney(transaction.getProtoTransaction().getAmount())));
        }

        viewHolder.mType.setText(transaction.getProtoTransaction().getNote());
        // The created time is multiplied by 1000L to get milliseconds in long arithmetic before
        // formatting.
        viewHolder.mTime.setText(LongUtilities.convertToMonthDayYearHourMinuteFormat(transaction.getProtoTransaction().getCreatedTime() * 1000L));
        AppLog.tagApp().e("TRANSACTION: "+"getNote"+transaction.getProtoTransaction().getNote());
        AppLog.tagApp().e("TRANSACTION: "+"getType"+transaction.getProtoTransaction().getType());
        AppLog.tagApp().e("TRANSACTION: "+"getItemSms"+transaction.getProtoTransaction().getItemSms());
        AppLog.tagApp().e("TRANSACTION: "+"getItemCall"+transaction.getProtoTransaction().getItemCall());
        if (transaction.getProtoTransaction().hasItemCall()) {
            // This keeps the current family and adds bold, which is why the style was reset to
            // normal earlier in the bind.
            viewHolder.mType.setTypeface(viewHolder.mType.getTypeface(), Typeface.BOLD);
            String strPhone = "";
            // The singular minute string is used whatever the duration.
            strPhone = transaction.getProtoTransaction().getItemCall().getCallee()
                    + " (" + transaction.getProtoTransaction().getItemCall().getDuration()
                    + " " + context.getString(R.string.str_transaction_minute) + ")";

            viewHolder.mPhoneNumber.setText(strPhone);
        }
        // Checked after the call branch, so when both are present the SMS text overwrites the call
        // text.
        if (transaction.getProtoTransaction().hasItemSms()) {
            viewHolder.mType.setTypeface(viewHolder.mType.getTypeface(), Typeface.BOLD);
            String strPhone = "";
            strPhone = transaction.getProtoTransaction().getItemSms().getReceiver()
                    + " (" + transaction.getProtoTransaction().getItemSms().getSmsCount()
                    + " " + context.getString(R.string.str_transaction_sms) + ")";
            viewHolder.mPhoneNumber.setText(strPhone);
        }
    }


    public void swap() {
        notifyDataSetChanged();
    }

    @Override
    public <H extends BaseFilter> H getBaseFilter() {
        // Returns null: this adapter supplies no filter.
        return null;
    }

    /**
     * The fields are private, but binding can still set them because it is in the same outer
     * class.
     */
    public static class TransactionViewHolder {
        private TextView mMoney;
        private TextView mType;
        private TextView mTime;
        private TextView mPhoneNumber;
    }
}
