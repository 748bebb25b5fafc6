/*
 * Applies a group avatar change pushed by the server. The chat is looked up by its encoded id, its
 * avatar is set to a thumbnail URL built from the session's image base URL, and the chat is saved
 * back to the database. Chat views are told through UpdateChatViewEvent. When the chat is the one
 * open in ChatManager, its in-memory copy is replaced and UpdateInfoGroupEvent is posted as well.
 */
package vn.briveren.ott.operation.receive;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.ReceiveOperation;
import vn.briveren.ott.core.protobuf.comm.CommChat;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.briveren.ott.pubsub.event.UpdateInfoGroupEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class ReceiveChangeGroupAvatarOperation extends ReceiveOperation {

    public ReceiveChangeGroupAvatarOperation(byte[] receiveCommMess) {
        super(receiveCommMess, CommChat.ReceiveChangeGroupAvatar.rECEIVECHANGEGROUPAVTAR);
    }

    @Override
    public <T> T execute() {
        AppLog.tagApp().detailInfo("ReceiveChangeGroupAvatar");
        if (!getReceive().hasExtension(CommChat.ReceiveChangeGroupAvatar.rECEIVECHANGEGROUPAVTAR)) {
            AppLog.tagApp().detailError("CommChat.ReceiveChangeGroupAvatar had no ReceiveChangeGroupAvatar");
        } else {
            CommChat.ReceiveChangeGroupAvatar receiveChangeGroupAvatar = getReceive().getExtension(
                    CommChat.ReceiveChangeGroupAvatar.rECEIVECHANGEGROUPAVTAR);

            // Both the chat id and the avatar name must be present; otherwise the message is
            // logged and dropped.
            if (!receiveChangeGroupAvatar.hasChatId() || !receiveChangeGroupAvatar.hasAvatar()) {
                AppLog.tagApp().detailError("CommChat.ReceiveChangeGroupAvatar null value");
                return null;
            } else {
                Chat chat = SqlDatabaseManager.getInstance().getChat(
                        ByteStringUtils.walaEncode(receiveChangeGroupAvatar.getChatId()));
                if (chat != null) {
                    // The URL is the base URL, a slash, the avatar name and "_thumb.png"; for base
                    // B and avatar "g7" the stored value is "B/g7_thumb.png".
                    chat.setAvatar(SessionManager.getInstance().getSession().getImageBaseUrl() + "/" +
                            receiveChangeGroupAvatar.getAvatar() + "_thumb.png");
                    SqlDatabaseManager.getInstance().insertChat(chat);
                    AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), chat));
                    // setChat runs before UpdateInfoGroupEvent is posted, so the active chat
                    // already holds the new avatar when the event is handled.
                    if(ChatManager.getInstance().isActiveChat(chat.getId())) {
                        ChatManager.getInstance().setChat(chat);
                        AppBusManager.getInstance().post(new UpdateInfoGroupEvent());
                    }
                }
            }
        }
        return null;
    }
}
