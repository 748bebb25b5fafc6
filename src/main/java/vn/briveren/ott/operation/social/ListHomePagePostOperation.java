/*
 * Fetches home page posts, optionally for one user and bounded by a begin key and an end key, and
 * publishes them on the app event bus. The constructors choose which of user id, old key, new key
 * and size are set, and buildRequest copies the set ones into a ListHomePagePost request.
 * processReply converts the returned posts into the app's Post model and posts them as a
 * PostListHomePagePostEvent, then posts a ToastEvent.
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
import vn.briveren.ott.model.social.Post;
import vn.briveren.ott.pubsub.event.PostListHomePagePostEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;

public class ListHomePagePostOperation extends TCPOperation {
	private ByteString userId = null;
	private ByteString oldKey = null;
	private ByteString newKey = null;
	/**
	 * -7505 means no size is sent. Constructors without a size argument set 7, except the key-pair
	 * ones, which leave it unset.
	 */
	private int size = -7505;

	public ListHomePagePostOperation() {
		super(301, CommSocial.ListHomePagePost.iD);
		size = 7;
	}
	
	public ListHomePagePostOperation(int size) {
		super(301, CommSocial.ListHomePagePost.iD);
		this.size = size;
	}
	
	public ListHomePagePostOperation(ByteString userId) {
		super(301, CommSocial.ListHomePagePost.iD);
		size = 7;
		this.userId = userId;
	}
	public ListHomePagePostOperation(ByteString userId, int size) {
		super(301, CommSocial.ListHomePagePost.iD);
		this.size = size;
		this.userId = userId;
	}
	/**
	 * key_is_newKey picks which bound the single key fills: true stores it as newKey, sent as the
	 * end key, and false stores it as oldKey, sent as the begin key.
	 */
	public ListHomePagePostOperation(ByteString key, int size, boolean key_is_newKey) {
		super(301, CommSocial.ListHomePagePost.iD);
		this.size = size;
		if (key_is_newKey) {
			this.newKey = key;
		} else {
			this.oldKey = key;
		}
	}
	/**
	 * Size stays -7505 here and in the three-ByteString form, so those requests carry keys but no
	 * size.
	 */
	public ListHomePagePostOperation(ByteString oldKey, ByteString newKey) {
		super(301, CommSocial.ListHomePagePost.iD);
		this.oldKey = oldKey;
		this.newKey = newKey;
	}
	public ListHomePagePostOperation(ByteString userId, ByteString key, int size, boolean key_is_newKey) {
		super(301, CommSocial.ListHomePagePost.iD);
		this.size = size;
		this.userId = userId;
		if (key_is_newKey) {
			this.newKey = key;
		} else {
			this.oldKey = key;
		}
	}
	public ListHomePagePostOperation(ByteString userId, ByteString oldKey, ByteString newKey) {
		super(301, CommSocial.ListHomePagePost.iD);
		this.oldKey = oldKey;
		this.newKey = newKey;
		this.userId = userId;
	}
	
	@Override
	public byte[] buildRequest() {
		AppLog.tagApp().detailDebug("CommSocial.ListHomePagePost Request");
		CommSocial.ListHomePagePost.Request.Builder builder = CommSocial.ListHomePagePost.Request.newBuilder();
		// Every field is optional, so a request is always built; with the no-argument constructor
		// it holds only size 7.
		if (this.size != -7505) {
			builder.setSize(this.size);
		}
		// newKey is sent as the end key and oldKey as the begin key.
		if (this.newKey != null) {
			builder.setEndKey(this.newKey);
		}
		if (this.oldKey != null) {
			builder.setBeginKey(this.oldKey);
		}
		if (this.userId != null) {
			builder.setUserId(this.userId);
		}
		return builder.build().toByteArray();
	}
	@Override
	public void processReply(CommModel.Reply reply) {
		AppLog.tagApp().detailDebug("Process CommSocial.ListHomePagePost reply: " + reply.getType());
		// This keeps R.string.system_error only when the reply lacks a type or the
		// ListHomePagePost extension.
		int resCode = R.string.system_error;
		if (reply.hasType()) {
			if (!(reply.getType() == 0)) {//not success
				AppLog.tagApp().detailError("Process CommSocial.ListHomePagePost type: " + reply.getType());
				resCode = -7505;
			} else if (!reply.hasExtension(CommSocial.ListHomePagePost.iD)) {
				AppLog.tagApp().detailError("CommSocial.ListHomePagePost has not Extension");
			} else {
				AppLog.tagApp().detailInfo("CommSocial.ListHomePagePost done");
				CommSocial.ListHomePagePost.Reply rep = reply.getExtension(CommSocial.ListHomePagePost.iD);
				List<CommModel.Post> al = rep.getPostsList();
				AppLog.tagApp().detailDebug("CommSocial.ListHomePagePost done with post list size " + al.size());
				// The map is keyed by post id, so a repeated id keeps the last post and server
				// order is lost; an empty list still posts an empty map.
				Map<String, Post> mapPost = new HashMap<String, Post>();
				for (CommModel.Post comm : al) {
					Post one = Post.copy(null, comm);
					mapPost.put(one.getId(), one);
				}
				//call post do
				PostListHomePagePostEvent pe = new PostListHomePagePostEvent(mapPost);
				AppBusManager.getInstance().post(pe);
				resCode = -7505;
			}
		} else {
			AppLog.tagApp().detailError("Process CommSocial.ListHomePagePost has not type");
		}
		ToastEvent event = new ToastEvent(resCode);
		AppBusManager.getInstance().post(event);
	}
}
