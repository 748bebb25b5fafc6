/*
 * Applies a group rename pushed by the server. The chat is loaded by its encoded id, given the new
 * name and saved back, then an UpdateChatViewEvent is posted with the updated chat. ChatManager is
 * not touched here.
 */
package vn.briveren.ott.operation.receive;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.ReceiveOperation;
import vn.briveren.ott.core.protobuf.comm.CommChat;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class ReceiveChangeGroupNameOperation extends ReceiveOperation {

    public ReceiveChangeGroupNameOperation(byte[] receiveCommMess) {
        super(receiveCommMess, CommChat.ReceiveChangeGroupName.rECEIVECHANGEGROUPNAME);
    }

    @Override
    public <T> T execute() {
        AppLog.tagApp().detailInfo("ReceiveChangeGroupName");
        if (!getReceive().hasExtension(CommChat.ReceiveChangeGroupName.rECEIVECHANGEGROUPNAME)) {
            AppLog.tagApp().detailError("CommChat.ReceiveChangeGroupName had no ReceiveChangeGroupName");
        } else {
            CommChat.ReceiveChangeGroupName receiveChangeGroupName = getReceive().getExtension(
                    CommChat.ReceiveChangeGroupName.rECEIVECHANGEGROUPNAME);

            // Both the chat id and the new name must be present; otherwise the message is logged
            // and dropped.
            if (!receiveChangeGroupName.hasChatId() || !receiveChangeGroupName.hasName()) {
                AppLog.tagApp().detailError("CommChat.ReceiveChangeGroupName null value");
                return null;
            } else {
                Chat chat = SqlDatabaseManager.getInstance().getChat(
                        ByteStringUtils.walaEncode(receiveChangeGroupName.getChatId()));

                // An id with no local chat is ignored, so nothing is saved or posted.
                if (chat != null) {
                    chat.setName(receiveChangeGroupName.getName());
                    SqlDatabaseManager.getInstance().insertChat(chat);
                    AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), chat));
                }
            }
        }
        return null;
    }
}
