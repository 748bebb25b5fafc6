/*
 * Sends a like or unlike for one post and reports the result as a toast on the app event bus. The
 * constructor keeps the post id and flag, and buildRequest turns them into a LikePost request.
 * processReply validates the reply before it posts one ToastEvent.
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

public class LikePostOperation extends TCPOperation {
	private ByteString postId = null;
	private boolean like = false;

	public LikePostOperation(ByteString postId, boolean like) {
		super(306, CommSocial.LikePost.iD);
		this.postId = postId;
		this.like = like;
	}
	@Override
	public byte[] buildRequest() {
		AppLog.tagApp().detailDebug("CommSocial.LikePost Request");
		CommSocial.LikePost.Request.Builder builder = CommSocial.LikePost.Request.newBuilder();
		// The like flag is set before the post id check, but when the id is null the builder is
		// dropped, so nothing is sent without a post id.
		builder.setLike(this.like);
		if (this.postId != null) {
			builder.setPostId(this.postId);
			return builder.build().toByteArray();
		} else {
			AppLog.tagApp().detailError("CommSocial.LikePost miss post id param");
			return null;
		}
	}
	@Override
	public void processReply(CommModel.Reply reply) {
		AppLog.tagApp().detailDebug("Process CommSocial.LikePost reply: " + reply.getType());
		// This stays R.string.system_error when the reply has no type, has no LikePost extension,
		// or its reply lacks the post id or like field.
		int resCode = R.string.system_error;
		if (reply.hasType()) {
			if (!(reply.getType() == 0)) {//not success
				AppLog.tagApp().detailError("Process CommSocial.LikePost type: " + reply.getType());
				resCode = -7505;
			} else if (!reply.hasExtension(CommSocial.LikePost.iD)) {
				AppLog.tagApp().detailError("CommSocial.LikePost has not Extension");
			} else {
				AppLog.tagApp().detailInfo("CommSocial.LikePost done");
				CommSocial.LikePost.Reply rep = reply.getExtension(CommSocial.LikePost.iD);
				// For example, a reply with a post id but no like field fails this check, and the
				// toast carries R.string.system_error.
				if (!rep.hasPostId() || !rep.hasLike()) {
					AppLog.tagApp().detailError("CommSocial.LikePost has not post id or like");
				} else {
					resCode = -7505;
				}
			}
		} else {
			AppLog.tagApp().detailError("Process CommSocial.LikePost has not type");
		}
		ToastEvent event = new ToastEvent(resCode);
		AppBusManager.getInstance().post(event);
	}
}
