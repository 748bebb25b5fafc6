/*
 * Deletes a conversation locally when the server reports it deleted. Messages go first, then the
 * chat row, and then the unread total is recomputed. The contact linked to the chat loses its chat
 * id so contact views stop pointing at it. Events refresh the chat list and contact list, and
 * close the chat screen if that chat is open.
 */
package vn.briveren.ott.operation.receive;

import java.util.HashMap;
import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.ReceiveOperation;
import vn.briveren.ott.core.protobuf.comm.CommChat;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.pubsub.event.DeleteChatEvent;
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.briveren.ott.pubsub.event.UpdateContactListViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class ReceiveDeleteConversation extends ReceiveOperation{
    public ReceiveDeleteConversation(byte[] bytes) {
        super(bytes, CommChat.ReceiveDeleteConversation.rECEIVEDELETECONVERSATION);
    }

    @Override
    public <T> T execute() {
        AppLog.tagApp().detailInfo("ReceiveDeleteConversation");
        if(getReceive().hasExtension(CommChat.ReceiveDeleteConversation.rECEIVEDELETECONVERSATION)){
            CommChat.ReceiveDeleteConversation receiveDeleteConversation = getReceive().getExtension(
                    CommChat.ReceiveDeleteConversation.rECEIVEDELETECONVERSATION);

            String chatId = ByteStringUtils.walaEncode(receiveDeleteConversation.getChatId());
            Chat chat = SqlDatabaseManager.getInstance().getChat(chatId);
            // An unknown chat id leaves everything untouched.
            if(chat != null){
                // delete messages
                SqlDatabaseManager.getInstance().removeMessageWitchChat(chat.getId());
                // delete chat
                SqlDatabaseManager.getInstance().removeChat(chat.getId());
                // update unread count
                ChatManager.getInstance().updateUnreadCount();
                // post event
                AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), null));

                // The contact is found through its stored chat id, which still holds the deleted
                // id at this point.
                Contact contact = SqlDatabaseManager.getInstance().getContactWithChatID(chat.getId());
                if (contact != null){
                    // Setting an empty chat id matters because other handlers test
                    // TextUtils.isEmpty(getChatId()) before touching a linked chat.
                    contact.setChatId("");
                    SqlDatabaseManager.getInstance().insertContact(contact);
                    Map<String, Contact> contactMap = new HashMap<>();
                    contactMap.put(contact.getId(), contact);
                    AppBusManager.getInstance().post(new UpdateContactListViewEvent(contactMap));
                }

                // DeleteChatEvent is posted only when the deleted chat is the active one; active()
                // is not checked here.
                if(ChatManager.getInstance().isActiveChat(chat.getId())){
                    AppBusManager.getInstance().post(new DeleteChatEvent());
                }
            }
        } else {
            AppLog.tagApp().detailError("CommChat.ReceiveChat had no ReceiveDeleteConversation");
        }

        return null;
    }
}
