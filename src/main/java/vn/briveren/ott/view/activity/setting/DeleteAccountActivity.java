/*
 * Hosts a single fragment that deletes the user's account after the user enters a password and a
 * one-time code. Each time the fragment starts, it requests a fresh OTP for the logged-in
 * profile's phone number and subscribes to account events on the app bus. The done button fires
 * DeleteAccountOperation with both inputs, and the DeleteAccountEvent that follows logs the
 * session out on the main thread.
 */
package vn.briveren.ott.view.activity.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.R;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.operation.profile.DeleteAccountOperation;
import vn.briveren.ott.operation.profile.RequestOTPOperation;
import vn.briveren.ott.pubsub.event.DeleteAccountEvent;
import vn.briveren.ott.pubsub.subscriber.AccountSubscriber;
import vn.briveren.ott.utils.widget.PasswordEditText;
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.BaseFragment;
import vn.jalvaro.core.move.component.AppBusManager;

public class DeleteAccountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the root content view instead of inflating a layout, so the fragment fills the
        // whole screen.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, DeleteAccountFragment.newInstance())
                .commit();

        setTitle(R.string.app_setting_delete_account);
    }


    public static class DeleteAccountFragment extends BaseFragment {

        public static Fragment newInstance() {
            return new DeleteAccountFragment();
        }

        /**
         * Kept in a field so the progress dialog's cancel listener can stop the running operation.
         */
        private DeleteAccountOperation op;

        private PasswordEditText mPassword;
        private EditText mOtp;
        private Button mDone;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View v = inflater.inflate(R.layout.delete_account, container, false);

            mPassword = v.findViewById(R.id.password);
            mOtp = v.findViewById(R.id.verify_code);
            mDone = v.findViewById(R.id.done);

            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Wired in onActivityCreated, after onCreateView has assigned mDone.
            mDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteAccount();
                }
            });
        }

        private void deleteAccount() {
            // Checks the password first, then the OTP. Only the first empty field is reported, and
            // nothing is sent.
            if (TextUtils.isEmpty(mPassword.getText().toString())) {
                showToast(R.string.password_empty);
                return;
            }

            if (TextUtils.isEmpty(mOtp.getText().toString())) {
                showToast(R.string.otp_empty);
                return;
            }

            op = new DeleteAccountOperation(mPassword.getText().toString(), mOtp.getText().toString());
            // The dialog is shown before fire() so it is visible while the request runs, and
            // cancelling it stops op.
            showProgressDialog(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (op != null) {
                        op.stop();
                    }
                }
            });
            op.fire();
        }

        @Override
        public void onStart() {
            super.onStart();
            // Runs on every onStart, so coming back to this screen sends another OTP request. It
            // needs a logged-in profile to read the phone number from.
            new RequestOTPOperation(SessionManager.getInstance().getProfile().getTel()).fire();
            AppBusManager.getInstance().register(accountSubscriber);
        }

        /**
         * The same subscriber instance must be passed to both register and unregister.
         */
        public AccountSubscriber accountSubscriber = new AccountSubscriber() {
            @Override
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void handleDeleteAccount(DeleteAccountEvent event) {
                // Any DeleteAccountEvent ends the local session; the handler does not inspect the
                // event.
                SessionManager.getInstance().logout();
            }
        };

        @Override
        public void onDestroy() {
            // Unregistering before super.onDestroy stops events from reaching a destroyed
            // fragment.
            AppBusManager.getInstance().unregister(accountSubscriber);
            super.onDestroy();
        }
    }
}
