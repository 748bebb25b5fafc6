/*
 * Applies a server notice that a chat's block state changed. The chat named by the message is
 * loaded from the local database, its blocked and block values are replaced, and the row is saved
 * back. The in-memory chat held by ChatManager is refreshed when it is the active one, and an
 * UpdateChatViewEvent lets chat views redraw.
 */
package vn.briveren.ott.operation.receive;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.ReceiveOperation;
import vn.briveren.ott.core.protobuf.comm.CommChat;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class ReceiveBlockChatOperation extends ReceiveOperation {

    public ReceiveBlockChatOperation(byte[] receiveCommMess) {
        super(receiveCommMess, CommChat.ReceiveBlockChat.rECEIVEBLOCKCHAT);
    }

    @Override
    public <T> T execute() {
        AppLog.tagApp().detailInfo("ReceiveBlockChat");
        if (!getReceive().hasExtension(CommChat.ReceiveBlockChat.rECEIVEBLOCKCHAT)) {
            AppLog.tagApp().detailError("CommChat.ReceiveBlockChat had no ReceiveBlockChat");
        } else {
            CommChat.ReceiveBlockChat receiveBlockChat = getReceive().getExtension(
                    CommChat.ReceiveBlockChat.rECEIVEBLOCKCHAT);

            // Only chatId and block are checked; blocked is read unchecked, so an absent value
            // gives its protobuf default.
            if (!receiveBlockChat.hasChatId() || !receiveBlockChat.hasBlock()) {
                AppLog.tagApp().detailError("CommChat.ReceiveBlockChat null value");
                return null;
            } else {
                Chat chat = SqlDatabaseManager.getInstance().getChat(
                        ByteStringUtils.walaEncode(receiveBlockChat.getChatId()));
                // A chat id with no local row is ignored without logging, so nothing is saved or
                // posted.
                if (chat != null) {
                    chat.setBlocked(receiveBlockChat.getBlocked());
                    chat.setBlock(receiveBlockChat.getBlock());

                    SqlDatabaseManager.getInstance().insertChat(chat);
                    
                    if(ChatManager.getInstance().isActiveChat(chat.getId()))
                        ChatManager.getInstance().setChat(chat);

                    AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), chat));
                }
            }
        }
        // Returns null on every path.
        return null;
    }
}
