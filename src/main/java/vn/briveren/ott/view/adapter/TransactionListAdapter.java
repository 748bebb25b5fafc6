/*
 * Binds a list of protobuf transactions to RecyclerView rows showing the note, a signed amount, a
 * formatted time and, for call or SMS transactions, the other party with a duration or message
 * count. addList replaces the backing list with a fresh copy of the given one and redraws every
 * row. Each bind first resets the typeface and phone text, then applies the call or SMS details,
 * so recycled holders don't carry over the previous row's content.
 */
package vn.briveren.ott.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.protobuf.comm.CommAccount;
import vn.briveren.ott.utils.Utils;
import vn.jalvaro.core.move.utilities.LongUtilities;

public class TransactionListAdapter extends RecyclerView.Adapter<TransactionListAdapter.TransationViewHolder> {
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    private boolean loading;
    private ArrayList<CommAccount.ListTransaction.Transaction> transactionList;
    private Context context;

    public TransactionListAdapter(ArrayList<CommAccount.ListTransaction.Transaction> _transactionList,
                                  Context context) {
        transactionList = _transactionList;
        this.context = context;
    }

    public void addList(ArrayList<CommAccount.ListTransaction.Transaction> _transactionList) {
        // A new list is built, so later changes to the caller's list don't alter what the adapter
        // shows.
        transactionList = new ArrayList<>();
        transactionList.addAll(_transactionList);
        notifyDataSetChanged();
    }

    @Override
    public TransationViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.transaction_item, viewGroup, false);
        return new TransationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TransationViewHolder holder, int position) {
        // Bold marks call and SMS rows, and normal is the default for every other row.
        Typeface typeface = Typeface.defaultFromStyle(Typeface.BOLD);
        Typeface typefaceNormal = Typeface.defaultFromStyle(Typeface.NORMAL);


        CommAccount.ListTransaction.Transaction transaction = transactionList.get(position);
        AppLog.tagApp().e("TRANSACTION: item " + position + "---" + transaction.getNote());
        // Cleared before the call and SMS checks so a holder reused from such a row shows no stale
        // number.
        holder.tvPhoneNumber.setText("");
        holder.tvName.setTypeface(typefaceNormal);
        // Types 1 and 2 get a minus sign and every other type a plus sign.
        if (transaction.getType() == 1 || transaction.getType() == 2) {
            holder.tvMoney.setText("- " + Utils.formatMoney(transaction.getAmount()));
        } else {
            holder.tvMoney.setText("+ " + Utils.formatMoney(transaction.getAmount()));
        }
        holder.tvName.setText(transaction.getNote());
        // The 1000L factor turns the value into milliseconds in long arithmetic, so even an int
        // timestamp can't overflow; for example 1,700,000,000 becomes 1,700,000,000,000.
        holder.tvTime.setText(LongUtilities.convertToMonthDayYearHourMinuteFormat(transaction.getCreatedTime() * 1000L));
        if (transaction.hasItemCall()) {
            holder.tvName.setTypeface(typeface);
            String strPhone = "";
            // The singular minute string is used only for a duration of exactly 1, so 3 gives
            // "callee (3 " followed by the plural string and ")".
            if (transaction.getItemCall().getDuration() == 1) {
                strPhone = transaction.getItemCall().getCallee() + " (" + transaction.getItemCall().getDuration() + " " + context.getString(R.string.str_transaction_minute) + ")";
            } else {
                strPhone = transaction.getItemCall().getCallee() + " (" + transaction.getItemCall().getDuration() + " " + context.getString(R.string.str_transaction_minutes) + ")";
            }
            holder.tvPhoneNumber.setText(strPhone);
        }
        // This check runs after the call branch, so if both are present the SMS text replaces the
        // call text.
        if (transaction.hasItemSms()) {
            holder.tvName.setTypeface(typeface);
            String strPhone = "";
            strPhone = transaction.getItemSms().getReceiver() + " (" + transaction.getItemSms().getSmsCount() + " " + context.getString(R.string.str_transaction_sms) + ")";
            holder.tvPhoneNumber.setText(strPhone);
        }
    }

    @Override
    public int getItemCount() {
        return transactionList.size();
    }


    public class TransationViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvMoney;
        public TextView tvTime;
        public TextView tvPhoneNumber;

        public TransationViewHolder(View v) {
            super(v);
            tvName = (TextView) v.findViewById(R.id.transactionType);
            tvMoney = (TextView) v.findViewById(R.id.transactionMoney);
            tvTime = (TextView) v.findViewById(R.id.transactionTime);
            tvPhoneNumber = (TextView) v.findViewById(R.id.transactionPhoneNumber);
        }
    }

    /**
     * Only clears the loading flag; nothing is redrawn.
     */
    public void setLoaded() {
        loading = false;
    }
}
