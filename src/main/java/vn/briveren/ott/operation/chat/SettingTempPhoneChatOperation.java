/*
 * Asks the server to set a temporary phone number on a chat, then mirrors the server-confirmed
 * value into the local database and the open chat. buildRequest refuses to build when the chat id
 * or phone is empty. processReply checks the reply type, extension and required fields, loads the
 * chat named in the reply, sets its temp phone and saves it. It also updates ChatManager's copy
 * when that chat is the active one. SettingTempPhoneChatEvent reports success or failure to
 * listeners, and a toast is posted at the end of every path.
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
import vn.briveren.ott.pubsub.event.SettingTempPhoneChatEvent;
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;
import vn.jalvaro.core.move.utilities.StringUtils;

public class SettingTempPhoneChatOperation extends TCPOperation {
    private String chatID;
    private String tempPhone;

    public SettingTempPhoneChatOperation(String chatID, String tempPhone) {
        super(151, CommChat.SettingTempPhoneChat.iD);
        this.chatID = chatID;
        this.tempPhone = tempPhone;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build Request SettingTempPhoneChat");
        CommChat.SettingTempPhoneChat.Request.Builder request = CommChat.SettingTempPhoneChat.Request.newBuilder();
        // Checked before any field is set, so no request body is built and null is returned when
        // either value is empty.
        if (StringUtils.isEmpty(this.chatID) || StringUtils.isEmpty(this.tempPhone)) {
            return null;
        }
        // The chat id string becomes a ByteString through walaDecodeToByteString; the reply's id
        // goes back through walaEncode for the database lookup.
        request.setChatId(ByteStringUtils.walaDecodeToByteString(this.chatID));
        request.setTempPhone(this.tempPhone);
        return request.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        // Posted first so progress is hidden on every path.
        AppBusManager.getInstance().post(new HideProgressEvent());
        int message = R.string.system_error;
        //kiem tra type
        if (!reply.hasType()) {
            AppLog.tagApp().d("SettingTempPhoneChat has not chatID");
        } else if (reply.getType() != 0) {
            AppLog.tagApp().d("SettingTempPhoneChat chatID: " + reply.getType());
            message = -7505;
        } else if (!reply.hasExtension(CommChat.SettingTempPhoneChat.iD)) {
            AppLog.tagApp().d("SettingTempPhoneChat has not Extension");
            // A missing extension reports failure to listeners; the no-type and nonzero-type
            // branches post no SettingTempPhoneChatEvent at all.
            AppBusManager.getInstance().post(new SettingTempPhoneChatEvent(false));
        } else {
            AppLog.tagApp().detailInfo("Process Reply: SettingTempPhoneChat");
            CommChat.SettingTempPhoneChat.Reply response = reply.getExtension(CommChat.SettingTempPhoneChat.iD);
            // Both fields must be present because the chat lookup and the new phone value are both
            // read from them.
            if (!response.hasChatId() || !response.hasTempPhone()) {
                AppLog.tagApp().d("SettingTempPhoneChat invalid required");
                AppBusManager.getInstance().post(new SettingTempPhoneChatEvent(false));
            } else {
                //Lưu vào db
                Chat chat = SqlDatabaseManager.getInstance().getChat(ByteStringUtils.walaEncode(response.getChatId()));
                if (chat == null) {
                    AppLog.tagApp().d("SettingTempPhoneChat chat not found in db");
                } else {
                    chat.setTempPhone(response.getTempPhone());
                    SqlDatabaseManager.getInstance().insertChat(chat);
                    // Only when this chat is open is the in-memory copy updated and a success
                    // event posted; for any other chat, listeners get only UpdateChatViewEvent.
                    if (ChatManager.getInstance().active() && ChatManager.getInstance().isActiveChat(chat.getId())) {
                        ChatManager.getInstance().getChat().setTempPhone(response.getTempPhone());
                        AppBusManager.getInstance().post(new SettingTempPhoneChatEvent(true));
                    }
                    AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), chat));
                }
                // Set even when the chat was not found in the database.
                message = -7505;
            }
        }
        ToastEvent event = new ToastEvent(message);
        AppBusManager.getInstance().post(event);
    }
}
