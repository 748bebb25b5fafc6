/*
 * Invites one phone number by sending it as the single entry of a repeated tels field under
 * operation code 211. processReply checks the reply type and extension, then posts one snackbar
 * whose message depends on the outcome. It posts no other events and hides no progress indicator.
 */
package vn.briveren.ott.operation.contact;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommContact;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.SnackBarEvent;

public class InviteContactOperation extends TCPOperation {

    private String tel = null;

    public InviteContactOperation(String tel) {
        super(211, CommContact.InviteContact.iD);
        this.tel = tel;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().detailDebug("Build InviteContact Request");
        CommContact.InviteContact.Request.Builder builder = CommContact.InviteContact.Request.newBuilder();
        // Only null is rejected; an empty string is still sent.
        if (this.tel == null) {
            AppLog.tagApp().detailError("tel null");
            return null;
        }
        // addTels appends to a repeated field, so this request always holds exactly one number.
        builder.addTels(this.tel);
        return builder.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().detailDebug("Process InviteContact reply");
        if (!reply.hasType()) {
            AppLog.tagApp().detailError("InviteContact has not type");
            SnackBarEvent event = new SnackBarEvent(R.string.system_error);
            AppBusManager.getInstance().post(event);
            return;
        }
        switch (reply.getType()) {
            case 0:
                if (reply.hasExtension(CommContact.InviteContact.iD)) {
                    AppLog.tagApp().detailInfo("Process InviteContact reply ok");
                    SnackBarEvent event;
                    CommContact.InviteContact.Reply extenstion = reply.getExtension(CommContact.InviteContact.iD);
                    // With one number sent, a success count of 1 shows the invite success message.
                    // Any other count, including 0, gets the -7505 snackbar instead.
                    if(extenstion.getNumSuccess()==1) {
                        event = new SnackBarEvent(R.string.invite_success);
                    }else {
                        event = new SnackBarEvent(-7505);
                    }
                    AppBusManager.getInstance().post(event);
                } else {
                    AppLog.tagApp().detailError("InviteContact has not Extension");
                    SnackBarEvent event = new SnackBarEvent(R.string.system_error);
                    AppBusManager.getInstance().post(event);
                }
                break;

            // Type 1 shows the invalid-phone message. Other non-zero types share the -7505
            // snackbar with an unsuccessful invite.
            case 1:
                AppLog.tagApp().detailError("InviteContact type: " + reply.getType());
                SnackBarEvent event = new SnackBarEvent(R.string.tel_invalid_value);
                AppBusManager.getInstance().post(event);
                break;

            default:
                AppLog.tagApp().detailError("InviteContact type: " + reply.getType());
                event = new SnackBarEvent(-7505);
                AppBusManager.getInstance().post(event);
                break;
        }
    }

}
