/*
 * Reports a user, with a reason text, over the TCP operation framework. The user id is stored as a
 * string and turned into a ByteString by ByteStringUtils.walaDecodeToByteString only when the
 * request is built. processReply first hides any progress indicator and then checks the reply. A
 * reply with type zero, the extension and both echoed fields also fires a ReportUserEvent before
 * the closing ToastEvent.
 */
package vn.briveren.ott.operation.social;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommSocial;
import vn.briveren.ott.pubsub.event.ReportUserEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;
import vn.jalvaro.core.move.utilities.StringUtils;

public class ReportUserOperation extends TCPOperation {

	private String userId = null;
	private String text = null;

	public ReportUserOperation(String userId, String text) {
		super(313, CommSocial.ReportUser.iD);
		this.userId = userId;
		this.text = text;
	}

	@Override
	public byte[] buildRequest() {
		AppLog.tagApp().detailDebug("CommSocial.ReportUser Request");
		CommSocial.ReportUser.Request.Builder builder = CommSocial.ReportUser.Request.newBuilder();
		// Only null is rejected for userId, whereas text must be non-empty. An empty userId still
		// reaches the decode call.
		if (userId != null && !StringUtils.isEmpty(text)) {
			builder.setUserId(ByteStringUtils.walaDecodeToByteString(userId));
			builder.setText(text);
		} else {
			AppLog.tagApp().detailError("CommSocial.ReportUser miss user id param");
			return null;
		}
		return builder.build().toByteArray();
	}

	@Override
	public void processReply(CommModel.Reply reply) {
		AppLog.tagApp().detailDebug("Process CommSocial.ReportUser reply: " + reply.getType());
		// Posted before any check, so the progress indicator is hidden on every reply, including
		// malformed ones.
		AppBusManager.getInstance().post(new HideProgressEvent());
		int errorCode = R.string.system_error;
		if (!reply.hasType()) {
			AppLog.tagApp().detailError("Process CommSocial.ReportUser has not type");
		} else if (reply.getType() != 0) {
			AppLog.tagApp().detailError("Process CommSocial.ReportUser type: " + reply.getType());
			errorCode = -7505;
		} else if (!reply.hasExtension(CommSocial.ReportUser.iD)) {
			AppLog.tagApp().detailError("CommSocial.ReportUser has not Extension");
		} else {
			AppLog.tagApp().detailInfo("CommSocial.ReportUser done");
			CommSocial.ReportUser.Reply rep = reply.getExtension(CommSocial.ReportUser.iD);
			if (!rep.hasUserId() || !rep.hasText()) {
				AppLog.tagApp().detailError("CommSocial.ReportUser has not post id or text");
			} else {
				// ReportUserEvent is posted only on this fully valid path, ahead of the toast.
				AppBusManager.getInstance().post(new ReportUserEvent());
				errorCode = -7505;
			}
		}
		ToastEvent toastEvent = new ToastEvent(errorCode);
		AppBusManager.getInstance().post(toastEvent);
	}

}
