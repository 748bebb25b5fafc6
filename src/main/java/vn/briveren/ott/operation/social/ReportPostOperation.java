/*
 * Sends a report about a post, with the post id and a free-text reason, and turns the server reply
 * into a toast. buildRequest needs both values. processReply treats the reply as successful only
 * when the type is zero, the ReportPost extension is present and the reply echoes both a post id
 * and text. Whatever the outcome, a ToastEvent is posted.
 */
package vn.briveren.ott.operation.social;

import com.google.protobuf.ByteString;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommSocial;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.StringUtils;

public class ReportPostOperation extends TCPOperation {

	private ByteString postId = null;
	private String text = null;

	public ReportPostOperation(ByteString postId, String text) {
		super(312, CommSocial.ReportPost.iD);
		this.postId = postId;
		this.text = text;
	}

	@Override
	public byte[] buildRequest() {
		AppLog.tagApp().detailDebug("CommSocial.ReportPost Request");
		CommSocial.ReportPost.Request.Builder builder = CommSocial.ReportPost.Request.newBuilder();
		// Both fields are required. A null id, or a null or empty text, makes the method return
		// null without building anything.
		if (postId != null && !StringUtils.isEmpty(text)) {
			builder.setPostId(postId);
			builder.setText(text);
		} else {
			AppLog.tagApp().detailError("CommSocial.ReportPost miss user id param");
			return null;
		}
		return builder.build().toByteArray();
	}

	@Override
	public void processReply(CommModel.Reply reply) {
		AppLog.tagApp().detailDebug("Process CommSocial.ReportPost reply: " + reply.getType());
		int errorCode = R.string.system_error;
		if (!reply.hasType()) {
			AppLog.tagApp().detailError("Process CommSocial.ReportPost has not type");
		} else if (reply.getType() != 0) {
			AppLog.tagApp().detailError("Process CommSocial.ReportPost type: " + reply.getType());
			errorCode = -7505;
		} else if (!reply.hasExtension(CommSocial.ReportPost.iD)) {
			AppLog.tagApp().detailError("CommSocial.ReportPost has not Extension");
		} else {
			AppLog.tagApp().detailInfo("CommSocial.ReportPost done");
			CommSocial.ReportPost.Reply rep = reply.getExtension(CommSocial.ReportPost.iD);
			// A reply missing either echoed field keeps the system-error code even though its type
			// was zero.
			if (!rep.hasPostId() || !rep.hasText()) {
				AppLog.tagApp().detailError("CommSocial.ReportPost has not post id or text");
			} else {
				errorCode = -7505;
			}
		}
		ToastEvent toastEvent = new ToastEvent(errorCode);
		AppBusManager.getInstance().post(toastEvent);
	}

}
