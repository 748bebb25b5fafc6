/*
 * Asks the server, through the TCP operation framework, for the users who liked one post,
 * identified by a ByteString id. buildRequest refuses to build without that id. processReply
 * checks the reply type and extension, then posts a ToastEvent with the resulting code for every
 * reply.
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

public class ListUserLikeOperation extends TCPOperation {

	private ByteString postId = null;

	public ListUserLikeOperation(ByteString postId) {
		super(315, CommSocial.ListUserLike.iD);
		this.postId = postId;
	}

	@Override
	public byte[] buildRequest() {
		AppLog.tagApp().detailDebug("CommSocial.ListUserLike Request");
		CommSocial.ListUserLike.Request.Builder builder = CommSocial.ListUserLike.Request.newBuilder();
		// A null postId yields null instead of a serialized request.
		if (postId != null) {
			builder.setPostId(postId);
		} else {
			AppLog.tagApp().detailError("CommSocial.ListUserLike miss user id param");
			return null;
		}
		return builder.build().toByteArray();
	}

	@Override
	public void processReply(CommModel.Reply reply) {
		AppLog.tagApp().detailDebug("Process CommSocial.ListUserLike reply: " + reply.getType());
		// Starts as the system-error string resource. Only a missing type or a missing extension
		// leaves it in place; a nonzero type and a valid reply both replace it with -7505.
		int errorCode = R.string.system_error;
		if (!reply.hasType()) {
			AppLog.tagApp().detailError("Process CommSocial.ListUserLike has not type");
		} else if (reply.getType() != 0) {
			AppLog.tagApp().detailError("Process CommSocial.ListUserLike type: " + reply.getType());
			errorCode = -7505;
		} else if (!reply.hasExtension(CommSocial.ListUserLike.iD)) {
			AppLog.tagApp().detailError("CommSocial.ListUserLike has not Extension");
		} else {
			AppLog.tagApp().detailInfo("CommSocial.ListUserLike done");
			CommSocial.ListUserLike.Reply rep = reply.getExtension(CommSocial.ListUserLike.iD);
			// the returned user list is read but not used further
			rep.getUsersList();
			errorCode = -7505;
		}
		ToastEvent toastEvent = new ToastEvent(errorCode);
		AppBusManager.getInstance().post(toastEvent);
	}

}
