/*
 * Fetches a page of news feed posts, optionally bounded by a begin key and an end key, and
 * publishes them on the app event bus. The constructors set the keys and page size, and
 * buildRequest sends whichever are set. processReply first posts a HideProgressEvent, then
 * converts the returned posts to the app's Post model, posts a PostListNewsFeedEvent and finally
 * posts a ToastEvent.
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
import vn.briveren.ott.pubsub.event.PostListNewsFeedEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;

public class ListNewsFeedOperation extends TCPOperation {
	private ByteString oldKey = null;
	private ByteString newKey = null;
	/**
	 * -7505 means no size is sent; only the two-key constructor leaves it unset, while the
	 * no-argument one uses 20.
	 */
	private int size = -7505;

	public ListNewsFeedOperation() {
		super(300, CommSocial.ListNewsFeed.iD);
		size = 20;
	}
	public ListNewsFeedOperation(int size) {
		super(300, CommSocial.ListNewsFeed.iD);
		this.size = size;
	}
	/**
	 * true stores the key as newKey, which is sent as the end key, and false stores it as oldKey,
	 * sent as the begin key; for example, (k, 20, false) sends begin key k and size 20.
	 */
	public ListNewsFeedOperation(ByteString key, int size, boolean key_is_newKey) {
		super(300, CommSocial.ListNewsFeed.iD);
		this.size = size;
		if (key_is_newKey) {
			this.newKey = key;
		} else {
			this.oldKey = key;
		}
	}
	public ListNewsFeedOperation(ByteString oldKey, ByteString newKey) {
		super(300, CommSocial.ListNewsFeed.iD);
		this.oldKey = oldKey;
		this.newKey = newKey;
	}
	
	@Override
	public byte[] buildRequest() {
		AppLog.tagApp().d("Build Request: ListNewsFeed");
		CommSocial.ListNewsFeed.Request.Builder builder = CommSocial.ListNewsFeed.Request.newBuilder();
		if (this.size != -7505) {
			builder.setSize(this.size);
		}
		if (this.newKey != null) {
			builder.setEndKey(this.newKey);
		}
		if (this.oldKey != null) {
			builder.setBeginKey(this.oldKey);
		}
		return builder.build().toByteArray();
	}
	@Override
	public void processReply(CommModel.Reply reply) {
		// This is posted first and on every path, before any check, including for malformed
		// replies.
		AppBusManager.getInstance().post(new HideProgressEvent());
		// This keeps R.string.system_error only when the reply lacks a type or the ListNewsFeed
		// extension.
		int resCode = R.string.system_error;
		if (reply.hasType()) {
			if (!(reply.getType() == 0)) {//not success
				AppLog.tagApp().detailError("Process CommSocial.ListNewsFeed type: " + reply.getType());
				resCode = -7505;
			} else if (!reply.hasExtension(CommSocial.ListNewsFeed.iD)) {
				AppLog.tagApp().detailError("CommSocial.ListNewsFeed has not Extension");
			} else {
				AppLog.tagApp().d("Process reply: ListNewsFeed");
				CommSocial.ListNewsFeed.Reply rep = reply.getExtension(CommSocial.ListNewsFeed.iD);
				List<CommModel.Post> al = rep.getPostsList();
				AppLog.tagApp().d("ListNewsFeed size "+al.size());
				// The map is keyed by post id, so a repeated id keeps the last post and order is
				// lost; an empty reply still posts an empty map.
				Map<String, Post> mapPost = new HashMap<String, Post>();
				for (CommModel.Post comm : al) {
					Post one = Post.copy(null, comm);
					mapPost.put(one.getId(), one);
				}
				//call post do
				PostListNewsFeedEvent pe = new PostListNewsFeedEvent(mapPost);
				AppBusManager.getInstance().post(pe);
				resCode = -7505;
			}
		} else {
			AppLog.tagApp().detailError("Process CommSocial.ListNewsFeed has not type");
		}
		// The toast always comes after the HideProgressEvent and, on a complete reply, after the
		// list event.
		ToastEvent event = new ToastEvent(resCode);
		AppBusManager.getInstance().post(event);
	}
}
