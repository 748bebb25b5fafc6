/*
 * Adapts the current chat's MessageList to a sticky-header list. Each row is bound by
 * ChatRowBinder, with the previous and next messages deciding whether the avatar and time are
 * shown, and headers group messages by calendar day. The last-seen time is read from the database
 * for ChatManager's current chat when the adapter is built and can be replaced with
 * setLastSeenTime; each row gets a flag telling whether its message time is at or after it.
 */
package vn.briveren.ott.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import vn.briveren.ott.R;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.model.messsage.FileMessage;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.model.messsage.MessageList;
import vn.briveren.ott.view.BaseActivity;
import vn.jalvaro.core.move.model.WalaBaseAdapter;

public class MessageListAdapter extends WalaBaseAdapter<MessageList> implements StickyListHeadersAdapter {

    /**
     * Stays 0 when nothing is loaded, so every message with a non-negative time compares at or
     * after it.
     */
    private long lastSeenTime = 0;
    private BaseActivity activity;

    public MessageListAdapter(BaseActivity activity, Context context, MessageList list) {
        super(context, list);
        this.activity = activity;
        loadLastSeenTime();
    }

    /**
     * Requires ChatManager to hold a chat; when the database has no last-seen message the previous
     * value is kept.
     */
    public void loadLastSeenTime(){
        Message mess =SqlDatabaseManager.getInstance()
                .getMessageLastSeen(ChatManager.getInstance().getChat().getId());
        if(mess!=null) this.lastSeenTime = mess.getTime();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.app_chat_message_list_item, parent, false);
        }

        final Message message = (Message) getItem(position);
        // The first row has no previous message and the last has no next, so null is passed for
        // those neighbours.
        Message messageOld = position > 0 ? (Message) getItem(position - 1) : null;
        Message messageNew = position < (getCount() - 1) ? (Message) getItem(position + 1) : null;

        // Avatar shown only when the sender differs from the previous message, so a run of
        // messages from one user shows it once at the start.
        message.setShowAvatar(!MessageList.isSameUser(message, messageOld));
        message.setShowTime(MessageList.isTimeMessage(message, messageNew));

        // The callback lets the binder ask for a redraw of the whole list.
        ChatRowBinder.bindView(activity, convertView, message, position, message.getTime() >= lastSeenTime,
                position > getCount() - 1, new ChatRowBinder.ChatRowBinderScript() {
                    @Override
                    public void run() {
                        MessageListAdapter.this.notifyDataSetChanged();
                    }
                });

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.app_chat_message_list_sticky_header, parent, false);
        }

        Message message = (Message) getItem(position);
        // A null message leaves the header view unbound, so a recycled header keeps its earlier
        // content.
        if (message != null) {
            ChatRowBinder.bindStickyHeaderView(convertView, message);
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // A missing list or a position at or past mapSize gives every such row header id 0.
        if (originalList == null || position >= (originalList).mapSize()) {
            return 0;
        }

        Message message = (Message) getItem(position);
        // Calendar.getInstance uses the device's default time zone, so day grouping follows local
        // time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(message.getTime());

        // Year Y, day D gives Y*1000+D, so all messages from one calendar day share a header.
        return calendar.get(Calendar.YEAR) * 1000L + calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Messages from this time onward get the flag on their next bind; the caller must redraw for
     * existing rows to change.
     */
    public void setLastSeenTime(long lastSeenTime) {
        this.lastSeenTime = lastSeenTime;
    }

    @Override
    public <H extends WalaBaseAdapter<MessageList>.BaseFilter> H getBaseFilter() {
        return null;
    }

    public void setDownloadFileCompleted(FileMessage me) {

    }
}
