/*
 * Renames a group chat on the server and applies the new name and a server-generated message to
 * the local copy. buildRequest needs a non-null chat and a non-empty name, and sends the chat id
 * and name. processReply reads the ChangeGroupName reply and reloads the chat from
 * SqlDatabaseManager by the id of the constructor's chat. It sets the name and last message from
 * the reply, saves the chat and notifies the views. When that chat is the active one,
 * ChatManager's chat is replaced and the message and group-info views are updated as well.
 */
package vn.briveren.ott.operation.chat;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommChat;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.model.messsage.MessageList;
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.briveren.ott.pubsub.event.UpdateInfoGroupEvent;
import vn.briveren.ott.pubsub.event.UpdateMessageListViewEvent;
import vn.briveren.ott.pubsub.event.UpdateMessageViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

/**
 * Update chat group name
 *
 */
public class UpdateGroupOperation extends TCPOperation {
    /**
     * Only its id is used, in the request and to reload the chat; the reply is applied to the copy
     * loaded from the database, not to this object.
     */
    private Chat chat;
    private String name;

    public UpdateGroupOperation(Chat chat, String name) {
        super(146, CommChat.ChangeGroupName.iD);
        this.chat = chat;
        this.name = name;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().detailInfo("Build UpdateGroup Request");
        // TextUtils.isEmpty is true for both null and an empty name, so either case, or a null
        // chat, returns null instead of a request body.
        if (chat == null || TextUtils.isEmpty(name)) {
            AppLog.tagApp().detailError("UpdateGroup Request - chat null");
            return null;
        }
        CommChat.ChangeGroupName.Request.Builder request = CommChat.ChangeGroupName.Request.newBuilder();
        request.setChatId(ByteStringUtils.walaDecodeToByteString(chat.getId()));
        request.setName(name);
        return request.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        // Posted first so progress is hidden on every path.
        AppBusManager.instance().post(new HideProgressEvent());
        int message = R.string.system_error;
        //kiem tra type
        if (!reply.hasType())
            AppLog.tagApp().detailError("UpdateGroup has not type");
        else if (reply.getType() != 0) {
            AppLog.tagApp().detailError("UpdateGroup type: " + reply.getType());
            // Only this branch maps the error type to a message, through replyGeneralErrorType.
            message = replyGeneralErrorType(reply.getType());
        } else if (!reply.hasExtension(CommChat.ChangeGroupName.iD))
            AppLog.tagApp().e("UpdateGroup has not Extension");
        else {
            AppLog.tagApp().detailInfo("Process UpdateGroup reply");
            CommChat.ChangeGroupName.Reply response = reply.getExtension(CommChat.ChangeGroupName.iD);
            // The local variable shadows the field from here on; the field is read only for its
            // id.
            Chat chat = SqlDatabaseManager.getInstance().getChat(this.chat.getId());
            if (chat == null) {
                AppLog.tagApp().e("Chat không còn trong database");
                // Returns before the toast at the end, so a chat missing from the database ends
                // with no toast posted.
                return;
            }
            chat.setName(response.getName());
            // The reply's message becomes the chat's last message: a Message is created with the
            // reply's message id, then MessageList.copy fills it from the protobuf message.
            Message lastMessage = new Message(response.getMessage().getMessageId());
            MessageList.copy(lastMessage, response.getMessage());
            chat.setLastMessage(lastMessage);
            SqlDatabaseManager.getInstance().insertChat(chat);
            // For the open chat, ChatManager gets the reloaded chat, and both the message view and
            // the message list get the new message; the list event takes a map keyed by message id
            // that holds just this one entry.
            if (ChatManager.getInstance().isActiveChat(chat.getId())) {
                ChatManager.getInstance().setChat(chat);
                AppBusManager.getInstance().post(new UpdateMessageViewEvent(lastMessage.getId(), lastMessage));
                Map<String, Message> hashMap = new HashMap<>();
                hashMap.put(lastMessage.getId(), lastMessage);
                AppBusManager.getInstance().post(new UpdateMessageListViewEvent(hashMap));
            }
            AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), chat));
            // For the active chat, UpdateInfoGroupEvent follows UpdateChatViewEvent.
            if (ChatManager.getInstance().isActiveChat(chat.getId())) {
                AppBusManager.getInstance().post(new UpdateInfoGroupEvent());
            }
            message = -7505;
        }
        ToastEvent event = new ToastEvent(message);
        AppBusManager.getInstance().post(event);
    }
}
