/*
 * Tops up a fixed amount chosen in a picker, confirmed by a one-time code. The countdown button
 * requests a code. The reply either reports a wait time or starts a 90-second countdown shown in
 * that same button. A code picked up by VerifyCodeReceiver arrives as a bus event and fills the
 * code field. The top-up button maps the picker position to an amount and fires an operation
 * carrying the code, and the result event shows the new balance and closes the activity on accept.
 * onStop cancels the timer, unregisters every subscriber and disables the receiver.
 */
package vn.briveren.ott.view.activity.account;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.R;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.operation.account.TopUpOperation;
import vn.briveren.ott.operation.profile.RequestOTPOperation;
import vn.briveren.ott.pubsub.event.OTPEvent;
import vn.briveren.ott.pubsub.event.TopUpEvent;
import vn.briveren.ott.pubsub.event.VerifyCodeEvent;
import vn.briveren.ott.pubsub.subscriber.OTPSubcriber;
import vn.briveren.ott.pubsub.subscriber.TopUpSubscripber;
import vn.briveren.ott.pubsub.subscriber.VerifyCodeSubscriber;
import vn.briveren.ott.receiver.VerifyCodeReceiver;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.utils.dialog.NotificationDialog;
import vn.briveren.ott.utils.dialog.OnNotificationDialogAction;
import vn.briveren.ott.view.BaseActivity;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.utilities.StringUtils;

public class TopUpTKCActivity extends BaseActivity {

    private Spinner mType;
    private TextView mPhone;
    private EditText mOTP;

    private CountDownTimer countDownTimer;
    private Button mCountDown;
    /**
     * Countdown length in seconds, used both to reset the counter and to size the timer in
     * milliseconds.
     */
    private final int COUNT_DOWN = 90;
    private int countDown = COUNT_DOWN;

    private TopUpOperation topUpOperation = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.electronic_wallet_recharge_tkc);
        setTitle(R.string.recharge_tkc);
        // Keeps the screen on while this activity's window is shown, so it does not sleep while
        // the user waits for the code.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mType = findViewById(R.id.electronic_wallet_recharge_money);
        mPhone = findViewById(R.id.electronic_wallet_recharge_phone);
        mOTP = findViewById(R.id.electronic_wallet_recharge_serial);
        mCountDown = findViewById(R.id.electronic_wallet_recharge_count_down);
        Button mTopUp = findViewById(R.id.electronic_wallet_recharge);
        // Same rule as the card screen: no profile or an empty number hides the phone row.
        if (SessionManager.getInstance().getProfile() != null && !StringUtils.isEmpty(SessionManager.getInstance().getProfile().getVnum())) {
            mPhone.setText("+" + SessionManager.getInstance().getProfile().getVnum());
            mPhone.setVisibility(View.VISIBLE);
        } else {
            mPhone.setText("");
            mPhone.setVisibility(View.GONE);
        }
        ArrayAdapter<CharSequence> mTypeAdapter = ArrayAdapter.createFromResource(
                this, R.array.money_type, android.R.layout.simple_spinner_dropdown_item);
        mType.setAdapter(mTypeAdapter);
        mCountDown.setText(R.string.get_otp);
        // Each tap requests a code for the session phone. The countdown starts only once a reply
        // arrives without a wait time.
        mCountDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RequestOTPOperation(SessionManager.getInstance().getPhone()).fire();
            }
        });
        mTopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Positions 0, 1 and 2 map to 10000, 20000 and 50000, so picking position 1 sends
                // 20000. Any other position, including -1 when nothing is selected, leaves money
                // at 0, and the request is still fired.
                int position = mType.getSelectedItemPosition();
                if (TextUtils.isEmpty(mOTP.getText())) {
                    handleShowToast(R.string.otp_empty);
                    return;
                }
                int money = 0;
                if (position == 0) {
                    money = 10000;
                } else if(position == 1) {
                    money = 20000;
                } else if(position == 2) {
                    money = 50000;
                }
                // Type 1 pairs with setPrice and takes the amount and the typed code.
                topUpOperation = new TopUpOperation(1);
                topUpOperation.setPrice(money, mOTP.getText().toString());
                topUpOperation.fire();
            }
        });

    }

    /**
     * The running timer is cancelled first, so a repeated code reply does not leave two timers
     * decrementing the same counter.
     */
    public void startCountDown() {
        if (countDownTimer != null)
            countDownTimer.cancel();
        countDown = COUNT_DOWN;
        // Runs for 90 × 1000 ms and ticks each second. The shown number comes from countDown,
        // decremented once per tick, not from millisUntilFinished.
        countDownTimer = new CountDownTimer(countDown * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countDown--;
                setTextCountDown();
            }

            @Override
            public void onFinish() {
                // After the last tick the button text switches to the request-again label and the
                // button is enabled and clickable.
                countDownTimer.cancel();
                mCountDown.setText(R.string.get_otp_again);
                mCountDown.setEnabled(true);
                mCountDown.setClickable(true);
            }
        }.start();

        setTextCountDown();
    }

    /**
     * Colours and bolds the first occurrence of the number in the formatted text. If the text were
     * "wait 45 s", indexOf gives 5 and end is 7. When the digits are not found, start is -1 and
     * the plain text is shown.
     */
    public void setTextCountDown() {
        String text = getString(R.string.countdown_content, countDown);
        int start = text.indexOf("" + countDown);
        int end = start + String.valueOf(countDown).length();
        if (start >= 0 && end <= text.length()) {
            SpannableString spanText = new SpannableString(text);
            spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mCountDown.setText(spanText);
        } else {
            mCountDown.setText(getString(R.string.countdown_content, countDown));
        }
    }

    private void clear() {
        mOTP.setText("");
    }

    @Override
    public void onStart() {
        super.onStart();
        AppBusManager.getInstance().register(topUpSubscripber);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        pm.isScreenOn();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // verifyCodeSubscriber unregisters itself after the first code. Both are
        // unregistered in onStop.
        AppBusManager.getInstance().register(verifyCodeSubscriber);
        AppBusManager.getInstance().register(otpSubcriber);
        Utils.enableReceiver(this, VerifyCodeReceiver.class);
    }

    @Override
    public void onStop() {
        AppBusManager.getInstance().unregister(topUpSubscripber);
        AppBusManager.getInstance().unregister(otpSubcriber);
        AppBusManager.getInstance().unregister(verifyCodeSubscriber);
        // Cancelling stops ticks from touching the button after onStop. countDown keeps its last
        // value until the next startCountDown resets it.
        if (countDownTimer != null)
            countDownTimer.cancel();
        // Disabled here to pair with the enable in onResume.
        Utils.disableReceiver(this, VerifyCodeReceiver.class);
        super.onStop();
    }

    private final TopUpSubscripber topUpSubscripber = new TopUpSubscripber() {

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void handleTopUp(TopUpEvent event) {
            // Clears the code field before the dialog. The balance loses any fraction through
            // intValue(), as on the card screen.
            clear();
            Double balance = new Double(event.getBalance());
            Double amount = new Double(event.getAmount());
            NotificationDialog.init(getString(R.string.top_up_success_money, "" + balance.intValue()), new OnNotificationDialogAction() {
                @Override
                public void onAccept() {
                    finish();
                }
            }).show(getSupportFragmentManager(), getString(R.string.recharge_from_vinaphone_vnp));
        }
    };


    /**
     * With no thread mode, EventBus delivers on the posting thread. An empty code is ignored and
     * the subscriber stays registered. A non-empty code fills the field and unregisters this
     * subscriber, so later codes do not overwrite it until the next onResume registers it again.
     */
    private final VerifyCodeSubscriber verifyCodeSubscriber = new VerifyCodeSubscriber() {

        @Subscribe
        @Override
        public void onVerifyCodeReceiver(VerifyCodeEvent event) {
            if (!TextUtils.isEmpty(event.getCode())) {
                mOTP.setText(event.getCode());
                AppBusManager.getInstance().unregister(this);
            }
        }
    };

    //OTPResponse
    private final OTPSubcriber otpSubcriber = new OTPSubcriber() {

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void handleOtpEvent(OTPEvent event) {
            // When the reply carries a wait time, only a message with that many seconds is shown
            // and no countdown starts. Otherwise the success message appears and the countdown
            // restarts from 90.
            if (event.getReply().hasWaitTime()) {
                showSnackBar(getString(R.string.get_otp_time, String.valueOf(event.getReply().getWaitTime())));
            } else {
                showSnackBar(getString(R.string.resend_otp_success));
                startCountDown();
            }
        }
    };
}
