/*
 * Applies a read receipt for one message. After checking that both the chat and the message exist
 * locally, it marks the message seen and saves it. For a message the user did not send, it also
 * lowers the chat's unread count and refreshes the global unread total. Listeners then receive a
 * chat view update and, if that chat is open, a message list update.
 */
package vn.briveren.ott.operation.receive;

import java.util.HashMap;
import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.ReceiveOperation;
import vn.briveren.ott.core.protobuf.comm.CommMessage;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.briveren.ott.pubsub.event.UpdateMessageListViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class ReceiveMarkReadOperation extends ReceiveOperation {
    public ReceiveMarkReadOperation(byte[] bytes) {
        super(bytes, CommMessage.ReceiveRead.rECEIVEREAD);
    }

    @Override
    public <T> T execute() {
        if (!getReceive().hasExtension(CommMessage.ReceiveRead.rECEIVEREAD)){
            AppLog.tagApp().d("ReceiveRead had no extension");
        } else {
            AppLog.tagApp().d("Extension ReceiveRead");
            CommMessage.ReceiveRead receiveRead = getReceive().getExtension(CommMessage.ReceiveRead.rECEIVEREAD);
            String chatID = ByteStringUtils.walaEncode(receiveRead.getChatId());
            Chat chat = SqlDatabaseManager.getInstance().getChat(chatID);
            // A receipt for an unknown chat or message is logged and dropped without changes.
            if (chat == null){
                AppLog.tagApp().detailError("Chat null");
                return null;
            }
            String msgId = ByteStringUtils.walaEncode(receiveRead.getMessageId());
            Message message = SqlDatabaseManager.getInstance().getMessage(msgId);
            if (message == null){
                AppLog.tagApp().detailError("Message null");
                return null;
            }
            message.setStatus(Message.Status.MSG_SEEN);
            SqlDatabaseManager.getInstance().insertMessage(message);

            // Only incoming messages count as unread, and the greater-than-zero guard keeps the
            // count from going negative. For example, unread 3 becomes 2, while unread 0 stays 0
            // and posts nothing.
            if (!message.isMine() && chat.getUnReadCount() > 0){
                chat.setUnReadCount(chat.getUnReadCount() - 1);
                SqlDatabaseManager.getInstance().insertChat(chat);
                // The chat row is saved before updateUnreadCount() runs, so the global total
                // includes the decrement.
                ChatManager.getInstance().updateUnreadCount();
                AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), chat));
            }

            // The message list event is a one-entry map keyed by message id and goes out only for
            // the open chat.
            if(ChatManager.getInstance().isActiveChat(chat.getId())){
                Map<String, Message> messageMap = new HashMap<>();
                messageMap.put(message.getId(), message);
                AppBusManager.getInstance().post(new UpdateMessageListViewEvent(messageMap));
            }
        }

        return null;
    }
}
