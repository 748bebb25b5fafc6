/*
 * Sends MarkUnread for one chat. On a good reply it sets the stored chat's unread mark, writes the
 * row back, refreshes the app-wide unread count and tells chat views to redraw. A toast follows
 * every reply.
 */
package vn.briveren.ott.operation.chat;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommChat;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

/**
 * Marks a chat as unread; the mark is cleared again by MarkReadAll.
 */
public class MarkUnreadOperation extends TCPOperation {
    private String chatID;

    public MarkUnreadOperation(String chatID) {
        super(155, CommChat.MarkUnread.iD);
        this.chatID = chatID;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build Request: MarkUnread");
        CommChat.MarkUnread.Request.Builder request = CommChat.MarkUnread.Request.newBuilder();
        request.setChatId(ByteStringUtils.walaDecodeToByteString(chatID));
        return request.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        // Kept as system_error when the type or the extension is missing; a non-zero type is
        // mapped through replyGeneralErrorType.
        int message = R.string.system_error;
        if (!reply.hasType()) {
            AppLog.tagApp().d("MarkUnread has not type");
        } else if (reply.getType() != 0) {
            AppLog.tagApp().d("MarkUnread type: " + reply.getType());
            message = replyGeneralErrorType(reply.getType());
        } else if (!reply.hasExtension(CommChat.MarkUnread.iD)) {
            AppLog.tagApp().d("MarkUnread has not Extension");
        } else {
            CommChat.MarkUnread.Reply response = reply.getExtension(CommChat.MarkUnread.iD);
            // The chat is found by the reply's chat id, re-encoded with walaEncode to the string
            // form getChat takes.
            Chat chat = SqlDatabaseManager.getInstance().getChat(ByteStringUtils.walaEncode(response.getChatId()));
            if (chat != null) {
                // Only the flag changes; the unread count is left as stored, unlike MarkReadAll,
                // which zeroes it.
                chat.setMarkUnread(true);
                SqlDatabaseManager.getInstance().insertChat(chat);
                ChatManager.getInstance().updateUnreadCount();
                AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), chat));
            }
            // Set even when no stored chat matched.
            message = -7505;
        }
        // One toast per reply, whatever the outcome.
        AppBusManager.getInstance().post(new ToastEvent(message));
    }
}
