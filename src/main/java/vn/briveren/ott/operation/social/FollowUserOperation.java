/*
 * Sends a follow or unfollow request for one user and reports the result through the app event
 * bus. The constructor stores the target user id and flag, and buildRequest packs them into a
 * FollowUser request. processReply checks the reply step by step and posts exactly one ToastEvent,
 * whose code depends on which check the reply passed.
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

public class FollowUserOperation extends TCPOperation {
	private ByteString userId = null;
	private boolean follow = false;

	public FollowUserOperation(ByteString userId, boolean follow) {
		// The FollowUser extension id given to the base class is the same one processReply uses to
		// pull the typed reply out of the generic CommModel.Reply.
		super(311, CommSocial.FollowUser.iD);
		this.userId = userId;
		this.follow = follow;
	}
	@Override
	public byte[] buildRequest() {
		AppLog.tagApp().detailDebug("CommSocial.FollowUser Request");
		CommSocial.FollowUser.Request.Builder builder = CommSocial.FollowUser.Request.newBuilder();
		// A null user id returns a null body instead of a partial message, and the follow flag is
		// only written together with a user id.
		if (this.userId != null) {
			builder.setUserId(this.userId);
			builder.setFollow(this.follow);
			return builder.build().toByteArray();
		} else {
			AppLog.tagApp().detailError("CommSocial.FollowUser miss user id param");
			return null;
		}
	}
	@Override
	public void processReply(CommModel.Reply reply) {
		AppLog.tagApp().detailDebug("Process CommSocial.FollowUser reply: " + reply.getType());
		// This stays R.string.system_error when the reply has no type, has no FollowUser
		// extension, or lacks either echoed field; every other path assigns -7505.
		int resCode = R.string.system_error;
		if (reply.hasType()) {
			if (!(reply.getType() == 0)) {//not success
				AppLog.tagApp().detailError("Process CommSocial.FollowUser type: " + reply.getType());
				resCode = -7505;
			} else if (!reply.hasExtension(CommSocial.FollowUser.iD)) {
				AppLog.tagApp().detailError("CommSocial.FollowUser has not Extension");
			} else {
				AppLog.tagApp().detailInfo("CommSocial.FollowUser done");
				CommSocial.FollowUser.Reply rep = reply.getExtension(CommSocial.FollowUser.iD);
				if (!rep.hasUserId() || !rep.hasFollow()) {
					AppLog.tagApp().detailError("CommSocial.FollowUser has not user id or follow");
				} else {
					resCode = -7505;
				}
			}
		} else {
			AppLog.tagApp().detailError("Process CommSocial.FollowUser has not type");
		}
		// Every path reaches this post, so each reply yields one toast.
		ToastEvent event = new ToastEvent(resCode);
		AppBusManager.getInstance().post(event);
	}
}
