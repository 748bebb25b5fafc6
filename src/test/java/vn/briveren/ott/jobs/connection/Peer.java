package vn.briveren.ott.jobs.connection;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;

import vn.briveren.ott.host.OtherDevice;
import vn.briveren.ott.core.protobuf.comm.CommChat;
import vn.briveren.ott.core.protobuf.comm.CommMessage;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.stubserver.StubServer;

/** Another user's device, talking to the stand-in (StubServer.call). */
final class Peer {

	private Peer() {
	}

	static CommModel.Reply call(StubServer server, String tel, int protocol, MessageLite request) {
		return OtherDevice.call(server, tel, protocol, request);
	}

	/** tel opens a 1:1 chat with other; returns its id. */
	static ByteString open(StubServer server, String tel, String other) {
		return call(server, tel, 141, CommChat.CreateChat.Request.newBuilder().setTel(other).build())
				.getExtension(CommChat.CreateChat.iD).getChat().getChatId();
	}

	/** tel writes text in the chat; returns the message as stored. */
	static CommModel.Message write(StubServer server, String tel, ByteString chat, String text) {
		return call(server, tel, 173, CommMessage.SendMessage.Request.newBuilder().setMessage(CommModel.Message.newBuilder()
				.setChatId(chat).setType(0).setData(CommModel.TextMessage.newBuilder().setText(text).build().toByteString()))
				.build()).getExtension(CommMessage.SendMessage.iD).getMessage();
	}
}
