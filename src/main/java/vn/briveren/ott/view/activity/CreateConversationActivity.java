/*
 * Hosts the contact picker fragment and turns the user's choice into a conversation. One chosen
 * contact is opened directly through ChatManager. Two or more start a group-creation operation
 * behind a cancellable progress dialog. That result comes back later as a bus event, handled on
 * the main thread by the subscriber field, which stores the chat in ChatManager, closes this
 * screen and shows ChatActivity. The subscriber is registered in onStart and removed in onDestroy.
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
import vn.briveren.ott.component.ViewManager;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.operation.chat.CreateGroupChatOperation;
import vn.briveren.ott.operation.chat.CreatePeerChatOperation;
import vn.briveren.ott.pubsub.event.CreateChatEvent;
import vn.briveren.ott.pubsub.event.CreatePeerChatEvent;
import vn.briveren.ott.pubsub.subscriber.CreateChatSubcriber;
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.fragment.CreateConversationFragment;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.utilities.ToastUtils;

public class CreateConversationActivity extends BaseActivity {
    private CreateGroupChatOperation createChatOperation = null;
    private CreatePeerChatOperation createPeerChatOperation = null;

    /**
     * Both handlers run on the main thread, so they can touch the UI directly. finish() removes
     * the picker, so leaving the chat does not return here.
     */
    final private CreateChatSubcriber createChatSubcriber = new CreateChatSubcriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onCreatePeerChat(CreatePeerChatEvent event) {
            // An event of type 1008 only shows the telInvalid message and leaves the picker open
            // for another choice.
            if(event.getType() == 1008){
                CreateConversationActivity.this.showSnackBar(R.string.telInvalid);
            } else {
                CreateConversationActivity.this.finish();
                ChatManager.getInstance().setChat(event.getChat());
                ViewManager.getInstance().showPage(ChatActivity.class);
            }
        }

        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onAddContact(CreateChatEvent event) {
            // The chat opens only while the picker fragment is still found in the content
            // container; otherwise a system_error toast is shown.
            Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
            if( fragment != null ) {
                CreateConversationActivity.this.finish();
                ChatManager.getInstance().setChat(event.getChat());
                ViewManager.getInstance().showPage(ChatActivity.class);
            } else {
                ToastUtils.getInstance().showShortToast(R.string.system_error);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new CreateConversationFragment()).commit();
        setTitle(R.string.create_conversation);
    }

    @Override
    public void onStart() {
        super.onStart();
        AppBusManager.getInstance().register(createChatSubcriber);
    }

    @Override
    public void onDestroy() {
        AppBusManager.getInstance().unregister(createChatSubcriber);
        super.onDestroy();
    }

    public void clickDone(View view) {
        // The fragment is placed in android.R.id.content by onCreate through a commit that runs
        // asynchronously, so it can be absent if this is clicked before that transaction has run.
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if( fragment == null ) {
            AppLog.tagApp().e("NULL Fragment");
            return;
        }

        ArrayList<Contact> choosen = ((CreateConversationFragment) fragment).getChoosen();
        // An empty selection falls through to the last branch, which only logs.
        if( choosen.size() == 1 ) {
            ChatManager.getInstance().showChat(this, choosen.get(0));
        } else if( choosen.size() > 1 ) {
            createChatOperation = new CreateGroupChatOperation(choosen);
            // The cancel listener is in place before fire(), so cancelling the dialog stops the
            // running group operation.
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
            AppLog.tagApp().detailError("impossible");
        }
    }

    public void clickCancel(View view) {
        finish();
    }

}
