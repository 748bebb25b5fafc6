/*
 * Shows the promotion details from a GetPromotionInfo reply handed in when the fragment is built:
 * the promotion code, its expiry date and four free-allowance counts. onCreateView inflates the
 * layout, looks up the text views and then calls updateInfo once to fill them, so the values shown
 * are fixed by the reply given at construction and nothing here refreshes them later.
 */
package vn.briveren.ott.view.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.protobuf.comm.CommAccount;
import vn.briveren.ott.view.BaseFragment;

public class PromotionFragment extends BaseFragment {
    private TextView mName;
    private TextView tvExpiryDate;
    private TextView mSmsInternalFree;
    private TextView mCallInternalFree;
    private TextView mSmsExternalFree;
    private TextView mCallExternalFree;
    /**
     * Set only by the constructor and read by updateInfo, so it must be non-null before
     * onCreateView runs.
     */
    CommAccount.GetPromotionInfo.Reply reply;

    public PromotionFragment(CommAccount.GetPromotionInfo.Reply reply) {
        this.reply = reply;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;

        view = inflater.inflate(R.layout.fragment_promotion, container, false);

        mName = (TextView) view.findViewById(R.id.name);
        tvExpiryDate = view.findViewById(R.id.tv_expiry_date);
        mSmsInternalFree = (TextView) view.findViewById(R.id.sms_internal_free);
        mCallInternalFree = (TextView) view.findViewById(R.id.call_internal_free);
        mSmsExternalFree = (TextView) view.findViewById(R.id.sms_external_free);
        mCallExternalFree = (TextView) view.findViewById(R.id.call_external_free);
        updateInfo();

        return view;
    }

    /**
     * Returns early when the reply carries no info, leaving every text view with whatever text the
     * layout gives it.
     */
    private void updateInfo() {
        if (!reply.hasInfo()) {
            return;
        }

        CommAccount.GetPromotionInfo.Info info = reply.getInfo();
        mName.setText(info.getPromotionCode());

        // new Date(long) reads the expiry as milliseconds since the epoch, and the pattern prints
        // it in the device's default time zone, so day 5 of month 3 of 2024 becomes "05/03/2024".
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        String expDate = format.format(new Date(info.getExpired()));
        tvExpiryDate.setText(expDate);
        // Each of the four counts falls back to "0" and logs an error when its field is absent, so
        // an unset field never shows as blank.
        if (info.hasFreeInternalSms()) {
            mSmsInternalFree.setText(String.valueOf(info.getFreeInternalSms()));
        } else {
            mSmsInternalFree.setText("0");
            AppLog.tagApp().detailError("NULL VALUE ACCOUNT");
        }
        if (info.hasFreeInternalCall()) {
            mCallInternalFree.setText(String.valueOf(info.getFreeInternalCall()));
        } else {
            mCallInternalFree.setText("0");
            AppLog.tagApp().detailError("NULL VALUE ACCOUNT");
        }
        if (info.hasFreeExternalSms()) {
            mSmsExternalFree.setText(String.valueOf(info.getFreeExternalSms()));
        } else {
            mSmsExternalFree.setText("0");
            AppLog.tagApp().detailError("NULL VALUE ACCOUNT");
        }
        if (info.hasFreeExternalCall()) {
            mCallExternalFree.setText(String.valueOf(info.getFreeExternalCall()));
        } else {
            mCallExternalFree.setText("0");
            AppLog.tagApp().detailError("NULL VALUE ACCOUNT");
        }
    }
}
