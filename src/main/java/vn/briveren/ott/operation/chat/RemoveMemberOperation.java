/*
 * Asks the server to remove one member from a chat and merges the chat returned in the reply into
 * the stored one. The stored chat is written back and handed to ChatManager when it is the chat in
 * view. Chat views are then told of the change, and a toast reports the outcome.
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
import vn.briveren.ott.model.ChatList;
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.briveren.ott.pubsub.event.UpdateRemoveMemberEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

/**
 * Removes one member from a group chat; the reply carries the updated chat.
 */
public class RemoveMemberOperation extends TCPOperation {
    private String chatID;
    private String memberID;

    public RemoveMemberOperation(String chatID, String memberID) {
        super(144, CommChat.RemoveMember.iD);
        this.chatID = chatID;
        this.memberID = memberID;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build Request: RemoveMember");
        CommChat.RemoveMember.Request.Builder builder = CommChat.RemoveMember.Request.newBuilder();
        builder.setChatId(ByteStringUtils.walaDecodeToByteString(chatID));
        // Both ids go out as ByteStrings decoded by walaDecodeToByteString.
        builder.setMemberId(ByteStringUtils.walaDecodeToByteString(memberID));
        return builder.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        // Progress is hidden first, so every reply ends it, including the early return below.
        AppBusManager.getInstance().post(new HideProgressEvent());
        int res = R.string.system_error;
        if (!reply.hasType()) {
            AppLog.tagApp().detailError("RemoveMember has not type");
        } else if (reply.getType() != 0) {
            AppLog.tagApp().detailError("RemoveMember type: " + reply.getType());
            res = replyGeneralErrorType(reply.getType());
        } else if (!reply.hasExtension(CommChat.RemoveMember.iD)) {
            AppLog.tagApp().e("RemoveMember has not Extension");
        } else {
            AppLog.tagApp().detailInfo("Process RemoveMember reply");
            CommChat.RemoveMember.Reply rep = reply.getExtension(CommChat.RemoveMember.iD);
            // Found by the chat id inside the reply's chat, not by chatID.
            Chat chat = SqlDatabaseManager.getInstance().getChat(ByteStringUtils.walaEncode(rep.getChat().getChatId()));
            if (chat == null) {
                // No stored chat means no merge and no toast at all.
                return;
            }
            // ChatList.copy fills the stored chat from the reply's chat before the row is written
            // back.
            ChatList.copy(chat, rep.getChat());
            SqlDatabaseManager.getInstance().insertChat(chat);
            // Only isActiveChat is checked here, with no active() test. When it matches,
            // ChatManager gets this stored object and UpdateRemoveMemberEvent is posted.
            if (ChatManager.getInstance().isActiveChat(chat.getId())) {
                ChatManager.getInstance().setChat(chat);
                AppBusManager.getInstance().post(new UpdateRemoveMemberEvent());
            }
            AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), chat));
            // -7505 replaces system_error only on this path.
            res = -7505;
        }
        AppBusManager.getInstance().post(new ToastEvent(res));
    }
}
