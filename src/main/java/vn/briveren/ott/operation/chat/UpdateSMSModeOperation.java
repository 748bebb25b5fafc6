/*
 * Turns automatic SMS mode on or off for a chat and stores the server-confirmed setting locally.
 * buildRequest sends the chat id and the flag. processReply validates the UpdateSMSMode reply,
 * loads the chat named in the reply, writes the auto mode and saves it. It swaps the chat into
 * ChatManager when it is the active one and posts view events. The result message is shown through
 * a SnackBarEvent rather than a toast.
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
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.briveren.ott.pubsub.event.UpdateSmsModeEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.SnackBarEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

/**
 * Set SMS action for chat number phone
 *
 */
public class UpdateSMSModeOperation extends TCPOperation {
    private String chatID;
    /**
     * The auto-mode value sent to the server; the value stored locally is the one read back from
     * the reply.
     */
    private boolean isMode;

    public UpdateSMSModeOperation(String chatID, boolean isMode) {
        super(147, CommChat.UpdateSMSMode.iD);
        this.chatID = chatID;
        this.isMode = isMode;

    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build Request: UpdateSMSMode");
        CommChat.UpdateSMSMode.Request.Builder request = CommChat.UpdateSMSMode.Request.newBuilder();
        request.setChatId(ByteStringUtils.walaDecodeToByteString(chatID));
        request.setAutoMode(this.isMode);
        return request.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().d("Process Reply: UpdateSMSMode");
        // Posted before any check so progress is hidden on every path.
        AppBusManager.getInstance().post(new HideProgressEvent());
        int message = R.string.system_error;
        //kiem tra type
        if (!reply.hasType())
            AppLog.tagApp().d("UpdateSMSMode has not type");
        else if (reply.getType() != 0) {
            AppLog.tagApp().d("UpdateSMSMode type: " + reply.getType());
            message = -7505;
        } else if (!reply.hasExtension(CommChat.UpdateSMSMode.iD))
            AppLog.tagApp().d("UpdateSMSMode has not Extension");
        else {
            CommChat.UpdateSMSMode.Reply response = reply.getExtension(CommChat.UpdateSMSMode.iD);
            //Kiểm tra required
            if (!response.hasChatId() || !response.hasAutoMode()) {
                AppLog.tagApp().d("UpdateSMSMode invalid required");
            } else {
                //Lưu vào db
                Chat chat = SqlDatabaseManager.getInstance().getChat(ByteStringUtils.walaEncode(response.getChatId()));
                // When the chat is not in the database, nothing is saved or posted, but the
                // message below still changes.
                if (chat != null) {
                    chat.setAutoMode(response.getAutoMode());
                    SqlDatabaseManager.getInstance().insertChat(chat);
                    //Cập nhật view
                    if (ChatManager.getInstance().isActiveChat(chat.getId())) {
                        ChatManager.getInstance().setChat(chat);
                    }
                    AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), chat));
                    // Carries the auto mode from the reply, not the isMode field sent in the
                    // request.
                    AppBusManager.getInstance().post(new UpdateSmsModeEvent(response.getAutoMode()));
                }
                message = -7505;
            }
        }
        // Posted on every path, with whichever message the branches above left.
        SnackBarEvent event = new SnackBarEvent(message);
        AppBusManager.getInstance().post(event);
    }

}
