/*
 * Fetches a page of comments for one post and publishes them on the app event bus. The
 * constructors fix the post id, an optional last comment id and a page size, and buildRequest
 * serialises them. processReply converts each returned comment into the app's Comment model and
 * posts them together as a CommentListEvent, then posts a ToastEvent.
 */
package vn.briveren.ott.operation.social;

import com.google.protobuf.ByteString;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommSocial;
import vn.briveren.ott.model.social.Comment;
import vn.briveren.ott.pubsub.event.CommentListEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;

public class ListCommentOperation extends TCPOperation {
	private ByteString postId = null;
	private ByteString lastCommentId = null;
	/**
	 * -7505 means no size is sent; only the size-taking constructors can leave it there, by being
	 * passed -7505, since the others set 7.
	 */
	private int size = -7505;

	public ListCommentOperation(ByteString postId) {
		super(302, CommSocial.ListComment.iD);
		// 7 is the page size used when the caller gives none.
		size = 7;
		this.postId = postId;
	}
	public ListCommentOperation(ByteString postId, int size) {
		super(302, CommSocial.ListComment.iD);
		this.size = size;
		this.postId = postId;
	}
	/**
	 * This is the paging form with the default size of 7; the last comment id is added to the
	 * request as given.
	 */
	public ListCommentOperation(ByteString postId, ByteString lastCommentId) {
		super(302, CommSocial.ListComment.iD);
		size = 7;
		this.postId = postId;
		this.lastCommentId = lastCommentId;
	}
	public ListCommentOperation(ByteString postId, ByteString lastCommentId, int size) {
		super(302, CommSocial.ListComment.iD);
		this.size = size;
		this.postId = postId;
		this.lastCommentId = lastCommentId;
	}
	
	@Override
	public byte[] buildRequest() {
		AppLog.tagApp().detailDebug("CommSocial.ListComment Request");
		CommSocial.ListComment.Request.Builder builder = CommSocial.ListComment.Request.newBuilder();
		// A null post id returns a null request, and size and last comment id are only added when
		// a post id is present.
		if (this.postId != null) {
			builder.setPostId(this.postId);
			if (this.size != -7505) {
				builder.setSize(this.size);
			}
			if(this.lastCommentId != null) {
				builder.setLastCommentId(this.lastCommentId);
			}
			return builder.build().toByteArray();
		} else {
			AppLog.tagApp().detailError("CommSocial.ListComment miss post id param");
			return null;
		}
	}
	@Override
	public void processReply(CommModel.Reply reply) {
		AppLog.tagApp().detailDebug("Process CommSocial.ListComment reply: " + reply.getType());
		// This stays R.string.system_error when the reply lacks a type, the ListComment extension
		// or a post id.
		int resCode = R.string.system_error;
		if (reply.hasType()) {
			if (!(reply.getType() == 0)) {//not success
				AppLog.tagApp().detailError("Process CommSocial.ListComment type: " + reply.getType());
				resCode = -7505;
			} else if (!reply.hasExtension(CommSocial.ListComment.iD)) {
				AppLog.tagApp().detailError("CommSocial.ListComment has not Extension");
			} else {
				AppLog.tagApp().detailInfo("CommSocial.ListComment done");
				CommSocial.ListComment.Reply rep = reply.getExtension(CommSocial.ListComment.iD);
				if (!rep.hasPostId()) {
					AppLog.tagApp().detailError("CommSocial.ListComment has not post id");
				} else {
					List<CommModel.Comment> al = rep.getCommentsList();
					AppLog.tagApp().detailDebug("CommSocial.ListComment done with post list size " + al.size());
					// The map is keyed by comment id, so a repeated id keeps only the last
					// comment, and a HashMap does not keep the server's order.
					Map<String, Comment> mapComment = new HashMap<String, Comment>();
					for (CommModel.Comment comm : al) {
						Comment one = Comment.copy(null, comm);
						mapComment.put(one.getId(), one);
					}
					//call post do
					CommentListEvent pe = new CommentListEvent(mapComment);
					AppBusManager.getInstance().post(pe);
					resCode = -7505;
				}
			}
		} else {
			AppLog.tagApp().detailError("Process CommSocial.ListComment has not type");
		}
		ToastEvent event = new ToastEvent(resCode);
		AppBusManager.getInstance().post(event);
	}
}
