/*
 * Sends a logout request for one session over the TCP operation base and turns the reply into app
 * bus events. The constructor stores the session id that buildRequest serialises. processReply
 * always hides progress first, then checks reply type and extension in that order, posting
 * LogoutSessionEvent only when both pass, and ends with one ToastEvent: system_error on any
 * failure, -7505 on success.
 */
package vn.briveren.ott.operation.profile;

import com.google.protobuf.ByteString;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommProfile;
import vn.briveren.ott.pubsub.event.LogoutSessionEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;

public class LogoutSessionOperation extends TCPOperation {
	private ByteString sessionId;

	public LogoutSessionOperation(ByteString sessionId) {
		super(119, CommProfile.LogoutSession.iD);
		this.sessionId = sessionId;
	}

	@Override
	public byte[] buildRequest() {
		AppLog.tagApp().d("Build Request: LogoutSession");
		CommProfile.LogoutSession.Request.Builder builder =
				CommProfile.LogoutSession.Request.newBuilder();
		builder.setSessionId(sessionId);
		return builder.build().toByteArray();
	}

	@Override
	public void processReply(CommModel.Reply reply) {
		// Defaults to the generic error so the three failing branches below need no assignment of
		// their own.
		int code = R.string.system_error;
		AppLog.tagApp().d("Process reply: LogoutSession");
		AppBusManager.instance().post(new HideProgressEvent());

		if (!reply.hasType()) {
			AppLog.tagApp().detailError("LogoutSession has not type");
		} else if (reply.getType() != 0) {
			// co loi xay ra
			AppLog.tagApp().detailError("LogoutSession type: " + reply.getType());
		} else if (!reply.hasExtension(CommProfile.LogoutSession.iD)) {
			AppLog.tagApp().detailError("LogoutSession has not Extension");
		} else {
			// Success replaces the error string id with -7505 before the event is posted; the
			// toast below is posted on every path.
			code = -7505;
			AppBusManager.instance().post(new LogoutSessionEvent());
		}
		ToastEvent toastEvent = new ToastEvent(code);
		AppBusManager.instance().post(toastEvent);
	}
}
