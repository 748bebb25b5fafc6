/*
 * Sends a chat's private flag to the server. On a good reply the echoed flag is written to the
 * stored chat, to ChatManager's open chat when it is the same one, and to chat views. When
 * multiRequest is false, the caller also gets a hidden progress indicator, a PrivateChatEvent and
 * a snack bar.
 */
package vn.briveren.ott.operation.chat;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommChat;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.pubsub.event.PrivateChatEvent;
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.SnackBarEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

/**
 * Turns a chat's private (password protected) flag on or off. A multi-request operation is one of
 * several fired together: it only stores the result and posts no progress, snack bar or
 * PrivateChatEvent.
 */
public class PrivateChatOperation extends TCPOperation {
    private String chatID;
    private boolean isPrivate;
    /**
     * Defaults to false; setMultiRequest must run before the reply is processed to hold back the
     * UI events.
     */
    private boolean multiRequest = false;

    public PrivateChatOperation(String chatID, boolean isPrivate) {
        super(150, CommChat.PrivateChat.iD);
        this.chatID = chatID;
        this.isPrivate = isPrivate;
    }

    public void setMultiRequest(boolean multiRequest) {
        this.multiRequest = multiRequest;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build Request: PrivateChat");
        CommChat.PrivateChat.Request.Builder request = CommChat.PrivateChat.Request.newBuilder();
        request.setChatId(ByteStringUtils.walaDecodeToByteString(chatID));
        request.setIsPrivate(this.isPrivate);
        return request.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().d("Process Reply: PrivateChat");
        // Hidden before any check, so a failed reply also ends the progress.
        if (!multiRequest) {
            AppBusManager.getInstance().post(new HideProgressEvent());
        }
        int message = R.string.system_error;
        if (!reply.hasType()) {
            AppLog.tagApp().d("PrivateChat has not type");
        } else if (reply.getType() != 0) {
            AppLog.tagApp().d("PrivateChat type: " + reply.getType());
            message = replyGeneralErrorType(reply.getType());
        } else if (!reply.hasExtension(CommChat.PrivateChat.iD)) {
            AppLog.tagApp().d("PrivateChat has not Extension");
        } else {
            CommChat.PrivateChat.Reply response = reply.getExtension(CommChat.PrivateChat.iD);
            // A reply lacking the chat id or the flag keeps system_error.
            if (!response.hasChatId() || !response.hasIsPrivate()) {
                AppLog.tagApp().d("PrivateChat invalid required");
            } else {
                // The stored row is found by the reply's chat id; a missing row skips only the
                // storing and the view update.
                Chat chat = SqlDatabaseManager.getInstance().getChat(ByteStringUtils.walaEncode(response.getChatId()));
                if (chat != null) {
                    chat.setPrivateChat(response.getIsPrivate());
                    SqlDatabaseManager.getInstance().insertChat(chat);
                    // ChatManager's chat is set apart from the row just stored, and only when
                    // ChatManager is active and on this chat.
                    if (ChatManager.getInstance().active() && ChatManager.getInstance().isActiveChat(chat.getId())) {
                        ChatManager.getInstance().getChat().setPrivateChat(response.getIsPrivate());
                    }
                    // Posted in multi-request mode too, so chat views stay current while UI
                    // feedback is held back.
                    AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), chat));
                }
                if (!multiRequest) {
                    // Posted even when no stored chat matched.
                    AppBusManager.getInstance().post(new PrivateChatEvent(response.getIsPrivate()));
                }
                message = -7505;
            }
        }
        if (!multiRequest) {
            // Single requests end with a snack bar for every outcome; multi-request ones post
            // nothing here.
            AppBusManager.getInstance().post(new SnackBarEvent(message));
        }
    }
}
