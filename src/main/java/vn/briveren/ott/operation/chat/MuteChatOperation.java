/*
 * Sends a chat's mute choice to the server and applies the server's answer to the open chat only.
 * A snack bar then reports the outcome. The progress indicator is hidden first, so it goes away on
 * every reply.
 */
package vn.briveren.ott.operation.chat;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommChat;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.pubsub.event.UpdateMuteStateEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.SnackBarEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

/**
 * Sets a chat's notification flag (Chat.isMuteChat) on the server. The flag has no database
 * column, so only the open chat takes the new value.
 */
public class MuteChatOperation extends TCPOperation {
    private String chatID;
    private boolean mute;

    public MuteChatOperation(String chatID, boolean mute) {
        super(153, CommChat.MuteChat.iD);
        this.chatID = chatID;
        this.mute = mute;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build Request: MuteChat");
        CommChat.MuteChat.Request.Builder request = CommChat.MuteChat.Request.newBuilder();
        request.setChatId(ByteStringUtils.walaDecodeToByteString(chatID));
        // This is the requested value; the local state later takes the value echoed in the reply,
        // not this field.
        request.setMute(this.mute);
        return request.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().d("Process Reply: MuteChat");
        // Posted before any check, so progress is hidden even for error replies.
        AppBusManager.getInstance().post(new HideProgressEvent());
        int message = R.string.system_error;
        if (!reply.hasType()) {
            AppLog.tagApp().d("MuteChat has not type");
        } else if (reply.getType() != 0) {
            AppLog.tagApp().d("MuteChat type: " + reply.getType());
            message = replyGeneralErrorType(reply.getType());
        } else if (!reply.hasExtension(CommChat.MuteChat.iD)) {
            AppLog.tagApp().d("MuteChat has not Extension");
        } else {
            CommChat.MuteChat.Reply response = reply.getExtension(CommChat.MuteChat.iD);
            // Both chat id and mute must be present; otherwise the system error stays.
            if (!response.hasChatId() || !response.hasMute()) {
                AppLog.tagApp().d("MuteChat invalid required");
            } else {
                // ChatManager must be active and showing this chat. For any other chat nothing
                // changes locally, yet the success value -7505 is still posted.
                if (ChatManager.getInstance().active()
                        && ChatManager.getInstance().isActiveChat(ByteStringUtils.walaEncode(response.getChatId()))) {
                    ChatManager.getInstance().getChat().setMuteChat(response.getMute());
                    // Tells listeners the new mute value.
                    AppBusManager.getInstance().post(new UpdateMuteStateEvent(response.getMute()));
                }
                message = -7505;
            }
        }
        // A snack bar, not a toast, is posted for every outcome.
        AppBusManager.getInstance().post(new SnackBarEvent(message));
    }
}
