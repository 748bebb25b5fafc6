/*
 * Stores a chat pushed by the server as new, together with its last message. The protobuf chat is
 * copied into a Chat keyed by the walaEncode form of its id and saved, and then ChatManager
 * recomputes the unread total. For a peer chat whose first member is someone else, the matching
 * stored contact is linked to the chat id. The chat list is then refreshed over the bus, the last
 * message is saved, and peer chats fire a delivery receipt for it.
 */
package vn.briveren.ott.operation.receive;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.ReceiveOperation;
import vn.briveren.ott.core.protobuf.comm.CommChat;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.ChatList;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.operation.message.MarkDeliveredOperation;
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class ReceiveNewChatOperation extends ReceiveOperation {

    public ReceiveNewChatOperation(byte[] data) {
        super(data, CommChat.ReceiveChat.rECEIVECHAT);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T execute() {
        // Of the receive operations here, only this one checks that the parsed envelope itself is
        // not null.
        if (getReceive() == null) {
            AppLog.tagApp().detailError("CommChat.ReceiveChat null");
            return null;
        }

        if (!getReceive().hasExtension(CommChat.ReceiveChat.rECEIVECHAT)) {
            AppLog.tagApp().detailError("CommChat.ReceiveChat had no extension");
            return null;
        }

        AppLog.tagApp().d("Extension: ReceiveNewChat");
        CommChat.ReceiveChat receiveChat = getReceive().getExtension(CommChat.ReceiveChat.rECEIVECHAT);
        CommModel.Chat model = receiveChat.getChat();

        // The id is the walaEncode string of the raw byte id, the same form the other operations
        // use for chat lookups.
        Chat chat = new Chat(ByteStringUtils.walaEncode(model.getChatId()));
        ChatList.copy(chat, model);

        AppLog.tagApp().e("ReceiveNewChat automode: " + model.getAutoMode());

        SqlDatabaseManager.getInstance().insertChat(chat);

        AppLog.tagApp().detailWarning("UNR: " + chat.getUnReadCount());

        ChatManager.getInstance().updateUnreadCount();

        String selfId = SessionManager.getInstance().getProfile().getId();
        String senderId = ByteStringUtils.walaEncode(model.getLastMessage().getSender().getMemberId());

        // Only the first member is examined. Type 0 marks a peer chat, and if the current user is
        // listed first, no contact is linked.
        if (model.getMembersCount() > 0) {
            String firstMemberId = ByteStringUtils.walaEncode(model.getMembers(0).getMemberId());

            // 0: peer chat
            if (model.getType() == 0 && !firstMemberId.equals(selfId)) {
                // The contact must already be stored. None is created when the lookup returns
                // null.
                Contact newContact = SqlDatabaseManager.getInstance().getContact(firstMemberId);
                if (newContact != null) {
                    newContact.setChatId(ByteStringUtils.walaEncode(model.getChatId()));
                    SqlDatabaseManager.getInstance().insertContact(newContact);
                }
            }
        }

        AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), chat));

        SqlDatabaseManager.getInstance().insertMessage(chat.getLastMessage());

        // mark delivered
        if (chat.getLastMessage() != null && chat.getType() == Chat.Type.PEER) {
            // The receipt covers the last message of a peer chat whatever its status.
            // ReceiveMessageOperation, by contrast, also requires MSG_SENT.
            new MarkDeliveredOperation(chat.getId(), chat.getLastMessage().getId()).fire();
        }

        return null;
    }
}
