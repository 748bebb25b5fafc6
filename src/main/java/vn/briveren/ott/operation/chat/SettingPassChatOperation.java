/*
 * Sends a chat-password setting to the server over TCP and applies the server's answer to the
 * locally stored profile. The constructor stores the type and password, and buildRequest packs
 * both into the SettingPassChat protobuf request. processReply checks the reply, changes the
 * profile through SessionManager and saves it. It then posts bus events that hide the progress
 * indicator, refresh listeners and show a toast.
 */
package vn.briveren.ott.operation.chat;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommChat;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.pubsub.event.SettingPasswordEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;

/**
 * Settings pass chat user
 *
 **/

public class SettingPassChatOperation extends TCPOperation {

    /**
     * Chooses what the reply handler does with the password: 0 and 1 store it on the profile, 2
     * clears it to an empty string, and any other value leaves the profile unchanged.
     */
    private int type;
    private String pass;


    /**
     * The two super arguments are the operation code and the protobuf extension id that
     * processReply later checks the reply for.
     */
    public SettingPassChatOperation(int type, String pass) {
        super(149, CommChat.SettingPassChat.iD);
        this.type = type;
        this.pass = pass;

    }


    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build Request SettingPassChat");
        CommChat.SettingPassChat.Request.Builder request = CommChat.SettingPassChat.Request.newBuilder();
        request.setType(this.type);
        request.setPass(this.pass);
        return request.build().toByteArray();
    }


    @Override
    public void processReply(CommModel.Reply reply) {
        // Posted before any check so the progress indicator is hidden on every path, failures
        // included.
        AppBusManager.getInstance().post(new HideProgressEvent());
        // Stays system_error unless a branch below replaces it, so a reply with no type or no
        // extension keeps this message.
        int message = R.string.system_error;
        //kiem tra type
        if (!reply.hasType()) {
            AppLog.tagApp().d("SettingPassChat has not type");
        } else if (reply.getType() != 0) {
            AppLog.tagApp().d("SettingPassChat type: " + reply.getType());
            message = -7505;
        } else if (!reply.hasExtension(CommChat.SettingPassChat.iD)) {
            AppLog.tagApp().d("SettingPassChat has not Extension");
        } else {
            AppLog.tagApp().detailInfo("Process Reply SettingPassChat");
            // Acts on the type this operation sent, not on anything read from the reply; the reply
            // extension is only checked for presence.
            switch (type) {
                case 0:
                    SessionManager.getInstance().getProfile().setPassChat(pass);
                    break;
                case 1:
                    SessionManager.getInstance().getProfile().setPassChat(pass);
                    break;
                case 2:
                    SessionManager.getInstance().getProfile().setPassChat("");
                    break;
                default:
                    break;
            }
            // Persists the profile change so it is kept beyond the in-memory session.
            SessionManager.getInstance().saveToDb();
            //cập nhập view
            AppBusManager.getInstance().post(new SettingPasswordEvent(this.pass, this.type));
            message = -7505;
        }
        ToastEvent event = new ToastEvent(message);
        AppBusManager.getInstance().post(event);
    }

}
