/*
 * Requests deletion of the current account, sending the password and OTP in a DeleteAccount
 * request built from the CommContact schema. The reply handler hides progress straight away. It
 * posts a DeleteAccountEvent only when the reply is type 0 and carries the extension. Every reply
 * then ends with one snackbar, chosen from the reply type.
 */
package vn.briveren.ott.operation.profile;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommContact;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.pubsub.event.DeleteAccountEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.SnackBarEvent;

public class DeleteAccountOperation extends TCPOperation {
    private String password;
    private String otp;

    public DeleteAccountOperation(String password, String otp) {
        // The extension id comes from CommContact, and processReply uses the same id to check the
        // reply.
        super(214, CommContact.DeleteAccount.iD);

        this.password = password;
        this.otp = otp;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build Request: DeleteAccount");
        CommContact.DeleteAccount.Request.Builder request = CommContact.DeleteAccount.Request.newBuilder();
        // The values are copied as given. A null password or OTP would make the generated protobuf
        // setter throw while the request is being built.
        request.setPassword(password);
        request.setOtp(otp);
        return request.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().d("Process reply: DeleteAccount");

        //Hide Progress
        HideProgressEvent hideProgressEvent = new HideProgressEvent();
        AppBusManager.getInstance().post(hideProgressEvent);

        int messageId = R.string.system_error;

        // A missing type, or type 0 without the extension, keeps the system_error message.
        if (!reply.hasType()) {
            AppLog.tagApp().detailError("DeleteAccount has not type");
        } else if (reply.getType() == 0) {

            if (!reply.hasExtension(CommContact.DeleteAccount.iD)) {
                AppLog.tagApp().e("DeleteConversationOperation has not Extension");
            } else {
                AppLog.tagApp().detailInfo("Process DeleteConversationOperation reply ok");
                // The deletion event is posted before the snackbar and only on this path.
                AppBusManager.getInstance().post(new DeleteAccountEvent());
                messageId = -7505;
            }
        } else {
            AppLog.tagApp().detailError("DeleteAccount type: " + reply.getType());
            // Type 1 means the password is wrong, type 2 means the OTP did not match, and type 3
            // means the OTP expired. Any other nonzero type shows system_error.
            switch (reply.getType()) {
                case 1:
                    messageId = R.string.private_chat_password_wrong;
                    break;
                case 2:
                    messageId = R.string.otp_not_match_value;
                    break;
                case 3:
                    messageId = R.string.otp_expired_value;
                    break;
            }
        }


        //Snackbar Event
        SnackBarEvent snackBarEvent = new SnackBarEvent(messageId);
        AppBusManager.getInstance().post(snackBarEvent);
    }
}
