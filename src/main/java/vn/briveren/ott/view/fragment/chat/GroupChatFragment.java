/*
 * Group-chat screen built on BaseChatFragment that adds no behaviour of its own: long presses on
 * messages return false, so they are not consumed, and both message hooks are empty.
 */
package vn.briveren.ott.view.fragment.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

public class GroupChatFragment extends BaseChatFragment {

    public static GroupChatFragment newInstance() {
        return new GroupChatFragment();
    }

    @Override
    protected boolean onMessageItemLongClick(AdapterView<?> parent, View v, int pos, long id) {
        return false;
    }

    @Override
    public void handleReceivedMessage() {

    }

    @Override
    public void handleSentMessage() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
}
