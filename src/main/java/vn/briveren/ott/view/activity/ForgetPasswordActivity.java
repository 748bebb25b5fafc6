/*
 * Recovers or sets a password by phone number with a one-time code. The activity reads a
 * "non_password" extra into a static flag, which the nested fragment uses to pick its button text
 * and empty-password message. The fragment requests an OTP for the session's phone. When the bus
 * reply has no wait time, it starts a 90-second countdown on the request button, and codes caught
 * by VerifyCodeReceiver arrive as bus events that fill the code field. Submitting checks the
 * password and code fields, then fires a reset operation behind a cancellable progress dialog.
 */
package vn.briveren.ott.view.activity;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.operation.profile.ForgetPasswordOperation;
import vn.briveren.ott.operation.profile.RequestOTPOperation;
import vn.briveren.ott.pubsub.event.OTPEvent;
import vn.briveren.ott.pubsub.event.VerifyCodeEvent;
import vn.briveren.ott.pubsub.subscriber.OTPSubcriber;
import vn.briveren.ott.pubsub.subscriber.VerifyCodeSubscriber;
import vn.briveren.ott.receiver.VerifyCodeReceiver;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.BaseFragment;
import vn.jalvaro.core.move.component.AppBusManager;

public class ForgetPasswordActivity extends BaseActivity {

    public static class ForgetPasswordFragment extends BaseFragment {

        private EditText mPhoneNumber;
        private EditText mPassword;
        private EditText mVerifyCode;
        private Button mDone;
        private CheckBox mLogOutAll;
        private ForgetPasswordOperation forgetPasswordOperation = null;
        private Button mCountDown;
        private RequestOTPOperation requestOTPOperation = null;
        private CountDownTimer countDownTimer;
        /**
         * Seconds left on the OTP countdown, reset to 90 by startCountDown and lowered once per
         * timer tick.
         */
        private int countDown =90;

        public static Fragment newInstance() {
            return new ForgetPasswordFragment();
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.forget_password, container, false);
            mPhoneNumber = (EditText) view.findViewById(R.id.phone_number);
            mPassword = (EditText) view.findViewById(R.id.password);
            mVerifyCode = (EditText) view.findViewById(R.id.verify_code);

            mCountDown = (Button) view.findViewById(R.id.count_down);
            mDone = (Button) view.findViewById(R.id.done);
            mLogOutAll = (CheckBox) view.findViewById(R.id.log_out_all);
            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // nonPassword is the activity's static flag, set in its onCreate, which finishes
            // before this callback runs.
            if(nonPassword)
                mDone.setText(getString(R.string.str_check_account_update_password));
            else
                mDone.setText(getString(R.string.recover_password));
            // The field is only shown prefilled; the operations below take the phone from
            // SessionManager, not from this field.
            mPhoneNumber.setText(SessionManager.getInstance().getPhone());
            mDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The password is checked before the code, so when both are empty only the
                    // password message shows.
                    if (TextUtils.isEmpty(mPassword.getText().toString())) {
                        if(nonPassword)
                            showToast(R.string.new_password_empty_non_password);
                        else
                            showToast(R.string.new_password_empty);
                        return;
                    }

                    if (TextUtils.isEmpty(mVerifyCode.getText().toString())) {
                        showToast(R.string.otp_empty);
                        return;
                    }

                    forgetPasswordOperation = new ForgetPasswordOperation();
                    forgetPasswordOperation.setTel(SessionManager.getInstance().getPhone());
                    forgetPasswordOperation.setNewPassword(mPassword.getText().toString());
                    forgetPasswordOperation.setOtp(mVerifyCode.getText().toString());
                    forgetPasswordOperation.setKickOut(mLogOutAll.isChecked());
                    // The dialog is shown before fire(); cancelling it stops this reset request.
                    showProgressDialog(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if(forgetPasswordOperation != null) {
                                forgetPasswordOperation.stop();
                            }
                        }
                    });
                    forgetPasswordOperation.fire();
                }
            });
            mCountDown.setText(R.string.get_otp);
            mCountDown.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  // Each tap sends a new request; the countdown begins
                                                  // only once an OTPEvent reply arrives without a wait
                                                  // time.
                                                  requestOTPOperation = new RequestOTPOperation(SessionManager.getInstance().getPhone());
                                                  requestOTPOperation.fire();
                                              }
                                          }
            );
        }

        public void startCountDown() {
            // Any running timer is cancelled first, so two timers never lower countDown together.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDown = 90;
            // Runs 90 000 ms with a tick every 1000 ms. Each tick lowers countDown by one rather
            // than deriving it from millisUntilFinished, so the shown number follows the count of
            // ticks delivered.
            countDownTimer = new CountDownTimer(countDown * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    countDown--;
                    setTextCountDown();
                }

                @Override
                public void onFinish() {
                    countDownTimer.cancel();
                    mCountDown.setText(R.string.get_otp_again);
                    mCountDown.setClickable(true);
                    mCountDown.setEnabled(true);
                }
            };
            countDownTimer.start();
            // Called once directly, so the label shows 90 at once instead of waiting for the first
            // tick.
            setTextCountDown();
        }

        public void setTextCountDown() {
            String res = getString(R.string.countdown_content, countDown);
            // Finds the first place where the number's digits occur in the formatted text. With
            // countDown 45 and the digits at index 10, the span covers indexes 10 to 12 and is
            // drawn bold in app_color.
            int start = res.indexOf("" + countDown);
            int end = start + String.valueOf(countDown).length();
            // indexOf gives -1 when the digits are absent, and the plain formatted text is then
            // shown without spans.
            if (start < 0 || end > res.length()) {
                mCountDown.setText(getString(R.string.countdown_content, countDown));
            } else {
                Spannable wordtoSpan = new SpannableString(res);
                wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mCountDown.setText(wordtoSpan);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The timer is cancelled so its callbacks stop updating the button once the fragment
            // is destroyed.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            AppBusManager.getInstance().unregister(otpSubcriber);
            AppBusManager.getInstance().unregister(verifyCodeSubscriber);
            // Disabled here and enabled again in onStart, matching the two bus registrations.
            Utils.disableReceiver(getActivity(), VerifyCodeReceiver.class);
        }

        @Override
        public void onStart() {
            super.onStart();
            Utils.enableReceiver(getActivity(), VerifyCodeReceiver.class);
            AppBusManager.getInstance().register(otpSubcriber);
            AppBusManager.getInstance().register(verifyCodeSubscriber);
        }

        private final VerifyCodeSubscriber verifyCodeSubscriber = new VerifyCodeSubscriber() {

            @Override
            @Subscribe
            public void onVerifyCodeReceiver(final VerifyCodeEvent event) {
                // Empty codes are ignored. The first non-empty code fills the field and the
                // subscriber removes itself, so later codes do not overwrite it. No thread mode is
                // set, so EventBus delivers it on the posting thread.
                if (!TextUtils.isEmpty(event.getCode())) {
                    mVerifyCode.setText(event.getCode());
                    AppBusManager.getInstance().unregister(this);
                }
            }
        };

        private final OTPSubcriber otpSubcriber = new OTPSubcriber() {
            @Override
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void handleOtpEvent(OTPEvent event) {
                // A reply with a wait time only reports how long to wait and starts no countdown;
                // otherwise a success message shows and the countdown restarts.
                if (event.getReply().hasWaitTime()) {
                    showSnackBar(getString(R.string.get_otp_time, String.valueOf(event.getReply().getWaitTime())));

                } else {
                    showSnackBar(getString(R.string.resend_otp_success));
                    startCountDown();
                }
            }
        };
    }

    /**
     * Static, so the nested fragment can read it without a reference to the activity, and every
     * instance of this activity shares it.
     */
    private static boolean nonPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, ForgetPasswordFragment.newInstance()).commit();
        // Reset on each creation, so a value from an earlier launch does not carry over when the
        // extra is absent.
        nonPassword = false;
        Bundle b = getIntent().getExtras();
        if (b != null) {
            nonPassword = b.getBoolean("non_password");
            AppLog.tagApp().e("NONPASSWORD: "+nonPassword);
        }
        if(nonPassword)
            setTitle(R.string.str_check_account_update_password);
        else
            setTitle(R.string.forget_password_title);
    }
}
