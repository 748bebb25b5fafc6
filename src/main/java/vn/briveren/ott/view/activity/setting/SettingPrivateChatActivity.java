/*
 * Lets the user create, change or remove the private-chat password by checking input locally and
 * then firing a SettingPassChatOperation with request type 0, 1 or 2. Which fields and menu items
 * appear depends on the profile's isPassChat flag, which is read from SessionManager each time it
 * is used. The operation is kept in a field so the progress dialog's cancel listener can stop it.
 * The result arrives as a SettingPasswordEvent on the app bus, which is listened to only between
 * onStart and onStop; the handler closes the screen and shows a message chosen by the event's
 * type.
 */
package vn.briveren.ott.view.activity.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.R;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.operation.chat.PrivateChatOperation;
import vn.briveren.ott.operation.chat.SettingPassChatOperation;
import vn.briveren.ott.pubsub.event.SettingPasswordEvent;
import vn.briveren.ott.pubsub.subscriber.SettingPasswordSubcriber;
import vn.briveren.ott.utils.dialog.AskPasswordDialog;
import vn.briveren.ott.utils.dialog.OnEditDialogAction;
import vn.briveren.ott.view.BaseActivity;
import vn.jalvaro.core.move.component.AppBusManager;

public class SettingPrivateChatActivity extends BaseActivity {

    private EditText mPasswordOld,mPasswordNew,mPasswordNewRetype;
    private Button mDone;
    /**
     * Shared by the Done click, remove() and both progress-dialog cancel listeners. It holds the
     * most recently created operation and is not cleared after firing, so a later cancel stops
     * whichever operation was made last.
     */
    private SettingPassChatOperation settingPassChatOperation = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.app_setting_private_chat_password);
        setContentView(R.layout.private_setting);


        mPasswordOld = (EditText)findViewById(R.id.passwordOld);
        mPasswordNew = (EditText)findViewById(R.id.passwordNew);
        mPasswordNewRetype = (EditText)findViewById(R.id.passwordNewRetype);
        mDone = (Button)findViewById(R.id.done);

        // The old-password field is shown only when isPassChat is false, which matches the click
        // handler below, where only the false branch reads and verifies the old password.
        if (!SessionManager.getInstance().getProfile().isPassChat()) {
            mPasswordOld.setVisibility(View.VISIBLE);
        } else {
            mPasswordOld.setVisibility(View.GONE);
        }

        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // All three fields are read on every click, even when the old field is hidden; in
                // that case its text is ignored.
                String oldPassword = mPasswordOld.getText().toString();
                String newPassword = mPasswordNew.getText().toString();
                String newPasswordRetype = mPasswordNewRetype.getText().toString();

                // With isPassChat true, only the two new fields are checked and a type 0 request
                // is built; otherwise the old password must also be entered and verified.
                if (SessionManager.getInstance().getProfile().isPassChat()) {

                    if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(newPasswordRetype)) {
                        showSnackBar(R.string.password_empty);
                        return;
                    }

                    // The comparison is exact and case sensitive, e.g. "abc" and "abc " differ and
                    // stop here with a mismatch message.
                    if (!newPassword.equals(newPasswordRetype)) {
                        showSnackBar(R.string.str_private_chat_not_match);
                        return;
                    }

                    // request type 0: create a new password
                    settingPassChatOperation = new SettingPassChatOperation(0, newPassword);
                } else {

                    if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPasswordRetype)) {
                        showSnackBar(R.string.password_empty);
                        return;
                    }

                    // Verification is done against the profile held in SessionManager, so a wrong
                    // old password is rejected before any request is built.
                    if (!SessionManager.getInstance().getProfile().verifyPassChat(oldPassword)) {
                        showSnackBar(R.string.private_chat_password_not_match);
                        return;
                    }

                    // Rejects reusing the current password as the new one; this runs only after
                    // the old password has been verified.
                    if (newPassword.equals(oldPassword)) {
                        showSnackBar(R.string.password_duplicate);
                        return;
                    }

                    if (!newPassword.equals(newPasswordRetype)) {
                        showSnackBar(R.string.str_private_chat_not_match);
                        return;
                    }

                    if (SessionManager.getInstance().getProfile().verifyPassChat(oldPassword)) {
                        // request type 1: change the password
                        settingPassChatOperation = new SettingPassChatOperation(1, newPassword);
                    }

                }

                // Every validation failure above returns early, so the progress dialog appears
                // only once an operation has been built, and cancelling the dialog stops that
                // operation.
                showProgressDialog(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if(settingPassChatOperation != null) {
                            settingPassChatOperation.stop();
                        }
                    }
                });
                if (settingPassChatOperation != null) {
                    settingPassChatOperation.fire();
                }
            }

        });

    }

    /**
     * The remove action is inflated under the same condition that shows the old-password field
     * (isPassChat false).
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (!SessionManager.getInstance().getProfile().isPassChat()) {
            inflater.inflate(R.menu.private_setting_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items still fall through to the super call, so its return value is what the
        // framework receives.
        switch (item.getItemId()) {
            case R.id.action_remove: {
                remove();

                break;
            }
            case android.R.id.home: {
                finish();
                break;
            }
            default: {
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for the current password in a dialog. After a non-empty value verifies, each chat
     * marked private is sent a PrivateChatOperation with false, flagged as one of several
     * requests, and then a type 2 request is fired. The chat operations are fired without waiting
     * for their results before the type 2 request goes out.
     */
    private void remove() {
        AskPasswordDialog
                .init(getString(R.string.private_chat_delete_pass_confirm), null, new OnEditDialogAction() {
                    @Override
                    public void onEdited(String newValue) {
                        if (TextUtils.isEmpty(newValue)) {
                            showSnackBar(R.string.private_chat_password_invalid);
                            return;
                        }
                        if (!SessionManager.getInstance().getProfile()
                                .verifyPassChat(newValue)) {
                            showSnackBar(R.string.private_chat_password_not_match);
                            return;
                        }
                        // When the map is empty the loop is skipped and only the type 2 request is
                        // sent.
                        Map<String, Chat>  map = SqlDatabaseManager.getInstance().getChatList();
                        if (map.size() > 0) {
                            for (Chat c : map.values()) {
                                if (c.isPrivateChat()) {
                                    PrivateChatOperation operation = new PrivateChatOperation(
                                            c.getId(), false);
                                    operation.setMultiRequest(true);
                                    operation.fire();
                                }
                            }
                        }
                        // request type 2: delete the password
                        settingPassChatOperation = new SettingPassChatOperation(2, SessionManager
                                .getInstance().getProfile().getPassChat());

                        showProgressDialog(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if(settingPassChatOperation != null) {
                                    settingPassChatOperation.stop();
                                }
                            }
                        });
                        settingPassChatOperation.fire();
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show(getSupportFragmentManager(), "confrim");


    }

    /**
     * The same final instance is registered and unregistered with the bus, and it is delivered on
     * the main thread because it touches views.
     */
    public final SettingPasswordSubcriber settingPasswordSubcriber = new SettingPasswordSubcriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onUpdatePassword(SettingPasswordEvent event) {
            // finish() only schedules the activity to close, so the message and field clearing
            // below still run.
            finish();

            // Types match the request types sent above: 0 create, 1 change, 2 delete. Any other
            // value shows no message.
            int type = event.getType();
            switch (type) {
                case 0:
                    showSnackBar(R.string.private_chat_create_pass_sucess);
                    break;
                case 1:
                    showSnackBar(R.string.private_chat_update_pass_sucess);
                    break;
                case 2:
                    showSnackBar(R.string.private_chat_delete_pass_sucess);
                    break;
            }

            mPasswordOld.setText("");
            mPasswordNew.setText("");
        }
    };

    @Override
    public void onStart() {
        // Registering here and unregistering in onStop means a result that arrives while the
        // screen is stopped is not received by this activity.
        AppBusManager.getInstance().register(settingPasswordSubcriber);
        super.onStart();
    }

    @Override
    public void onStop() {
        AppBusManager.getInstance().unregister(settingPasswordSubcriber);
        super.onStop();
    }
}
