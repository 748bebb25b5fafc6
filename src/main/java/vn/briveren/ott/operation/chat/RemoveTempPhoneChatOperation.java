/*
 * Asks the server to drop a chat's temporary number. On a good reply the number is cleared in the
 * stored chat, and in ChatManager's open chat when it is that chat. RemoveTempPhoneChatEvent tells
 * listeners whether removal worked, UpdateChatViewEvent redraws chat views, and a toast follows
 * every reply.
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
import vn.briveren.ott.pubsub.event.RemoveTempPhoneChatEvent;
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;
import vn.jalvaro.core.move.utilities.StringUtils;

/**
 * Stops a chat from using a leased temporary number; the counterpart of SettingTempPhoneChat.
 */
public class RemoveTempPhoneChatOperation extends TCPOperation {
    private String chatID;

    public RemoveTempPhoneChatOperation(String chatID) {
        super(156, CommChat.RemoveTempPhoneChat.iD);
        this.chatID = chatID;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build Request RemoveTempPhoneChat");
        // With an empty chat id, null is returned instead of a request body.
        if (StringUtils.isEmpty(this.chatID)) {
            return null;
        }
        CommChat.RemoveTempPhoneChat.Request.Builder request = CommChat.RemoveTempPhoneChat.Request.newBuilder();
        request.setChatId(ByteStringUtils.walaDecodeToByteString(this.chatID));
        return request.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        // Hidden first, so every reply ends the progress indicator.
        AppBusManager.getInstance().post(new HideProgressEvent());
        int message = R.string.system_error;
        // A reply without a type posts no RemoveTempPhoneChatEvent, only the system error toast.
        if (!reply.hasType()) {
            AppLog.tagApp().d("RemoveTempPhoneChat has not type");
        } else if (reply.getType() != 0) {
            AppLog.tagApp().d("RemoveTempPhoneChat type: " + reply.getType());
            message = replyGeneralErrorType(reply.getType());
            // Listeners learn of failure here and on the two paths below.
            AppBusManager.getInstance().post(new RemoveTempPhoneChatEvent(false));
        } else if (!reply.hasExtension(CommChat.RemoveTempPhoneChat.iD)) {
            AppLog.tagApp().d("RemoveTempPhoneChat has not Extension");
            AppBusManager.getInstance().post(new RemoveTempPhoneChatEvent(false));
        } else {
            AppLog.tagApp().detailInfo("Process Reply: RemoveTempPhoneChat");
            CommChat.RemoveTempPhoneChat.Reply response = reply.getExtension(CommChat.RemoveTempPhoneChat.iD);
            Chat chat = SqlDatabaseManager.getInstance().getChat(ByteStringUtils.walaEncode(response.getChatId()));
            // A chat missing from the database counts as failure, and the toast keeps
            // system_error.
            if (chat == null) {
                AppBusManager.getInstance().post(new RemoveTempPhoneChatEvent(false));
            } else {
                // Cleared to an empty string rather than null.
                chat.setTempPhone("");
                SqlDatabaseManager.getInstance().insertChat(chat);
                // ChatManager's chat is cleared on its own, only when ChatManager is active and on
                // this chat.
                if (ChatManager.getInstance().active() && ChatManager.getInstance().isActiveChat(chat.getId())) {
                    ChatManager.getInstance().getChat().setTempPhone("");
                }
                // The success event goes out before the view update.
                AppBusManager.getInstance().post(new RemoveTempPhoneChatEvent(true));
                AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), chat));
                message = -7505;
            }
        }
        AppBusManager.getInstance().post(new ToastEvent(message));
    }
}
