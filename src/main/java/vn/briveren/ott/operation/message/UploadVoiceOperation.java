/*
 * Uploads a recorded voice file for one message over a multipart HTTP request and, on success,
 * replaces the local message with the server's copy. buildRequest passes the profile and session
 * ids to the base class as uid and sid and encodes the message and its sender into an UploadVoice
 * body. processReply checks the Reply, then deletes the local file, updates the chat's last
 * message and the open chat view, swaps the stored record and posts a toast event.
 */
package vn.briveren.ott.operation.message;

import com.google.protobuf.ByteString;

import java.io.File;
import java.util.HashMap;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.HTTPMultipartFileOperation;
import vn.briveren.ott.core.protobuf.comm.CommMessage;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.model.messsage.MessageList;
import vn.briveren.ott.model.messsage.VoiceMessage;
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.briveren.ott.pubsub.event.UpdateMessageViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;
import vn.jalvaro.core.move.utilities.FileUtilis;
import vn.jalvaro.core.move.utilities.StringUtils;

public class UploadVoiceOperation extends HTTPMultipartFileOperation {

	private Message message;
	private File file;

    public UploadVoiceOperation(Message message, String filePath) {
		// The UploadVoice extension id passed here is the one processReply expects in the reply.
		super(179, CommMessage.UploadVoice.iD, new File(filePath));

		this.message = message;
		this.file = new File(filePath);
	}

	@Override
	public byte[] buildRequest() {

		AppLog.tagApp().d("Build Request voice");

		CommMessage.UploadVoice.Request.Builder requestB = CommMessage.UploadVoice.Request.newBuilder();
		// getProfile() and getSession() must both be non-null when the request is built.
		String uid = (StringUtils.uuidEncode(SessionManager.getInstance().getProfile().getId()));
		String sid = (StringUtils.uuidEncode(SessionManager.getInstance().getSession().getId()));

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("sid", sid);

		setParams(params);

		CommModel.Message.Builder b = CommModel.Message.newBuilder();

        b.setMessageId(ByteString.copyFromUtf8(String.valueOf(message.getId())));
        // The type is sent as the enum ordinal, so its position in the enum decides the wire
        // value.
        b.setType(message.getType().ordinal());
		b.setChatId(ByteStringUtils.walaDecodeToByteString(message.getChatId()));
		b.setTime(message.getTime());

		CommModel.Member.Builder m = CommModel.Member.newBuilder();
        m.setMemberId(ByteStringUtils.walaDecodeToByteString(message.getSender().getId()));
        if (message.getSender().getName() != null) {
            m.setName(message.getSender().getName());
        } else {
            m.setName("");
        }
		m.setAvatar(message.getSender().getAvatar());
		b.setSender(m.build());
		b.setSmsout(0);
		b.setState(0);
		b.setData(message.getDataWithByteString());

		requestB.setMessage(b.build());
		return requestB.build().toByteArray();
	}

	@Override
	public void processReply(CommModel.Reply r) {
		int messageType = 0;
		AppLog.tagApp().d("Process Reply UploadVoice");
		// A missing type, a non-zero type or a missing UploadVoice extension, checked in that
		// order, gives the system_error toast and changes no stored data.
		if (!r.hasType()) {
			AppLog.tagApp().detailError("UploadVoice has not type");
			messageType = R.string.system_error;
		} else if (r.getType() != 0) {
			AppLog.tagApp().detailError("UploadVoice type: " + r.getType());
			messageType = R.string.system_error;
		} else if (!r.hasExtension(CommMessage.UploadVoice.iD)) {
			AppLog.tagApp().detailError("UploadVoice has not Extension");
			messageType = R.string.system_error;
		} else {
			AppLog.tagApp().d("UploadVoice done");
            CommMessage.UploadVoice.Reply reply = r.getExtension(CommMessage.UploadVoice.iD);
            FileUtilis.deleteFile(file);
            // This local message shadows the field; this.message keeps the queued local message,
            // whose id and chat are used below.
            Message message = new Message(ByteStringUtils.walaEncode(reply.getMessage().getMessageId()));
            MessageList.copy(message, reply.getMessage());
            Chat chat = SqlDatabaseManager.getInstance().getChat(ByteStringUtils.walaEncode(reply.getMessage().getChatId()));
            if (chat != null) {
                chat.setLastMessage(message);
                AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), chat));
                SqlDatabaseManager.getInstance().insertChat(chat);
            }

            // The old id gets a null payload and the new id gets the server message, but only
            // while that chat is the active one.
            if (ChatManager.getInstance().active() && ChatManager.getInstance()
                    .isActiveChat(this.message.getChatId())) {
                AppBusManager.getInstance().post(new UpdateMessageViewEvent(this.message.getId(), null));
                AppBusManager.getInstance().post(new UpdateMessageViewEvent(message.getId(), message));
            }
            // Remove runs before insert, so a server id equal to the local id still leaves the new
            // record stored.
            SqlDatabaseManager.getInstance().removeMessage(this.message.getId());
            SqlDatabaseManager.getInstance().insertMessage(message);
            // This cast runs after the database writes, so data that is not a VoiceMessage throws
            // after the swap is saved but before any toast is posted.
            AppLog.tagApp().e("URL: " + ((VoiceMessage)message.getData()).getUrl());
            messageType = -7505;
		}

		ToastEvent event = new ToastEvent(messageType);
		AppBusManager.getInstance().post(event);
	}

	@Override
	public void timeOut() {}
}
