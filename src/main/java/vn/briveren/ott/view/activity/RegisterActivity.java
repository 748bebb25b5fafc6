/*
 * Registers a new account. The activity hosts a fragment that collects a name, a password, a
 * one-time code and consent to the terms, then fires a register operation for the session's phone
 * number. Requesting a code fires an OTP operation whose reply arrives on the app bus; the
 * fragment then either reports a wait time or starts a 90-second countdown on the request button.
 * A VerifyCodeEvent on the bus fills the code field automatically. A counter caps register
 * attempts at ten and is reset when a new code is requested, when the countdown ends and when the
 * fragment's activity is created.
 */
package vn.briveren.ott.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.R;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.operation.profile.RegisterOperation;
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
import vn.jalvaro.core.move.utilities.ToastUtils;

public class RegisterActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, RegisterFragment.newInstance()).commit();
		setTitle(R.string.register);
	}
	
	public static class RegisterFragment extends BaseFragment {
		private EditText mPhoneNumber;
		private EditText mFullName;
		private EditText mPassword;
		private EditText mVerifyCode;
		private Button mRegister;
		private Button mCountDown;
		private CheckBox mTerms;
		private TextView mTermsLink;
		
		private RegisterOperation op = null;
		
		/**
		 * Counts register submissions that passed validation since the last reset; once it goes
		 * above 10, no request is sent.
		 */
		private int countRegisteNumber;
		
		
		public int getCountRegisteNumber() {
			return countRegisteNumber;
		}

		public void setCountRegisteNumber(int countRegisteNumber) {
			this.countRegisteNumber = countRegisteNumber;
		}

		private CountDownTimer countDownTimer;
		/**
		 * Bus subscriber for OTP replies. It is delivered on the main thread because it touches
		 * views and starts the timer.
		 */
		private final OTPSubcriber otpSubcriber = new OTPSubcriber() {
			@Override
			@Subscribe(threadMode = ThreadMode.MAIN)
			public void handleOtpEvent(OTPEvent event) {
				// When the reply carries a wait time, no countdown starts: the button keeps its
				// current state and only the snackbar reports the wait.
				if (event.getReply().hasWaitTime()) {
					showSnackBar(getString(R.string.get_otp_time, String.valueOf(event.getReply().getWaitTime())));
				} else {
					showSnackBar(getString(R.string.resend_otp_success));
					startCountDown();
				}
			}
		};
		
		/**
		 * Countdown length in seconds. The timer runs for COUNT_DOWN * 1000 ms and ticks once per
		 * second.
		 */
		private final int COUNT_DOWN = 90;
		private int countDown = COUNT_DOWN;
		private int numberWrongOTP = 0;
		
		/**
		 * Fills the code field from a bus event and then unregisters itself, so later codes are
		 * ignored until onStart registers it again.
		 */
		private final VerifyCodeSubscriber verifyCodeSubscriber = new VerifyCodeSubscriber() {
			@Override
			@Subscribe
			public void onVerifyCodeReceiver(VerifyCodeEvent event) {
				if (! TextUtils.isEmpty(event.getCode())) {
					mVerifyCode.setText(event.getCode());
					AppBusManager.getInstance().unregister(this);
				}
			}
		};
		
		public static Fragment newInstance() {
			return new RegisterFragment();
		}
		
		public RegisterFragment() {
			
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.register, container, false);
			
			mPhoneNumber	= (EditText) view.findViewById(R.id.phone_number);
			mFullName		= (EditText) view.findViewById(R.id.full_name);
			mPassword		= (EditText) view.findViewById(R.id.password);
			mVerifyCode		= (EditText) view.findViewById(R.id.verify_code);
			mRegister		= (Button) view.findViewById(R.id.register);
			mCountDown		= (Button) view.findViewById(R.id.count_down);
			mTerms			= (CheckBox) view.findViewById(R.id.terms_of_use);
			mTermsLink		= (TextView) view.findViewById(R.id.terms_of_use_link);
			
		    // The terms text is an HTML resource so that parts of it can be styled; the click on
		    // it is handled in onActivityCreated.
		    Spanned spannedTerms = Html.fromHtml(getString(R.string.terms_of_use));
		    mTermsLink.setText(spannedTerms);
			
			mVerifyCode.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					TextUtils.isEmpty(s);
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			
			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			// Enabled here and disabled in onDestroy, so the receiver component is active only
			// while this fragment exists.
			Utils.enableReceiver(getActivity(), VerifyCodeReceiver.class);
			
			mPhoneNumber.setText(SessionManager.getInstance().getPhone());
			
			mTermsLink.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the terms URL from resources in whatever app handles ACTION_VIEW for
					// it.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.terms_url)));
					startActivity(i);
				}
			});
			
			setCountRegisteNumber(0);
			
			mRegister.setOnClickListener(new View.OnClickListener() {
						
				@Override
				public void onClick(View v) {
					boolean hasNetWork = Utils.isInternetConnected(getContext());
					if (hasNetWork) {
						// The checks run in order and stop at the first failure: empty name, name
						// over 30 characters, empty password, empty code, unchecked terms. For
						// example, a 31-character name gets the size toast even if the password is
						// also empty.
						if (TextUtils.isEmpty(mFullName.getText().toString())) {
							showToast(R.string.full_name_empty);
							return;
						} else if (mFullName.getText().toString().length() > 30) {
							showToast(R.string.full_name_size);
							return;
						}  else if (TextUtils.isEmpty(mPassword.getText().toString())) {
							showToast(R.string.password_empty);
							return;
						} else if (TextUtils.isEmpty(mVerifyCode.getText().toString())) {
							showToast(R.string.otp_empty);
							return;
						} else if (! mTerms.isChecked()) {
							showToast(R.string.term_empty);
							return;
						} else {
							//Khi click xac nhan dang ky 1 lan check so lan nhap ma
							countRegisteNumber ++;
							
							// The counter is incremented before this check, so submissions 1 to 10
							// call register. The 11th and later are refused: the countdown is
							// cancelled and the request button is re-enabled so that a new code
							// has to be fetched.
							if(getCountRegisteNumber() <= 10){
								register();
							}else{
								Toast.makeText(getContext(), getString(R.string.register_enter_verify_over_ten), Toast.LENGTH_SHORT).show();
								if(countDownTimer != null && mCountDown != null){
									countDownTimer.cancel();
								}
								mCountDown.setText(R.string.get_otp_again);
								mCountDown.setEnabled(true);
								mCountDown.setClickable(true);
							}
						}
					} else {
						hideProgressDialog();
						ToastUtils.showShortToast(getActivity(), R.string.netword_error);
					}
				}
				
			});
			
			mCountDown.setText(R.string.get_otp);
			mCountDown.setOnClickListener(new View.OnClickListener() {
						
				@Override
				public void onClick(View v) {
					//Click get OTP 1 lan lai
					setCountRegisteNumber(0);
					
					// The code is requested for the session's phone number, and the result comes
					// back as an OTPEvent handled by otpSubcriber.
					RequestOTPOperation requestOTPOperation = new RequestOTPOperation(SessionManager.getInstance().getPhone());
					requestOTPOperation.fire();
				}
			});
		}
		
		/**
		 * Cancels any running timer first so that two timers never decrement countDown at the same
		 * time.
		 */
		public void startCountDown() {
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			
			countDown = COUNT_DOWN;
			// Each tick lowers countDown by one and redraws the label. onFinish turns the button
			// back into an enabled request-again button.
			countDownTimer = new CountDownTimer(countDown * 1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					countDown --;
					setTextCountDown();
				}
				
				@Override
				public void onFinish() {
					//countdown vuot qua quy dinh --> reset lai 
					setCountRegisteNumber(0);
					
					countDownTimer.cancel();
					mCountDown.setText(R.string.get_otp_again);
					mCountDown.setEnabled(true);
					mCountDown.setClickable(true);
				}
				
			}.start();
			
			// Draws the label right away instead of waiting for the first tick.
			setTextCountDown();
		}
		
		/**
		 * Formats the countdown string and shows the number in the app colour and bold. The span
		 * covers the first occurrence of the number's digits: for a countDown of 45, start is the
		 * index of "45" and end is start + 2. If the digits are not found, the plain formatted
		 * text is shown instead.
		 */
		public void setTextCountDown() {
			String content = getString(R.string.countdown_content, countDown);
			int start = content.indexOf("" + countDown);
			int end = start + String.valueOf(countDown).length();
			if((start < 0) || (end > content.length())){
				mCountDown.setText(getString(R.string.countdown_content, countDown));
				return;
			}
			SpannableString spannableString = new SpannableString(content);
			spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_color)),
	                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mCountDown.setText(spannableString);
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			
			// Cleanup mirrors setup: the timer is stopped so it no longer updates the button, both
			// bus subscribers are removed and the receiver is disabled.
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			
			AppBusManager.getInstance().unregister(otpSubcriber);
			AppBusManager.getInstance().unregister(verifyCodeSubscriber);
			
			Utils.disableReceiver(getActivity(), VerifyCodeReceiver.class);
		}
		
		@Override
		public void onStart() {
			super.onStart();
			
			// Registered on every start and removed only in onDestroy.
			AppBusManager.getInstance().register(otpSubcriber);
			AppBusManager.getInstance().register(verifyCodeSubscriber);
		}
		
		public boolean isValidWord(String s) {
			// Accepts only ASCII letters, dots, question marks and spaces; the empty string also
			// matches.
			return s.matches("[a-zA-Z.? ]*");
		}
		
		public void register() {
			// A new operation replaces op on each call, so the dialog's cancel listener stops the
			// latest run.
			op = new RegisterOperation();
			
			if (op != null) {
				op.setPhoneNumber(SessionManager.getInstance().getPhone());
				
				op.setPassword(mPassword.getText().toString());
				op.setOtp(mVerifyCode.getText().toString());
				op.setName(mFullName.getText().toString());
				
				showProgressDialog(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (op != null) {
							op.stop();
						}
					}
				});
				op.fire();
			}
		}
	}
}
