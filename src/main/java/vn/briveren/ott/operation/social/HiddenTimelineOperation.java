/*
 * Asks the server to hide or show one user's timeline and reports the result as a toast on the app
 * event bus. buildRequest packs the stored user id and hidden flag into a HiddenTimeline request.
 * processReply checks the reply's type and extension before it posts one ToastEvent.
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

public class HiddenTimelineOperation extends TCPOperation {
	private ByteString userId = null;
	private boolean hidden = false;

	public HiddenTimelineOperation(ByteString userId, boolean hidden) {
		super(310, CommSocial.HiddenTimeline.iD);
		this.userId = userId;
		this.hidden = hidden;
	}
	@Override
	public byte[] buildRequest() {
		AppLog.tagApp().detailDebug("CommSocial.HiddenTimeline Request");
		CommSocial.HiddenTimeline.Request.Builder builder = CommSocial.HiddenTimeline.Request.newBuilder();
		// Without a user id no message is built and null is returned, so the hidden flag is never
		// sent on its own.
		if (this.userId != null) {
			builder.setUserId(this.userId);
			builder.setHidden(this.hidden);
			return builder.build().toByteArray();
		} else {
			AppLog.tagApp().detailError("CommSocial.HiddenTimeline miss user id param");
			return null;
		}
	}
	@Override
	public void processReply(CommModel.Reply reply) {
		AppLog.tagApp().detailDebug("Process CommSocial.HiddenTimeline reply: " + reply.getType());
		// Only a missing type or a missing HiddenTimeline extension leaves this at
		// R.string.system_error; unlike FollowUser, the fields of the extension reply are not
		// checked.
		int resCode = R.string.system_error;
		if (reply.hasType()) {
			if (!(reply.getType() == 0)) {//not success
				AppLog.tagApp().detailError("Process CommSocial.HiddenTimeline type: " + reply.getType());
				resCode = -7505;
			} else if (!reply.hasExtension(CommSocial.HiddenTimeline.iD)) {
				AppLog.tagApp().detailError("CommSocial.HiddenTimeline has not Extension");
			} else {
				AppLog.tagApp().detailInfo("CommSocial.HiddenTimeline done");
				CommSocial.HiddenTimeline.Reply rep = reply.getExtension(CommSocial.HiddenTimeline.iD);
				resCode = -7505;
			}
		} else {
			AppLog.tagApp().detailError("Process CommSocial.HiddenTimeline has not type");
		}
		ToastEvent event = new ToastEvent(resCode);
		// This is posted on every path, after the code has been chosen.
		AppBusManager.getInstance().post(event);
	}
}
