/*
 * Shows the current subscription plan and its remaining allowances, refreshed from account-update
 * events. Views are found in onCreateView, the change icon's click handler is attached in
 * onActivityCreated, the event subscriber is registered in onStart and removed in onStop, and an
 * account-update request is fired on every onResume. Because Android calls onStart before
 * onResume, the subscriber is in place before each request goes out. Each event reaches updateInfo
 * on the main thread, which stores the subscription id, name and register flag in fields the
 * change handler reads later, and fills the eight text views.
 */
package vn.briveren.ott.view.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.ViewManager;
import vn.briveren.ott.core.protobuf.comm.CommAccount;
import vn.briveren.ott.operation.account.GetAccountOperation;
import vn.briveren.ott.operation.account.GetAccountUpdateOperation;
import vn.briveren.ott.pubsub.event.GetAccountUpdateEvent;
import vn.briveren.ott.pubsub.subscriber.CurrentSubscriptionUpdateSubscriber;
import vn.briveren.ott.view.BaseFragment;
import vn.briveren.ott.view.activity.account.SubscriptionInformationActivity;
import vn.briveren.ott.view.activity.account.SubscriptionListActivity;
import vn.jalvaro.core.move.component.AppBusManager;

public class SubscriptionFragment extends BaseFragment {
    private TextView mName;
    private TextView mSMSFree;
    private TextView mCallFree;
    private TextView mSmsInternalFree;
    private TextView mCallInternalFree;
    private TextView mSmsExternalFree;
    private TextView mCallExternalFree;
    private TextView mDataTraffic;
    private ImageView mChange = null;
    private GetAccountOperation getAccountOperation = null;
    /**
     * Together with the two fields below, copied from the latest reply by updateInfo and passed on
     * by the change icon; until a reply arrives they hold Java defaults: null, false and 0.
     */
    private String subCurrentName;
    private boolean isCurrentSubCanRegister;
    private int subID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;

        view = inflater.inflate(R.layout.subscription, container, false);

        mName = (TextView) view.findViewById(R.id.name);
        mSMSFree = (TextView) view.findViewById(R.id.sms_free);
        mCallFree = (TextView) view.findViewById(R.id.call_free);
        mSmsInternalFree = (TextView) view.findViewById(R.id.sms_internal_free);
        mCallInternalFree = (TextView) view.findViewById(R.id.call_internal_free);
        mSmsExternalFree = (TextView) view.findViewById(R.id.sms_external_free);
        mCallExternalFree = (TextView) view.findViewById(R.id.call_external_free);
        mDataTraffic = (TextView) view.findViewById(R.id.tv_data_traffic);
        mChange = (ImageView) view.findViewById(R.id.change);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener reads subID, subCurrentName and isCurrentSubCanRegister at click time
        // rather than when attached, so it passes the values from the latest reply; a click before
        // any reply sends "0", null and false.
        mChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewManager.getInstance().showSubscriptionListPage(
                        SubscriptionListActivity.class, String.valueOf(subID),
                        subCurrentName, isCurrentSubCanRegister);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        AppBusManager.getInstance().register(currentSubscriptionSubscriber);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fired on every resume, so returning to this screen re-requests account data; the result
        // arrives through currentSubscriptionSubscriber rather than as a return value.
        new GetAccountUpdateOperation().fire();

    }

    @Override
    public void onStop() {
        if (getAccountOperation != null) {
            getAccountOperation.stop();
        }

        // Unregistering here pairs with registering in onStart, so events posted while the
        // fragment is stopped no longer reach updateInfo or its views.
        AppBusManager.getInstance().unregister(currentSubscriptionSubscriber);
        super.onStop();
    }

    /**
     * Every view is rewritten on each reply, and the name's click listener is replaced each time
     * with one that opens the subscription information page.
     */
    private void updateInfo(CommAccount.GetAccountUpdate.Reply reply) {
        subID = reply.getCurrentService().getSubId();
        subCurrentName = reply.getCurrentService().getSubName();
        isCurrentSubCanRegister = reply.getCurrentService().getCanRegisterSub();
        AppLog.tagApp().detailError("Update Account: " + reply.getCurrentService().getSubName());

        mName.setText(reply.getCurrentService().getSubName());
        mName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewManager.getInstance().showPage(SubscriptionInformationActivity.class);
            }
        });

        // Each optional value shows "0" and logs an error when missing; for example, a reply with
        // free mixed SMS unset and a data volume of 500 shows "0" and "500".
        if (reply.hasFreeMixSms()) {
            mSMSFree.setText(String.valueOf(reply.getFreeMixSms()));
        } else {
            mSMSFree.setText("0");
            AppLog.tagApp().detailError("NULL VALUE ACCOUNT");
        }

        if (reply.hasFreeMixCall()) {
            mCallFree.setText(String.valueOf(reply.getFreeMixCall()));
        } else {
            mCallFree.setText("0");
            AppLog.tagApp().detailError("NULL VALUE ACCOUNT");
        }
        if (reply.hasFreeInternalSms()) {
            mSmsInternalFree.setText(String.valueOf(reply.getFreeInternalSms()));
        } else {
            mSmsInternalFree.setText("0");
            AppLog.tagApp().detailError("NULL VALUE ACCOUNT");
        }
        if (reply.hasFreeInternalCall()) {
            mCallInternalFree.setText(String.valueOf(reply.getFreeInternalCall()));
        } else {
            mCallInternalFree.setText("0");
            AppLog.tagApp().detailError("NULL VALUE ACCOUNT");
        }
        if (reply.hasFreeExternalSms()) {
            mSmsExternalFree.setText(String.valueOf(reply.getFreeExternalSms()));
        } else {
            mSmsExternalFree.setText("0");
            AppLog.tagApp().detailError("NULL VALUE ACCOUNT");
        }
        if (reply.hasFreeExternalCall()) {
            mCallExternalFree.setText(String.valueOf(reply.getFreeExternalCall()));
        } else {
            mCallExternalFree.setText("0");
            AppLog.tagApp().detailError("NULL VALUE ACCOUNT");
        }
        if (reply.hasDataVolume()) {
            mDataTraffic.setText(String.valueOf(reply.getDataVolume()));
        } else {
            mDataTraffic.setText("0");
            AppLog.tagApp().detailError("NULL VALUE ACCOUNT");
        }
    }

    /**
     * ThreadMode.MAIN makes EventBus deliver the event on the Android main thread whichever thread
     * posted it, which lets updateInfo set text directly; the final field keeps the same instance
     * for register and unregister.
     */
    private final CurrentSubscriptionUpdateSubscriber currentSubscriptionSubscriber = new CurrentSubscriptionUpdateSubscriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onCurrentSubscription(GetAccountUpdateEvent event) {
            updateInfo(event.getReply());
        }
    };

}
