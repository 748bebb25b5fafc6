package vn.briveren.ott.jobs.social;

import com.google.protobuf.ByteString;

import java.util.Base64;

import vn.briveren.ott.host.OtherDevice;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommSocial;
import vn.briveren.ott.stubserver.StubServer;

/** Other users' devices in the social feed, talking to the stand-in (StubServer.call). */
final class Social {

	private Social() {
	}

	private static CommModel.Reply call(StubServer server, String tel, int protocol, com.google.protobuf.MessageLite request) {
		return OtherDevice.call(server, tel, protocol, request);
	}

	/** tel posts a public status; returns the post's id. */
	static ByteString post(StubServer server, String tel, String text) throws InterruptedException {
		Thread.sleep(5); // one post per millisecond: the feed is ordered by time
		return call(server, tel, 303, CommSocial.CreatePost.Request.newBuilder().setText(text).setPrivacy(0).build())
				.getExtension(CommSocial.CreatePost.iD).getPost().getPostId();
	}

	static void follow(StubServer server, String tel, String userId) {
		call(server, tel, 311, CommSocial.FollowUser.Request.newBuilder()
				.setUserId(ByteString.copyFrom(Base64.getUrlDecoder().decode(userId))).setFollow(true).build());
	}

	static void like(StubServer server, String tel, ByteString post) {
		call(server, tel, 306, CommSocial.LikePost.Request.newBuilder().setPostId(post).setLike(true).build());
	}

	static void comment(StubServer server, String tel, ByteString post, String text) {
		call(server, tel, 307, CommSocial.CommentPost.Request.newBuilder().setPostId(post).setText(text).build());
	}
}
