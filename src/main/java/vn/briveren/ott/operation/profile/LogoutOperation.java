/*
 * Ends the current session. buildRequest sends an empty Logout request. A type 0 reply that
 * carries the extension switches SessionManager to the Expired state. Every reply posts a
 * snackbar. timeOut posts a logout_error dialog instead, and it leaves the session state
 * unchanged.
 */
package vn.briveren.ott.operation.profile;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommProfile;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.DialogEvent;
import vn.jalvaro.core.move.model.event.SnackBarEvent;

public class LogoutOperation extends TCPOperation {
    public LogoutOperation() {
        super(104, CommProfile.Logout.iD);
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build Logout Request");
        CommProfile.Logout.Request.Builder logoutRequest = CommProfile.Logout.Request.newBuilder();
        return logoutRequest.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        // This stays system_error when the reply has no type or when type 0 lacks the extension.
        int messageId = R.string.system_error;

        if (!reply.hasType()) {
            AppLog.tagApp().detailError("Logout has not type");
        } else if (reply.getType() == 0) {
            if (!reply.hasExtension(CommProfile.Logout.iD)) {
                AppLog.tagApp().e("Logout has not Extension");
            } else {
                AppLog.tagApp().d("Process Logout reply");
                // The session is marked Expired only here. A missing extension or an error type
                // leaves the state as it was.
                SessionManager.getInstance().setState(SessionManager.State.Expired);
                messageId = -7505;
            }
        } else {
            AppLog.tagApp().detailError("Logout type: " + reply.getType());
            // Unlike the other operations in this package, nonzero types are mapped by
            // replyGeneralErrorType, which is inherited rather than handled by a local switch.
            messageId = replyGeneralErrorType(reply.getType());
        }

        //Snackbar Event
        SnackBarEvent snackBarEvent = new SnackBarEvent(messageId);
        AppBusManager.getInstance().post(snackBarEvent);
    }

    @Override
    public void timeOut() {
        AppLog.tagApp().detailError("TIME OUT LOGOUT");
        // A timeout shows a dialog rather than a snackbar, and it does not change the session
        // state.
        DialogEvent dialogEvent = new DialogEvent(R.string.logout_error);
        AppBusManager.getInstance().post(dialogEvent);
    }
}
