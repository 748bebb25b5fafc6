/*
 * Shows the login screen. The activity fills its content area with a single fragment, and that
 * fragment pre-fills the phone field from the session. On a login click it checks connectivity and
 * the password, then fires an authentication operation behind a cancellable progress dialog. The
 * operation takes the phone number held by the session, not the text typed into the field. The
 * forgot-password link opens another page through the view manager.
 */
package vn.briveren.ott.view.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import vn.briveren.ott.R;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.component.ViewManager;
import vn.briveren.ott.operation.profile.AuthenticateOperation;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.BaseFragment;
import vn.jalvaro.core.move.utilities.ToastUtils;

public class LoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Replacing into android.R.id.content means the activity sets no layout of its own, so the
		// fragment's view becomes the whole screen.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, LoginFragment.newInstance()).commit();
		setTitle(R.string.login);
	}
	
	public static class LoginFragment extends BaseFragment {
		private EditText mPhoneNumber;
		private EditText mPassword;
		private Button mLogin;
		private TextView mForgotPassword;
		/**
		 * Holds the latest authentication run so that the progress dialog's cancel listener can
		 * stop it. It is replaced on every login click that has a network connection.
		 */
		private AuthenticateOperation op = null;
		
		public static Fragment newInstance() {
			return new LoginFragment();
		}
		
		public LoginFragment() {
			
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.login, container, false);
			
			mPhoneNumber	= (EditText) view.findViewById(R.id.phone_number);
			mPassword		= (EditText) view.findViewById(R.id.password);
			mLogin			= (Button) view.findViewById(R.id.login);
			mForgotPassword	= (TextView) view.findViewById(R.id.forgot_password);
			
			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			mPhoneNumber.setText(SessionManager.getInstance().getPhone());
			
			mLogin.setOnClickListener(new View.OnClickListener() {
						
				@Override
				public void onClick(View v) {
					boolean hasNetWork = Utils.isInternetConnected(getContext());
					if (hasNetWork) {
						String pwd = mPassword.getText().toString();
						
						// The operation is created before the empty-password check, so an empty
						// password still replaces op, although nothing is fired.
						op = new AuthenticateOperation(SessionManager.getInstance().getPhone());
						
						// Check password
						if(TextUtils.isEmpty(pwd)) {
							showToast(R.string.password_empty);
							return;
						} else {
							op.setPassword(pwd);
							
							// The dialog is shown before fire, so cancelling it, for example with
							// back, calls stop on the run in flight.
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
					} else {
						// Without a connection no operation is created, and the user only gets the
						// network-error toast.
						hideProgressDialog();
						ToastUtils.showShortToast(getActivity(), R.string.netword_error);
					}
				}
				
			});
			
			mForgotPassword.setOnClickListener(new View.OnClickListener() {
						
				@Override
				public void onClick(View v) {
					// Opens the password-recovery page through ViewManager instead of a local
					// intent.
					ViewManager.getInstance().showPage(ForgetPasswordActivity.class);
				}
			});
		}

		@Override
		public void onResume() {
			super.onResume();
		}
		
		@Override
		public void onPause() {
			super.onPause();
		}
		
	}
}
