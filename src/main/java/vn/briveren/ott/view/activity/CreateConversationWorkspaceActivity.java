/*
 * Same flow as the plain conversation picker, but scoped to a workspace: the workspace code comes
 * from the launching intent's "code" extra and is passed to every creation operation. Here a
 * single chosen profile also goes through an operation, a peer-chat request built from that
 * profile's phone number. Both the one-person and the group path show a cancellable progress
 * dialog and wait for a bus event. The subscriber field handles those events on the main thread,
 * storing the chat in ChatManager, closing this screen and opening ChatActivity.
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
import vn.briveren.ott.model.Profile;
import vn.briveren.ott.operation.chat.CreateGroupChatWorkspaceOperation;
import vn.briveren.ott.operation.chat.CreatePeerChatWorkspaceOperation;
import vn.briveren.ott.pubsub.event.CreateChatEvent;
import vn.briveren.ott.pubsub.event.CreatePeerChatEvent;
import vn.briveren.ott.pubsub.subscriber.CreateChatSubcriber;
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.fragment.CreateConversationWorkspaceFragment;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.utilities.ToastUtils;

public class CreateConversationWorkspaceActivity extends BaseActivity {

    private CreateGroupChatWorkspaceOperation createChatOperation = null;
    private CreatePeerChatWorkspaceOperation createPeerChatOperation = null;
    /**
     * Null when the intent has no "code" extra; it is passed as is to both operations.
     */
    private String workspaceCode;

    final private CreateChatSubcriber createChatSubcriber = new CreateChatSubcriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onCreatePeerChat(CreatePeerChatEvent event) {
            // Type 1008 keeps the picker open and shows the telInvalid snackbar; any other peer
            // result opens the chat.
            if(event.getType() == 1008){
                CreateConversationWorkspaceActivity.this.showSnackBar(R.string.telInvalid);
            } else {
                CreateConversationWorkspaceActivity.this.finish();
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
                CreateConversationWorkspaceActivity.this.finish();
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
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new CreateConversationWorkspaceFragment()).commit();
        setTitle(R.string.workspace_search_title);

        // Read after the fragment transaction is queued; it is used only later, by clickDone.
        workspaceCode = getIntent().getStringExtra("code");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on every start and removed only in onDestroy, so results can still arrive
        // while the activity is stopped but alive.
        AppBusManager.getInstance().register(createChatSubcriber);
    }

    @Override
    public void onDestroy() {
        AppBusManager.getInstance().unregister(createChatSubcriber);
        super.onDestroy();
    }

    public void clickDone(View view) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if( fragment == null ) {
            AppLog.tagApp().e("NULL Fragment");
            return;
        }

        ArrayList<Profile> choosen = ((CreateConversationWorkspaceFragment) fragment).getChoosen();
        if( choosen.size() == 1 ) {
            // One profile: a peer chat is requested with that profile's phone number and the
            // workspace code.
            createPeerChatOperation = new CreatePeerChatWorkspaceOperation(choosen.get(0).getTel(),workspaceCode);
            showProgressDialog(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (createPeerChatOperation != null) {
                        createPeerChatOperation.stop();
                    }
                }
            });
            createPeerChatOperation.fire();
        } else if( choosen.size() > 1 ) {
            // Two or more profiles: the whole list and the workspace code go to a group operation,
            // which the progress dialog can stop.
            createChatOperation = new CreateGroupChatWorkspaceOperation(choosen, workspaceCode);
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
            // Reached only with an empty selection; no operation is started.
            AppLog.tagApp().detailError("impossible");
        }
    }

    public void clickCancel(View view) {
        finish();
    }

}
