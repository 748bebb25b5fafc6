/*
 * A BaseChatFragment subclass that adds no behaviour of its own. onActivityCreated only calls the
 * base class, the sent and received message hooks are empty, and a long click on a message item
 * returns false.
 */
package vn.briveren.ott.view.fragment.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

public class SingleChatFragment extends BaseChatFragment {

    public static SingleChatFragment newInstance() {
        return new SingleChatFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void handleSentMessage() {

    }

    @Override
    public void handleReceivedMessage() {

    }

    @Override
    protected boolean onMessageItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        return false;
    }
}
