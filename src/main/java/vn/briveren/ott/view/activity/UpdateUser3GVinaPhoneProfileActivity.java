/*
 * Collects a username and password to activate an account over 3G, with the phone number shown
 * from the session profile. A sticky Register3GEvent replaces that phone number when one arrives,
 * and the username is prefilled from the intent extra "id". Two emptiness flags, kept up to date
 * by text watchers, enable the submit button only when both fields have text. A click checks the
 * fields again, then fires ActiveAccountBy3GOperation behind a cancellable progress dialog if the
 * device is connected. The subscriber is registered in onStart and unregistered in onStop.
 */
package vn.briveren.ott.view.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.R;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.operation.profile.ActiveAccountBy3GOperation;
import vn.briveren.ott.pubsub.event.Register3GEvent;
import vn.briveren.ott.pubsub.subscriber.Register3GSubscriber;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.view.BaseActivity;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.ToastUtils;

public class UpdateUser3GVinaPhoneProfileActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvPhoneNumber, tvUsername, tvPassword;
    private Button btnSubmit;
    private String name;
    /**
     * Both flags are set to true in onCreate before the views are wired, so the button state
     * starts out as if both fields were empty.
     */
    private boolean isUsernameEmpty, isPasswordEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_3g_vinaphone_user_profile);
        setTitle(R.string.str_account_info);
        isUsernameEmpty = true;
        isPasswordEmpty = true;
        initResource();
    }

    private void initResource() {
        tvPhoneNumber = (TextView) findViewById(R.id.phone_number);
        tvUsername = (TextView) findViewById(R.id.full_name);
        tvPassword = (TextView) findViewById(R.id.password);
        btnSubmit = (Button) findViewById(R.id.btn_active_account);
        btnSubmit.setOnClickListener(this);

        tvPhoneNumber.setText(SessionManager.getInstance().getProfile().getTel());
        tvUsername.setText(getIntent().getStringExtra("id"));

        // The watchers are added after setText, so the prefilled username does not trigger them
        // and its flag has to be computed here. isPasswordEmpty keeps its true value, so the first
        // username edit disables the button until the password field also changes.
        isUsernameEmpty = TextUtils.isEmpty(tvUsername.getText().toString());
        // This only disables the button; when both fields already have text, the button keeps its
        // state from the layout.
        if (TextUtils.isEmpty(tvUsername.getText().toString()) || TextUtils.isEmpty(tvPassword.getText().toString())) {
            btnSubmit.setEnabled(false);
        }
        tvUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so the button follows the current text of both fields.
                isUsernameEmpty = TextUtils.isEmpty(s.toString());
                setBtnSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tvPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isPasswordEmpty = TextUtils.isEmpty(s.toString());
                setBtnSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Enables the button only when both flags are false.
     */
    private void setBtnSubmitState() {
        if (isUsernameEmpty || isPasswordEmpty) {
            btnSubmit.setEnabled(false);
        } else {
            btnSubmit.setEnabled(true);
        }
    }


    /**
     * Because it is sticky, the last posted Register3GEvent is delivered when the subscriber
     * registers, and its tel overwrites the session's phone number.
     */
    private Register3GSubscriber register3GSubscriber = new Register3GSubscriber() {
        @Override
        @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
        public void onHandlerRegister3GEvent(Register3GEvent event) {
            // Lets the base subscriber handle the event before the view is updated.
            super.onHandlerRegister3GEvent(event);
            if (event != null) {
                tvPhoneNumber.setText(event.getTel());
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        AppBusManager.getInstance().register(register3GSubscriber);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        AppBusManager.getInstance().unregister(register3GSubscriber);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_active_account) {
            // Checks the fields again on click even though the button is normally disabled. The
            // username is checked first, and each failure posts a toast event, focuses the empty
            // field and stops.
            if (TextUtils.isEmpty(tvUsername.getText())) {
                ToastEvent toastEvent = new ToastEvent(R.string.str_name_not_empty);
                AppBusManager.getInstance().post(toastEvent);
                tvUsername.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(tvPassword.getText())) {
                ToastEvent toastEvent = new ToastEvent(R.string.str_password_not_empty);
                AppBusManager.getInstance().post(toastEvent);
                tvPassword.requestFocus();
                return;
            }
            // The operation is created before the connectivity check so that the dialog's cancel
            // listener can stop this same instance.
            final ActiveAccountBy3GOperation activeAccountBy3GOperation = new ActiveAccountBy3GOperation(tvUsername.getText().toString(), tvPassword.getText().toString());
            if (Utils.isInternetConnected(this)) {
                showProgressDialog(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (activeAccountBy3GOperation != null) {
                            activeAccountBy3GOperation.stop();
                        }
                    }
                });
                // Fired only after the progress dialog is shown; cancelling the dialog stops the
                // operation.
                activeAccountBy3GOperation.fire();
            } else {
                // When offline, the operation is never fired; any open dialog is hidden and a
                // network error toast is shown.
                hideProgressDialog();
                ToastUtils.showShortToast(this, R.string.netword_error);
            }
        }
    }
}
