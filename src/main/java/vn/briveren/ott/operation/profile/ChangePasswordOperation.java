/*
 * Changes the account password over TCP as operation 105. The request sends the current password,
 * the new one and a flag saying whether other sessions should be signed out. processReply hides
 * the progress indicator, picks a message for the outcome and always ends with one toast. On
 * success it also posts ChangePasswordEvent for listeners.
 */
package vn.briveren.ott.operation.profile;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommProfile;
import vn.briveren.ott.pubsub.event.ChangePasswordEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;

public class ChangePasswordOperation extends TCPOperation {
    private String oldPassword;
    private String newPassword;
    /**
     * Sent as kickOthers; this is the flag that decides whether other sessions are signed out.
     */
    private boolean kickOut;

    public ChangePasswordOperation(String oldPassword, String newPassword, boolean kickOut) {
        super(105, CommProfile.ChangePassword.iD);

        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.kickOut = kickOut;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build Request: ChangePassword");
        CommProfile.ChangePassword.Request.Builder builder = CommProfile.ChangePassword.Request.newBuilder();
        builder.setCurrent(oldPassword);
        builder.setPassword(newPassword);
        builder.setKickOthers(kickOut);
        return builder.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().d("Process reply: ChangePassword");

        AppBusManager.instance().post(new HideProgressEvent());
        // Every branch below assigns its own value, so this initial value is always overwritten
        // before the toast.
        int stringID = R.string.password_invalid_value;
        //[S] check has type
        if (!reply.hasType()) {
            AppLog.tagApp().detailError("ChangePassword has not type");
            stringID = R.string.system_error;
        } else {
            //[S] check type ok
            if (reply.getType() != 0) {
                AppLog.tagApp().detailError("ChangePassword type: " + reply.getType());
                // Types 1 and 2 both show the rejected-password message. Any other nonzero type,
                // for example 3, is shown as a system error.
                switch (reply.getType()) {
                    case 1:
                    case 2:
                        stringID = R.string.password_invalid_value;
                        break;

                    default:
                        stringID = R.string.system_error;
                        break;
                }
            } else {
                if (!reply.hasExtension(CommProfile.ChangePassword.iD)) {
                    AppLog.tagApp().detailError("ChangePassword has not Extension");
                    stringID = R.string.system_error;
                } else {
                    //[S] change success
                    AppBusManager.instance().post(new ChangePasswordEvent());

                    // Success is signalled twice: ChangePasswordEvent above for listeners, and
                    // -7505 in the toast below.
                    stringID = -7505;
                }
            }
        }
        ToastEvent toastEvent = new ToastEvent(stringID);
        AppBusManager.instance().post(toastEvent);
    }
}
