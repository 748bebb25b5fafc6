/*
 * Handles a pushed change to a chat's private flag. It reads the ReceivePrivateChat extension from
 * the received payload and looks up the stored chat by its walaEncode'd id. It then writes the new
 * flag back to the database, copies it onto ChatManager's chat when that chat is open, and posts
 * bus events so views refresh. A chat id with no stored chat ends the call, so no row is created
 * for it.
 */
package vn.briveren.ott.operation.receive;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.ReceiveOperation;
import vn.briveren.ott.core.protobuf.comm.CommChat;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.pubsub.event.PrivateChatEvent;
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class ReceivePrivateChatOperation extends ReceiveOperation {

    public ReceivePrivateChatOperation(byte[] bytes) {
        super(bytes, CommChat.ReceivePrivateChat.rECEIVEPRIVATECHAT);
    }

    @Override
    public <T> T execute() {
        AppLog.tagApp().detailInfo("ReceivePrivateChat");
        // A payload without this extension is logged and dropped; execute returns null on every
        // path, so callers never get a result.
        if (!getReceive().hasExtension(CommChat.ReceivePrivateChat.rECEIVEPRIVATECHAT)) {
            AppLog.tagApp().detailError("CommChat.ReceivePrivateChat had no ReceivePrivateChat");
            return null;
        }
        CommChat.ReceivePrivateChat receivePrivateChat = getReceive().getExtension(CommChat.ReceivePrivateChat
                .rECEIVEPRIVATECHAT);

        Chat chat = SqlDatabaseManager.getInstance().getChat(ByteStringUtils.walaEncode(receivePrivateChat
                .getChatId()));
        if (chat == null) {
            return null;
        }

        chat.setPrivateChat(receivePrivateChat.getIsPrivate());
        SqlDatabaseManager.getInstance().insertChat(chat);
        // The chat held by ChatManager is a different object from the one just loaded, so without
        // this copy it would keep the old flag; PrivateChatEvent goes out only when this chat is
        // the open one.
        if (ChatManager.getInstance().active() && ChatManager.getInstance().isActiveChat(chat.getId())) {
            ChatManager.getInstance().getChat().setPrivateChat(receivePrivateChat.getIsPrivate());
            AppBusManager.getInstance().post(new PrivateChatEvent(receivePrivateChat.getIsPrivate()));
        }

        // Posted for every stored chat, open or not, carrying the updated object.
        AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), chat));
        return null;
    }
}
