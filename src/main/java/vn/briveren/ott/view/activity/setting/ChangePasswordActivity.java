/*
 * Lets the user change their password. The done button checks both fields, then fires a
 * ChangePasswordOperation with the old and new passwords and the log-out-all checkbox value, under
 * a cancellable progress dialog. Success arrives as a ChangePasswordEvent on the app event bus,
 * delivered on the main thread. There a message is shown and the screen closes a second later. The
 * subscriber is registered in onStart and unregistered in onDestroy.
 */
package vn.briveren.ott.view.activity.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.R;
import vn.briveren.ott.operation.profile.ChangePasswordOperation;
import vn.briveren.ott.pubsub.event.ChangePasswordEvent;
import vn.briveren.ott.pubsub.subscriber.AccountSubscriber;
import vn.briveren.ott.utils.widget.PasswordEditText;
import vn.briveren.ott.view.BaseActivity;
import vn.jalvaro.core.move.component.AppBusManager;

public class ChangePasswordActivity extends BaseActivity {
    private PasswordEditText passwordOld;
    private PasswordEditText passwordNew;
    private Button mDone;
    private CheckBox mKickout;
    /**
     * On each ChangePasswordEvent, shows the success message and then finishes after 1000 ms,
     * leaving the message visible briefly.
     */
    public AccountSubscriber accountSubscriber = new AccountSubscriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void handleChangePassword(ChangePasswordEvent event) {
            showSnackBar(R.string.change_password_success);
            // new Handler() binds to the current thread's looper, which is the main thread given
            // ThreadMode.MAIN.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
        }
    };
    private ChangePasswordOperation op;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_setting_change_password);
        setContentView(R.layout.change_password);

        passwordOld = (PasswordEditText) findViewById(R.id.passwordOld);
        passwordNew = (PasswordEditText) findViewById(R.id.passwordNew);

        mDone = (Button) findViewById(R.id.done);
        mKickout = (CheckBox) findViewById(R.id.log_out_all);

        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty; either one empty shows the same password_empty
                // message.
                if (TextUtils.isEmpty(passwordNew.getText().toString())) {
                    showSnackBar(R.string.password_empty);
                    return;
                }

                if (TextUtils.isEmpty(passwordOld.getText().toString())) {
                    showSnackBar(R.string.password_empty);
                    return;
                }

                //Check duplicate password
                if (passwordOld.getText().toString().equals(passwordNew.getText().toString())) {
                    showSnackBar(R.string.password_duplicate);
                    return;
                }


                // op is kept in a field so the dialog's cancel listener can stop the request in
                // progress. Each tap replaces it.
                op = new ChangePasswordOperation(passwordOld.getText().toString(), passwordNew.getText().toString(), mKickout.isChecked());
                showProgressDialog(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling the progress dialog stops the current operation. The
                                // null check guards a cancel arriving when no operation was
                                // stored.
                                if (op != null) {
                                    op.stop();
                                }
                            }
                        });
                // The request starts only after the progress dialog is on screen.
                op.fire();

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and released only in onDestroy, so events are still received while the
        // activity is paused or stopped.
        AppBusManager.getInstance().register(accountSubscriber);
    }

    @Override
    public void onDestroy() {
        AppBusManager.getInstance().unregister(accountSubscriber);
        super.onDestroy();
    }
}
