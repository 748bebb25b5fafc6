/*
 * Shows a typing indicator. It requires chat id, user id and user name, then looks up the chat and
 * the contact who is typing. A TypingEvent is posted only when the chat is stored locally and is
 * the one currently open; typing in any other chat produces no event.
 */
package vn.briveren.ott.operation.receive;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.ReceiveOperation;
import vn.briveren.ott.core.protobuf.comm.CommMessage;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.pubsub.event.TypingEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class ReceiveTypingOperation extends ReceiveOperation {

    public ReceiveTypingOperation(byte[] bytes) {
        super(bytes, CommMessage.ReceiveTyping.rECEIVETYPING);
    }

    @Override
    public <T> T execute() {
        if (!getReceive().hasExtension(CommMessage.ReceiveTyping.rECEIVETYPING)) {
            AppLog.tagApp().d("ReceiveTyping had no extension");
            return null;
        }
        CommMessage.ReceiveTyping receiveTyping = getReceive().getExtension(CommMessage.ReceiveTyping.rECEIVETYPING);
        // All three fields are required; the user name is needed for the fallback contact built
        // below.
        if (!receiveTyping.hasChatId() || !receiveTyping.hasUserId() || !receiveTyping.hasUserName()) {
            AppLog.tagApp().e("ReceiveTyping error: miss some required");
            AppBusManager.getInstance().post(new ToastEvent(R.string.system_error));
            return null;
        }

        Chat chat = SqlDatabaseManager.getInstance().getChat(ByteStringUtils.walaEncode(receiveTyping.getChatId()));
        Contact contact = SqlDatabaseManager.getInstance().getContact(ByteStringUtils.walaEncode(receiveTyping.getUserId()));
        if (chat != null && ChatManager.getInstance().isActiveChat(chat.getId())) {
           // A sender who is not stored still gets an indicator: a temporary Contact holding only
           // the pushed user name is built, and it is not saved to the database.
           if (contact == null) {
               contact = new Contact();
               contact.setName(receiveTyping.getUserName());
           }

            AppBusManager.getInstance().post(new TypingEvent(chat, contact));
        }
        AppLog.tagApp().d("Receive: ReceiveTyping");
        return null;
    }
}
