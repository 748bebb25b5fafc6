/*
 * Sends the normal and VoIP device tokens to the server over TCP. buildRequest needs both tokens;
 * if either is null it logs and returns null instead of request bytes. processReply hides progress
 * and posts one SnackBarEvent, with system_error when the reply lacks a type or the extension, and
 * -7505 both on success and for any nonzero type.
 */
package vn.briveren.ott.operation.profile;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommProfile;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.SnackBarEvent;

public class UpdateDeviceTokenOperation extends TCPOperation {
    private String token;
    private String tokenVoip;

    public UpdateDeviceTokenOperation(String token,String tokenVoip) {
        super(112, CommProfile.UpdateDeviceToken.iD);
        this.token = token;
        this.tokenVoip = tokenVoip;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build Request: UpdateDeviceToken");
        CommProfile.UpdateDeviceToken.Request.Builder builder =
                CommProfile.UpdateDeviceToken.Request.newBuilder();
        // Checked before either setter because generated protobuf setters throw on null; an empty
        // string still passes this check.
        if (token == null ||tokenVoip ==null) {
            AppLog.tagApp().detailError("null");
            return null;
        }
        builder.setTokenNormal(token);
        builder.setTokenVoip(tokenVoip);
        return builder.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        // Stays system_error only for a missing type or missing extension; both other branches set
        // -7505.
        int code = R.string.system_error;
        AppLog.tagApp().d("Process reply: UpdateDeviceToken");
        AppBusManager.getInstance().post(new HideProgressEvent());

        if (!reply.hasType()) {
            AppLog.tagApp().detailError("UpdateDeviceToken has not type");
        } else if (reply.getType() != 0) {
            AppLog.tagApp().detailError("UpdateDeviceToken type: " + reply.getType());
            code = -7505;
        } else if (!reply.hasExtension(CommProfile.UpdateDeviceToken.iD)) {
            AppLog.tagApp().e("UpdateDeviceToken has not Extension");
        } else {
            AppLog.tagApp().detailInfo("Process UpdateDeviceToken reply ok");
            code = -7505;
        }
        // Posted on every path, after progress has already been hidden.
        SnackBarEvent snackBarEvent = new SnackBarEvent(code);
        AppBusManager.getInstance().post(snackBarEvent);
    }
}
