/*
 * Handles one pushed chat message. Once the required fields are confirmed, type 11 marks the
 * referenced stored message DELETED, and type 10 marks it EDITED and copies in new text when it is
 * a text message. Those two branches only save the message and refresh the open conversation. Any
 * other type is stored as a new message, and then the owning chat's last message, unread count,
 * name or avatar are updated and saved. ChatManager recomputes the unread total and the chat list
 * and open conversation are refreshed over the bus. Peer-chat messages still in MSG_SENT get a
 * delivery receipt, and messages from others trigger sound, vibration and a system notification
 * according to preferences.
 */
package vn.briveren.ott.operation.receive;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.AppPrefManager;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.NotificationManager;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.ReceiveOperation;
import vn.briveren.ott.core.protobuf.comm.CommMessage;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.model.messsage.MessageList;
import vn.briveren.ott.model.messsage.TextMessage;
import vn.briveren.ott.operation.message.MarkDeliveredOperation;
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.briveren.ott.pubsub.event.UpdateInfoGroupEvent;
import vn.briveren.ott.pubsub.event.UpdateMessageViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class ReceiveMessageOperation extends ReceiveOperation {

    public ReceiveMessageOperation(byte[] data) {
        super(data, CommMessage.ReceiveMessage.rECEIVEMESSAGE);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T execute() {
        if (!getReceive().hasExtension(CommMessage.ReceiveMessage.rECEIVEMESSAGE)) {
            AppLog.tagApp().d("ReceiveMessage had no extension");
            return null;
        }

        CommModel.Message model = getReceive().getExtension(CommMessage.ReceiveMessage.rECEIVEMESSAGE).getMessage();
        // All seven fields must be set, even for the delete and edit types. This early return is
        // the only one that also shows a system-error toast.
        if (!model.hasSmsout() || !model.hasChatId() || !model.hasSender() || !model.hasTime() || !model.hasType() || !model.hasState() || !model.hasData()) {
            AppLog.tagApp().detailError("ReceiveMessage error: miss some required");
            AppBusManager.getInstance().post(new ToastEvent(R.string.system_error));
            return null;
        }

        Message message;
        // 11: delete message
        if (model.getType() == 11) {
            AppLog.tagApp().detailDebug("ReceiveMessage: DELETE_MSG_VALUE");
            // refMsg identifies the message being deleted. The stored row is kept and only its
            // state is set to DELETED and saved again. If the referenced message is not stored
            // locally, nothing happens.
            if (!model.hasRefMsg()) {
                return null;
            }

            message = SqlDatabaseManager.getInstance().getMessage(ByteStringUtils.walaEncode(model.getRefMsg()));
            if (message != null) {
                message.setState(Message.State.DELETED);
                SqlDatabaseManager.getInstance().insertMessage(message);

                Chat chat1 = SqlDatabaseManager.getInstance().getChat(message.getChatId());
                // The message view is refreshed only when the message's chat exists and is the
                // active one. The chat list is not refreshed in this branch.
                if (chat1 != null && ChatManager.getInstance().isActiveChat(chat1.getId())) {
                    AppBusManager.getInstance().post(new UpdateMessageViewEvent(message.getId(), message));
                    AppLog.tagApp().e("UNREADMESSAGE: postUpdateMessageViewEvent: line 54");
                }
            }
            return null;
        }

        // 10: edit message
        if (model.getType() == 10) {
            AppLog.tagApp().detailDebug("ReceiveMessage: EDIT_MSG_VALUE");
            if (!model.hasRefMsg()) {
                return null;
            }

            // The stored original keeps its own id and chat. Only its state changes, plus its text
            // when it is a text message.
            Message tmpMessage = SqlDatabaseManager.getInstance().getMessage(ByteStringUtils.walaEncode(model.getRefMsg()));
            if (tmpMessage != null) {
                tmpMessage.setState(Message.State.EDITED);

                // The incoming edit is parsed into a temporary Message only so its TextMessage
                // data can be read. That temporary is never saved.
                Message newMessage = new Message(model.getMessageId());
                MessageList.copy(newMessage, model);

                // For non-text messages only the EDITED state is stored, and the new content is
                // not applied. For text, the new text is written into the original's TextMessage.
                if (tmpMessage.getType() == Message.Type.TEXT) {
                    TextMessage txtMessage = (TextMessage) newMessage.getData();
                    TextMessage txtMessage1 = (TextMessage) tmpMessage.getData();
                    txtMessage1.setText(txtMessage.getText());

                    tmpMessage.setData(txtMessage1);
                }

                SqlDatabaseManager.getInstance().insertMessage(tmpMessage);

                Chat chat1 = SqlDatabaseManager.getInstance().getChat(tmpMessage.getChatId());
                if (chat1 != null && ChatManager.getInstance().isActiveChat(chat1.getId())) {
                    AppLog.tagApp().e("UNREADMESSAGE: postUpdateMessageViewEvent: line 80");
                    AppBusManager.getInstance().post(new UpdateMessageViewEvent(tmpMessage.getId(), tmpMessage));
                }
            }
            return null;
        }


        // Every type other than 10 and 11 reaches this point and is handled as a newly arrived
        // message.
        message = new Message(model.getMessageId());
        MessageList.copy(message, model);

        AppLog.tagApp().detailDebug("ReceiveMessage: " + message.getType().name());
        AppLog.tagApp().detailDebug("ReceiveMessage: " + message.getState().name());
        AppLog.tagApp().detailDebug("ReceiveMessage: " + message.getStatus().name());
        AppLog.tagApp().detailDebug("ReceiveMessage: " + message.getSmsout().name());

        AppLog.tagApp().detailDebug("============================================");

        // insert message
        SqlDatabaseManager.getInstance().insertMessage(message);

        // The message is already saved at this point, so it stays stored even if its chat is
        // missing and the method returns here.
        Chat chat = SqlDatabaseManager.getInstance().getChat(message.getChatId());
        if (chat == null) {
            AppLog.tagApp().detailError("Chat null: " + model.hasChatId());
            return null;
        }

        // A message arriving already DELETED or EDITED replaces the chat's last message only when
        // it has the same id as the current last message. Any other state always becomes the last
        // message. For example, with last message M5, an incoming EDITED M3 leaves M5 in place.
        if (message.getState() == Message.State.DELETED) {
            if (chat.getLastMessage().getId().equals(message.getId())) {
                chat.setLastMessage(message);
            }

        } else if (message.getState() == Message.State.EDITED) {
            if (chat.getLastMessage().getId().equals(message.getId())) {
                chat.setLastMessage(message);
            }
        } else {
            chat.setLastMessage(message);
        }

        // The unread count grows by one only for messages from others that are still in MSG_SENT.
        if (message.getStatus() == Message.Status.MSG_SENT && !message.isMine()) {
            chat.setUnReadCount(chat.getUnReadCount() + 1);
        }

        // Group rename and avatar-change messages carry their value as TextMessage text. The
        // avatar URL is built as imageBaseUrl + "/" + text + "_thumb.png", so base X with text abc
        // gives X/abc_thumb.png.
        if (message.getType() == Message.Type.CHANGE_NAME_GROUP) {
            chat.setName(((TextMessage) message.getData()).getText());
        }

        if (message.getType() == Message.Type.CHANGE_AVATAR_GROUP) {
            chat.setAvatar(SessionManager.getInstance().getSession().getImageBaseUrl() + "/" + ((TextMessage) message.getData()).getText() + "_thumb.png");
        }

        // The chat is saved first, then the total unread count is recomputed, and then the chat
        // list is told about the change.
        SqlDatabaseManager.getInstance().insertChat(chat);
        ChatManager.getInstance().updateUnreadCount();
        AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), chat));

        // When this chat is open, ChatManager gets the updated chat, and both the message view and
        // the group info view are refreshed.
        if (ChatManager.getInstance().isActiveChat(chat.getId())) {
            ChatManager.getInstance().setChat(chat);
            AppLog.tagApp().e("UNREADMESSAGE: postUpdateMessageViewEvent: line 127");
            AppBusManager.getInstance().post(new UpdateMessageViewEvent(message.getId(), message));
            AppBusManager.getInstance().post(new UpdateInfoGroupEvent());
        }

        // mark delivered
        if (message.getStatus() == Message.Status.MSG_SENT && chat.getType() == Chat.Type.PEER) {
            // Only peer chats send a delivery receipt here, and only for messages still in
            // MSG_SENT. Group messages are not acknowledged by this operation.
            new MarkDeliveredOperation(message.getChatId(), message.getId()).fire();
        }

        // update notification
        if (!message.isMine()) {
            // Sound and vibration require an unmuted chat plus their own preference switches.
            if (!chat.isMuteChat()) {
                if (AppPrefManager.getInstance().isSoundOn()) {
                    NotificationManager.getInstance().playSound();
                }

                if (AppPrefManager.getInstance().isVibrate()) {
                    NotificationManager.getInstance().vibrate();
                }
            }

            // The system notification does not check mute. It is pushed only while the
            // "app_backgroud" preference is true.
            if (AppPrefManager.getInstance().getBoolean("app_backgroud")) {
                NotificationManager.getInstance().pushNotification(message);
            }
        }

        return null;
    }
}
