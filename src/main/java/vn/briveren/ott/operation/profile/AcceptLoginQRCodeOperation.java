/*
 * Sends the QR login token given to the constructor as TCP operation 122. It tells the user the
 * outcome with a single snack bar event posted on the app bus.
 */
package vn.briveren.ott.operation.profile;

import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommProfile;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.SnackBarEvent;

public class AcceptLoginQRCodeOperation extends TCPOperation {
    private String qrToken;

    public AcceptLoginQRCodeOperation(String qrToken) {
        super(122,
                CommProfile.AcceptLoginQRcode.iD);
        this.qrToken = qrToken;
    }

    @Override
    public byte[] buildRequest() {
        CommProfile.AcceptLoginQRcode.Request.Builder request = CommProfile.AcceptLoginQRcode.Request.newBuilder();
        request.setQrToken(qrToken);
        return request.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        // This stays the system error string unless the reply has type 0 and carries the
        // AcceptLoginQRcode extension. A missing type and every nonzero type end with the same
        // message, so the user cannot tell them apart.
        int stringID = R.string.system_error;
        if (reply.hasType()
                && reply.getType() == 0
                && reply.hasExtension(CommProfile.AcceptLoginQRcode.iD)) {
            CommProfile.AcceptLoginQRcode.Reply response = reply.getExtension(CommProfile.AcceptLoginQRcode.iD);
            stringID = R.string.str_login_success;
        }
        SnackBarEvent event = new SnackBarEvent(stringID);
        AppBusManager.getInstance().post(event);
    }
}
