/*
 * Lets the user pick people inside a workspace and start a chat with them. clickDone reads the
 * selection from the fragment hosted in the content container, fires a peer-chat operation for one
 * person or a group-chat operation for several, and shows a cancellable progress dialog meanwhile.
 * Results arrive as events on the app bus, which the subscriber handles on the main thread; it is
 * registered in onStart and unregistered in onDestroy. On success the screen finishes, hands the
 * event's chat to ChatManager and opens ChatActivity; the workspace code from the "code" intent
 * extra goes to both operations.
 */
package vn.briveren.ott.view.activity.workspace;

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
import vn.briveren.ott.view.activity.ChatActivity;
import vn.briveren.ott.view.fragment.CreateConversationWorkspaceFragment;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.utilities.ToastUtils;

// Search on Workspace for Chat
public class WorkspaceSearchActivity extends BaseActivity {
    /**
     * Held in fields so the progress dialog's cancel listener can stop the operation in flight;
     * each click replaces the previous reference.
     */
    private CreateGroupChatWorkspaceOperation createChatOperation = null;
    private CreatePeerChatWorkspaceOperation createPeerChatOperation = null;
    private String workspaceCode;

    /**
     * Handles both bus events. Each success path calls finish() before opening the chat, so this
     * screen does not stay behind the chat page.
     */
    private final CreateChatSubcriber createChatSubcriber = new CreateChatSubcriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onCreatePeerChat(CreatePeerChatEvent event) {
            // Event type 1008 keeps the user here with the telInvalid message so the selection can
            // be changed; any other type is treated as success.
            if (event.getType() == 1008) {
                showSnackBar(R.string.telInvalid);
            } else {
                finish();
                ChatManager.getInstance().setChat(event.getChat());
                ViewManager.getInstance().showPage(ChatActivity.class);
            }
        }

        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onAddContact(CreateChatEvent event) {
            // Opens the chat only while a fragment is still attached to the content container;
            // otherwise a system error toast is shown and the screen stays open.
            Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (fragment != null) {
                finish();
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

        setContentView(R.layout.activity_search_workspace);
        // Null when the launching intent has no "code" extra; passed unchanged to whichever
        // operation clickDone creates.
        workspaceCode = getIntent().getStringExtra("code");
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

    /**
     * The content fragment is cast to CreateConversationWorkspaceFragment, so that fragment must
     * be the one hosted there. One chosen profile starts a peer chat by that profile's telephone
     * number; two or more start a group chat with the whole list; zero only logs an error and
     * shows no dialog.
     */
    public void clickDone(View view) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment != null) {
            ArrayList<Profile> list = (( CreateConversationWorkspaceFragment) fragment).getChoosen();
            if (list.size() == 1) {
                createPeerChatOperation = new CreatePeerChatWorkspaceOperation(list.get(0).getTel(), workspaceCode);
                // The dialog is shown before fire(), and cancelling it stops whichever operation
                // the field currently holds.
                showProgressDialog(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (createPeerChatOperation != null)
                            createPeerChatOperation.stop();
                    }
                });
                createPeerChatOperation.fire();
            } else if (list.size() > 1) {
                createChatOperation = new CreateGroupChatWorkspaceOperation(list, workspaceCode);
                showProgressDialog(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (createChatOperation != null)
                            createChatOperation.stop();
                    }
                });
                createChatOperation.fire();
            } else {
                AppLog.tagApp().detailError("impossible");
            }
        } else {
            AppLog.tagApp().e("NULL Fragment");
        }
    }

    public void clickCancel(View view) {
        finish();
    }
}
