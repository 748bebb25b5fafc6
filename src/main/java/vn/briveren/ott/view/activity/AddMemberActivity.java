/*
 * Lets the user pick contacts in an AddMemberFragment and, on done, applies them to the active
 * chat. For a peer chat it fires a CreateGroupChatOperation with the picks plus the current peer;
 * for any other chat type it fires an AddMembersOperation. Each operation runs behind a progress
 * dialog whose cancel stops it. The activity finishes when a CreateChatEvent or
 * UpdateAddMemberViewEvent reaches the subscribers, which are registered in onStart and
 * unregistered in onDestroy.
 */
package vn.briveren.ott.view.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.operation.chat.AddMembersOperation;
import vn.briveren.ott.operation.chat.CreateGroupChatOperation;
import vn.briveren.ott.pubsub.event.AddMemberSuccessEvent;
import vn.briveren.ott.pubsub.event.CreateChatEvent;
import vn.briveren.ott.pubsub.event.UpdateAddMemberViewEvent;
import vn.briveren.ott.pubsub.subscriber.CreateChatSubcriber;
import vn.briveren.ott.pubsub.subscriber.UpdateChatViewSubscriber;
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.fragment.chat.AddMemberFragment;
import vn.jalvaro.core.move.component.AppBusManager;

public class AddMemberActivity extends BaseActivity {

    /**
     * The running operations are kept in fields so the progress dialog cancel listeners can stop
     * them.
     */
    private AddMembersOperation addMembersOperation = null;
    private CreateGroupChatOperation createChatOperation = null;

    private UpdateChatViewSubscriber updateChatViewSubscriber = new UpdateChatViewSubscriber() {

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onUpdateAddMember(UpdateAddMemberViewEvent event) {
            // The success event is posted as sticky, so a subscriber that registers after this
            // activity finishes still receives it.
            AppBusManager.getInstance().postSticky(new AddMemberSuccessEvent());
            finish();
        }
    };

    private final CreateChatSubcriber createChatSubcriber = new CreateChatSubcriber() {

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onAddContact(CreateChatEvent event) {
            // The new group chat becomes ChatManager's current chat before this screen closes.
            ChatManager.getInstance().setChat(event.getChat());
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setTitle(getString(R.string.chat_setting_add_member));
        final Fragment fragment = new AddMemberFragment();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppBusManager.getInstance().register(updateChatViewSubscriber);
        AppBusManager.getInstance().register(createChatSubcriber);
    }

    @Override
    protected void onDestroy() {
        AppBusManager.getInstance().unregister(updateChatViewSubscriber);
        AppBusManager.getInstance().unregister(createChatSubcriber);
        super.onDestroy();
    }

    public void clickDone(View view) {

        final Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            return;
        }
        // The cast relies on onCreate having placed an AddMemberFragment in the content container.
        final ArrayList<Contact> choosen = ((AddMemberFragment) fragment).getChoosen();
        if (choosen.size() > 0) {
            // When no chat is active, nothing is fired and the activity stays open.
            if (ChatManager.getInstance().active()) {
                if (ChatManager.getInstance().getChat().getType() == Chat.Type.PEER) {
                    // A peer chat becomes a group chat that also includes the current peer
                    Contact contact = new Contact(ChatManager.getInstance().getChat().getContactId());
                    // For example, two picked contacts plus the peer give a three-member list for
                    // the new group.
                    choosen.add(contact);

                    createChatOperation = new CreateGroupChatOperation(choosen);
                    showProgressDialog(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (createChatOperation != null) {
                                createChatOperation.stop();
                            }
                        }
                    });
                    createChatOperation.fire();
                } else {
                    // Group chats, and every other non-PEER type, take the picks directly as new
                    // members.
                    addMembersOperation = new AddMembersOperation(choosen);
                    showProgressDialog(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (addMembersOperation != null) {
                                addMembersOperation.stop();
                            }
                        }
                    });
                    addMembersOperation.fire();
                }
            }
        } else {
            // An empty selection only logs an error; no operation runs and the screen stays open.
            AppLog.tagApp().detailError("impossible");
        }
    }

    public void clickCancel(View view) {
        finish();
    }
}
