/*
 * Shows a message's delivery status as a localized label with a matching icon on the left.
 * setState resolves the text and the icon from the same status. For each listed status, resolving
 * the icon also sets the timestamp background, while any other status gives empty text and no icon
 * and leaves the background as it was.
 */
package vn.briveren.ott.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import vn.briveren.ott.R;
import vn.briveren.ott.model.messsage.Message;

public class MessageSentStateTextView extends TextView {
    public MessageSentStateTextView(Context context) {
        super(context);
    }

    public MessageSentStateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageSentStateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setState(Message.Status state) {
        // Switching on a null status throws a NullPointerException in both helpers, so callers
        // must pass a value.
        this.setText(returnTextByState(state));
        this.setCompoundDrawablesWithIntrinsicBounds(displayIcon(state), 0, 0, 0);
    }

    /**
     * Returns a drawable resource id for the left compound slot, where 0 means no drawable.
     */
    private int displayIcon(Message.Status state) {
        switch (state) {
            case MSG_DELIVERED:
                this.setBackgroundResource(R.drawable.bg_chat_timestamp);
                return R.drawable.ic_msg_delivered;
            case MSG_SENDING:
                this.setBackgroundResource(R.drawable.bg_chat_timestamp);
                return R.drawable.ic_msg_call_free;
            case MSG_SENT:
                this.setBackgroundResource(R.drawable.bg_chat_timestamp);
                return R.drawable.ic_msg_sent;
            case MSG_SEEN:
                this.setBackgroundResource(R.drawable.bg_chat_timestamp);
                return R.drawable.ic_msg_seen;
            case MSG_SEND_ERROR:
                this.setBackgroundResource(R.drawable.bg_chat_timestamp);
                return R.drawable.ic_msg_fail;
            default:
                // The background is not touched here, so a view reused for an unlisted status
                // keeps whatever background it had.
                return 0;
        }
    }

    private String returnTextByState(Message.Status state) {
        switch (state) {
            case MSG_DELIVERED:
                return this.getResources().getString(R.string.msg_delivery);
            case MSG_SENDING:
                return this.getResources().getString(R.string.msg_sending);
            case MSG_SENT:
                return this.getResources().getString(R.string.msg_sent);
            case MSG_SEEN:
                return this.getResources().getString(R.string.msg_seen);
            case MSG_SEND_ERROR:
                return this.getResources().getString(R.string.msg_fail);
            default:
                return "";
        }
    }
}
