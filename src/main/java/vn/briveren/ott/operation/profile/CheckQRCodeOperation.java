/*
 * Sends a QR token to the server through the TCP operation base and reports the result.
 * processReply hides progress first. On a successful reply it posts a CheckQrCodeEvent with the
 * device name, IP address, platform name and platform version from the reply extension. Every
 * reply ends with a snackbar whose message depends on the reply type.
 */
package vn.briveren.ott.operation.profile;

import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommProfile;
import vn.briveren.ott.pubsub.event.CheckQrCodeEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.SnackBarEvent;

public class CheckQRCodeOperation extends TCPOperation {

    private String qrToken;

    public CheckQRCodeOperation(String qrToken) {
        // The extension id given to the base class is also the key processReply uses to read the
        // CheckQRcode reply.
        super(121, CommProfile.CheckQRcode.iD);
        this.qrToken = qrToken;
    }

    @Override
    public byte[] buildRequest() {
        CommProfile.CheckQRcode.Request.Builder requestData = CommProfile.CheckQRcode.Request.newBuilder();
        requestData.setQrToken(qrToken);
        return requestData.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppBusManager.instance().post(new HideProgressEvent());
        // This stays system_error when the reply has no type, when type 0 has no extension, or
        // when the type is nonzero but not 1, 2 or 3.
        int messageId = R.string.system_error;

        if (reply.hasType()) {
            if (reply.getType() != 0) {
                switch (reply.getType()) {
                    case 1:
                        messageId = R.string.str_qr_code_not_match;
                        break;
                    case 2:
                        messageId = R.string.str_qr_code_timeout;
                        break;
                    case 3:
                        messageId = R.string.str_qr_code_invalid;
                        break;
                }
            } else if (reply.hasExtension(CommProfile.CheckQRcode.iD)) {
                CommProfile.CheckQRcode.Reply replyData = reply.getExtension(CommProfile.CheckQRcode.iD);
                // The event is posted before the snackbar, so subscribers receive the device
                // details first.
                AppBusManager.instance().post(new CheckQrCodeEvent(
                        replyData.getDeviceName(),
                        replyData.getIpAddress(),
                        replyData.getPlatformName(),
                        replyData.getPlatformVersion()
                ));
                // A successful check uses -7505 rather than a string resource for its snackbar.
                messageId = -7505;
            }
        }

        SnackBarEvent snackBarEvent = new SnackBarEvent(messageId);
        AppBusManager.getInstance().post(snackBarEvent);
    }

}
