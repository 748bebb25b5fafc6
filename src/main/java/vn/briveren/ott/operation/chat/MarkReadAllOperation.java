/*
 * Sends the MarkReadAll request for one chat and applies the reply locally. On success the stored
 * chat's unread count goes to zero and its unread mark is cleared. The row is then written back,
 * the app-wide unread count is refreshed and chat views are told to redraw. Every reply, good or
 * bad, ends in one toast.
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
 * Marks every message of a chat as read and clears its unread mark. The messages themselves turn
 * seen through the ReceiveReadAll push that the server sends to the chat's members.
 */
public class MarkReadAllOperation extends TCPOperation {
    private String chatID;

    public MarkReadAllOperation(String chatID) {
        super(154, CommChat.MarkReadAll.iD);
        this.chatID = chatID;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build Request: MarkReadAll");
        CommChat.MarkReadAll.Request.Builder request = CommChat.MarkReadAll.Request.newBuilder();
        // The string chat id is turned into the wire ByteString by walaDecodeToByteString, and the
        // reply's id is mapped back with walaEncode.
        request.setChatId(ByteStringUtils.walaDecodeToByteString(chatID));
        return request.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        // Stays system_error when the reply lacks a type or the extension; a non-zero type swaps
        // in the text from replyGeneralErrorType.
        int message = R.string.system_error;
        if (!reply.hasType()) {
            AppLog.tagApp().d("MarkReadAll has not type");
        } else if (reply.getType() != 0) {
            AppLog.tagApp().d("MarkReadAll type: " + reply.getType());
            message = replyGeneralErrorType(reply.getType());
        } else if (!reply.hasExtension(CommChat.MarkReadAll.iD)) {
            AppLog.tagApp().d("MarkReadAll has not Extension");
        } else {
            CommChat.MarkReadAll.Reply response = reply.getExtension(CommChat.MarkReadAll.iD);
            // Looks the chat up by the id the reply carries, not by chatID.
            Chat chat = SqlDatabaseManager.getInstance().getChat(ByteStringUtils.walaEncode(response.getChatId()));
            // A chat missing from the database is skipped, yet the success value -7505 is still
            // shown.
            if (chat != null) {
                chat.setUnReadCount(0);
                chat.setMarkUnread(false);
                SqlDatabaseManager.getInstance().insertChat(chat);
                ChatManager.getInstance().updateUnreadCount();
                AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), chat));
            }
            message = -7505;
        }
        AppBusManager.getInstance().post(new ToastEvent(message));
    }
}
