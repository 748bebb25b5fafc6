/*
 * Applies a read-all receipt for a chat. After checking that the user and chat ids are present, it
 * loads the stored chat and all of its messages and raises sent or delivered messages to seen.
 * Which messages change depends on the reader: if the reader id matches the current profile,
 * messages from others are marked, and if someone else read the chat, the user's own messages are
 * marked. Each changed message is written back one at a time, then the open chat's list, the
 * unread count and the chat view are refreshed. A chat id with no stored chat ends the call with
 * no events.
 */
package vn.briveren.ott.operation.receive;

import java.util.Collection;
import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.ReceiveOperation;
import vn.briveren.ott.core.protobuf.comm.CommMessage;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.briveren.ott.pubsub.event.UpdateMessageListViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class ReceiveReadAllOperation extends ReceiveOperation {

    public ReceiveReadAllOperation(byte[] bytes) {
        super(bytes, CommMessage.ReceiveReadAll.rECEIVEREADALL);
    }

    @Override
    public <T> T execute() {
        if (!getReceive().hasExtension(CommMessage.ReceiveReadAll.rECEIVEREADALL)) {
            AppLog.tagApp().d("ReceiveReadAll had no extension");
            return null;
        }

        CommMessage.ReceiveReadAll receiveReadAll = getReceive().getExtension(CommMessage.ReceiveReadAll
                .rECEIVEREADALL);
        // If either id is missing, a generic system error toast is shown instead of dropping the
        // receipt silently.
        if (!receiveReadAll.hasUserId() || !receiveReadAll.hasChatId()) {
            AppLog.tagApp().detailError("ReceiveReadAll error: miss some required");
            AppBusManager.getInstance().post(new ToastEvent(R.string.system_error));
            return null;
        }

        Chat chat = SqlDatabaseManager.getInstance().getChat(ByteStringUtils.walaEncode(receiveReadAll
                .getChatId()));
        if (chat != null) {
            // The chat row is written back unchanged, before any message is processed.
            SqlDatabaseManager.getInstance().insertChat(chat);

            // The map is raw, and its values are cast to Message below, so it must hold only
            // Message values.
            Map messageMap = SqlDatabaseManager.getInstance().getAllMessages(chat.getId());
            AppLog.tagApp().d("Read All: " + messageMap.size());
            if (messageMap.size() > 0) {
                // Mark delivered/sent messages as seen: others' messages if the reader is me, my own otherwise
                for (Message message : (Collection<Message>) messageMap.values()) {
                    // The reader check is repeated for each message and needs a session profile.
                    // Example: if the profile id equals the encoded reader id, the current user
                    // did the reading, so another person's MSG_DELIVERED message becomes MSG_SEEN
                    // while the user's own MSG_SENT message stays as it is.
                    if (SessionManager.getInstance().getProfile().getId().equals(ByteStringUtils.walaEncode(receiveReadAll.getUserId()))) {
                        if (!message.isMine() && (message.getStatus() == Message.Status.MSG_DELIVERED || message.getStatus() == Message.Status.MSG_SENT)) {
                            message.setStatus(Message.Status.MSG_SEEN);
                            SqlDatabaseManager.getInstance().insertMessage(message);
                        }
                    } else {
                        if (message.isMine() && (message.getStatus() == Message.Status.MSG_DELIVERED || message.getStatus() == Message.Status.MSG_SENT)) {
                            message.setStatus(Message.Status.MSG_SEEN);
                            SqlDatabaseManager.getInstance().insertMessage(message);
                        }
                    }
                }

                // Update message list of the active chat
                if (ChatManager.getInstance().isActiveChat(chat.getId())) {
                    // The whole map goes to the list view, including messages whose status did not
                    // change.
                    AppBusManager.getInstance().post(new UpdateMessageListViewEvent(messageMap));
                }
            }

            // Runs for every stored chat, even one with no messages.
            ChatManager.getInstance().updateUnreadCount();
            AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), chat));
        }
        return null;
    }
}
