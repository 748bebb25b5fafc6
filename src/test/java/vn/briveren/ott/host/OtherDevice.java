/*
 * Runs one operation on the server as another device of the user with phone number tel would. The
 * request message is serialized, passed to StubServer.call, and the returned bytes are parsed as a
 * CommModel.Reply. Parsing uses one extension registry that holds every comm protobuf module's
 * extensions, so those extension fields are readable in the reply. Any reply type other than 0
 * fails the test with an AssertionError.
 */
package vn.briveren.ott.host;

import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;

import vn.briveren.ott.core.protobuf.comm.CommAccount;
import vn.briveren.ott.core.protobuf.comm.CommCall;
import vn.briveren.ott.core.protobuf.comm.CommChat;
import vn.briveren.ott.core.protobuf.comm.CommContact;
import vn.briveren.ott.core.protobuf.comm.CommMessage;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommMynumber;
import vn.briveren.ott.core.protobuf.comm.CommProfile;
import vn.briveren.ott.core.protobuf.comm.CommProvision;
import vn.briveren.ott.core.protobuf.comm.CommSocial;
import vn.briveren.ott.stubserver.StubServer;

/** Another device of a user of the stand-in: runs one operation there (StubServer.call). */
public final class OtherDevice {

	/**
	 * Shared by every call and filled once in the static block below. Without these registrations,
	 * extension fields in a reply would parse only as unknown fields.
	 */
	private static final ExtensionRegistry REGISTRY = ExtensionRegistry.newInstance();

	static {
		CommAccount.registerAllExtensions(REGISTRY);
		CommCall.registerAllExtensions(REGISTRY);
		CommChat.registerAllExtensions(REGISTRY);
		CommContact.registerAllExtensions(REGISTRY);
		CommMessage.registerAllExtensions(REGISTRY);
		CommMynumber.registerAllExtensions(REGISTRY);
		CommProfile.registerAllExtensions(REGISTRY);
		CommProvision.registerAllExtensions(REGISTRY);
		CommSocial.registerAllExtensions(REGISTRY);
	}

	/**
	 * The class has only static members, so it is never instantiated.
	 */
	private OtherDevice() {
	}

	/** Runs an operation as the user of tel; the reply, or a failure unless the server answers OK. */
	public static CommModel.Reply call(StubServer server, String tel, int protocol, MessageLite request) {
		CommModel.Reply reply;
		try {
			// A reply that cannot be parsed is a test failure, not a checked exception for the
			// caller.
			reply = CommModel.Reply.parseFrom(server.call(tel, protocol, request.toByteArray()), REGISTRY);
		} catch (InvalidProtocolBufferException e) {
			throw new AssertionError(e);
		}
		// Type 0 is the OK answer; any other type is reported together with the operation's
		// protocol number.
		if (reply.getType() != 0) {
			throw new AssertionError("operation " + protocol + " answered " + reply.getType());
		}
		return reply;
	}
}
