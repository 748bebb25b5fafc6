/*
 * Takes a card serial and PIN, fires a top-up request, and reports the new balance. The profile's
 * number is shown with a leading plus when it is present and hidden otherwise. A bus subscriber,
 * registered between onStart and onStop, receives the result. It empties both fields and shows a
 * success dialog whose accept closes the activity.
 */
package vn.briveren.ott.view.activity.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.R;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.operation.account.TopUpOperation;
import vn.briveren.ott.pubsub.event.TopUpEvent;
import vn.briveren.ott.pubsub.subscriber.TopUpSubscripber;
import vn.briveren.ott.utils.dialog.NotificationDialog;
import vn.briveren.ott.utils.dialog.OnNotificationDialogAction;
import vn.briveren.ott.view.BaseActivity;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.utilities.StringUtils;

public class TopUpCardActivity extends BaseActivity {

    private EditText mPin;
    private TextView mPhone;
    private EditText mSerial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.electronic_wallet_recharge);
        setTitle(R.string.recharge_card);

        mPin = findViewById(R.id.electronic_wallet_recharge_id);
        mPhone = findViewById(R.id.electronic_wallet_recharge_phone);
        mSerial = findViewById(R.id.electronic_wallet_recharge_serial);
        Button mTopUp = findViewById(R.id.electronic_wallet_recharge);

        // A missing profile or an empty number hides the phone row entirely, rather than showing a
        // bare plus.
        if (SessionManager.getInstance().getProfile() != null && !StringUtils.isEmpty(SessionManager.getInstance().getProfile().getVnum())) {
            mPhone.setText("+" + SessionManager.getInstance().getProfile().getVnum());
            mPhone.setVisibility(View.VISIBLE);
        } else {
            mPhone.setText("");
            mPhone.setVisibility(View.GONE);
        }

        mTopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The PIN is checked before the serial, so only the first empty field gets a
                // toast. Nothing is fired until both are filled.
                if (TextUtils.isEmpty(mPin.getText())) {
                    handleShowToast(R.string.input_recharge_id);
                    return;
                }
                if (TextUtils.isEmpty(mSerial.getText())) {
                    handleShowToast(R.string.input_recharge_serial);
                    return;
                }
                // Type 0 pairs with setCard and takes serial then PIN. TopUpTKCActivity uses type
                // 1 with setPrice.
                TopUpOperation topUpOperation = new TopUpOperation(0);
                topUpOperation.setCard(mSerial.getText().toString(), mPin.getText().toString());
                topUpOperation.fire();
            }
        });
    }

    private void clear() {
        mPin.setText("");
        mSerial.setText("");
    }

    @Override
    public void onStart() {
        super.onStart();
        AppBusManager.getInstance().register(topUpSubscripber);
    }

    @Override
    public void onStop() {
        AppBusManager.getInstance().unregister(topUpSubscripber);
        super.onStop();
    }

    /**
     * handleTopUp runs for every TopUpEvent posted while registered and reads no status from it
     * before showing the success dialog.
     */
    private final TopUpSubscripber topUpSubscripber = new TopUpSubscripber() {

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void handleTopUp(TopUpEvent event) {
            clear();
            Double balance = new Double(event.getBalance());
            Double amount = new Double(event.getAmount());
            // intValue() drops any fraction, so a balance of 15000.75 is shown as 15000.
            NotificationDialog.init(getString(R.string.top_up_success_money, "" + balance.intValue()), new OnNotificationDialogAction() {
                @Override
                public void onAccept() {
                    finish();
                }
            }).show(getSupportFragmentManager(), getString(R.string.top_up));
        }
    };
}
