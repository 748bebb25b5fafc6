/*
 * Marks one stored message as delivered when the server reports delivery. Both the chat and the
 * message must already exist locally; if either is missing, it logs and stops. The new status is
 * saved, and the message view is refreshed only when that chat is open.
 */
package vn.briveren.ott.operation.receive;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.ReceiveOperation;
import vn.briveren.ott.core.protobuf.comm.CommMessage;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.pubsub.event.UpdateMessageViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class ReceiveDeliveredOperation extends ReceiveOperation {
    public ReceiveDeliveredOperation(byte[] bytes) {
        super(bytes, CommMessage.ReceiveDelivered.rECEIVEDELIVERED);
    }

    @Override
    public <T> T execute() {
        if(!getReceive().hasExtension(CommMessage.ReceiveDelivered.rECEIVEDELIVERED)) {
            AppLog.tagApp().d("ReceiveDelivered had no extension");
        } else {
            CommMessage.ReceiveDelivered receiveDelivered = getReceive().getExtension(
                    CommMessage.ReceiveDelivered.rECEIVEDELIVERED);

            String chatId = ByteStringUtils.walaEncode(receiveDelivered.getChatId());
            // The chat is used only to confirm that it exists and to test whether it is the active
            // chat.
            Chat chat = SqlDatabaseManager.getInstance().getChat(chatId);
            if(chat == null){
                AppLog.tagApp().d("Extension ReceiveDelivered: NULL CHAT");
                return null;
            }

            String idMsg = ByteStringUtils.walaEncode(receiveDelivered.getMessageId());
            Message message = SqlDatabaseManager.getInstance().getMessage(idMsg);
            if (message == null){
                AppLog.tagApp().d("Extension ReceiveDelivered: NULL MSG");
                return null;
            }

            // The status is written to the database before the UI event, so a view that re-reads
            // the message sees MSG_DELIVERED.
            message.setStatus(Message.Status.MSG_DELIVERED);
            //update db
            SqlDatabaseManager.getInstance().insertMessage(message);

            // update ui
            if(ChatManager.getInstance().isActiveChat(chat.getId())){
                // Closed chats get no event; their messages show the new status when next loaded
                // from the database.
                AppBusManager.getInstance().post(new UpdateMessageViewEvent(message.getId(), message));
            }
            AppLog.tagApp().d("Extension ReceiveDelivered");
        }
        return null;
    }
}
