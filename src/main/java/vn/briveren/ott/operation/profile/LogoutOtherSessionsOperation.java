/*
 * Sends an empty LogoutOtherSessions request. When the reply is type 0 and carries its extension,
 * it posts a LogoutOtherSessionsEvent. Progress is hidden as soon as any reply arrives, and a
 * toast with the resulting message is posted at the end.
 */
package vn.briveren.ott.operation.profile;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommProfile;
import vn.briveren.ott.pubsub.event.LogoutOtherSessionsEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;

public class LogoutOtherSessionsOperation extends TCPOperation {
    public LogoutOtherSessionsOperation() {
        super(118, CommProfile.LogoutOtherSessions.iD);
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build Request: LogoutOtherSessions");
        CommProfile.LogoutOtherSessions.Request.Builder request = CommProfile.LogoutOtherSessions.Request.newBuilder();
        return request.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().d("Process reply: LogoutOtherSessions");

        // Hiding progress before the checks means the indicator goes away even for replies without
        // a type or extension.
        AppBusManager.instance().post(new HideProgressEvent());
        int messageId = R.string.system_error;

        if (!reply.hasType()) {
            AppLog.tagApp().detailError("LogoutOtherSessions has not type");
        } else if (reply.getType() == 0) {

            if (!reply.hasExtension(CommProfile.LogoutOtherSessions.iD)) {
                AppLog.tagApp().detailError("LogoutOtherSessions has not Extension");
            } else {
                // The event carries no data, so subscribers only learn that the request succeeded.
                AppBusManager.instance().post(new LogoutOtherSessionsEvent());

                messageId = -7505;
            }

        } else {
            // Nonzero types are only logged, so they keep the system_error message.
            AppLog.tagApp().detailError("LogoutOtherSessions type: " + reply.getType());
        }

        ToastEvent toastEvent = new ToastEvent(messageId);
        AppBusManager.instance().post(toastEvent);
    }
}
