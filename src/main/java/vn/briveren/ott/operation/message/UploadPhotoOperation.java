/*
 * Uploads a locally stored photo for one message over a multipart HTTP request and, once the
 * upload succeeds, swaps the local message for the server's copy. buildRequest sends the profile
 * and session ids as uid and sid parameters and encodes the message and its sender into an
 * UploadPhoto body. On a good Reply, processReply deletes the local file, builds the server
 * message, updates the chat's last message, refreshes the message view when that chat is open and
 * replaces the stored record. Every path through processReply ends with a toast event. timeOut
 * instead marks the message failed, saves it and refreshes its view.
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
import vn.briveren.ott.model.messsage.PhotoMessage;
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.briveren.ott.pubsub.event.UpdateMessageViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;
import vn.jalvaro.core.move.utilities.FileUtilis;
import vn.jalvaro.core.move.utilities.StringUtils;

public class UploadPhotoOperation extends HTTPMultipartFileOperation {

    private Message message;

    private File filePath;

    public UploadPhotoOperation(Message message, String filePath) {
		// The UploadPhoto extension id given here is the one processReply checks for in the reply.
		super(175, CommMessage.UploadPhoto.iD, new File(filePath));
        this.message = message;
        this.filePath = new File(filePath);
    }

	@Override
	public byte[] buildRequest() {
		AppLog.tagApp().detailDebug("Build Request UploadPhoto");
		AppLog.tagApp().detailDebug("Build Request UploadPhoto path: " + filePath);

		CommMessage.UploadPhoto.Request.Builder requestB = CommMessage.UploadPhoto.Request.newBuilder();
		String uid = (StringUtils.uuidEncode(SessionManager.getInstance().getProfile().getId()));
		String sid = (StringUtils.uuidEncode(SessionManager.getInstance().getSession().getId()));

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("sid", sid);

		setParams(params);

		CommModel.Message.Builder b = CommModel.Message.newBuilder();

        b.setMessageId(ByteString.copyFromUtf8(String.valueOf(message.getId())));
        // The wire type is the enum ordinal, so reordering the Message type enum changes what is
        // sent.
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
		AppLog.tagApp().detailDebug("Process Reply UploadPhoto");
		// Any of the three failure checks, tried in order, leaves the stored message untouched and
		// only posts the system_error toast.
		if (!r.hasType()) {
			AppLog.tagApp().detailError("UploadPhoto has not type");
			messageType = R.string.system_error;
		} else if (r.getType() != 0) {
			AppLog.tagApp().detailError("UploadPhoto type: " + r.getType());
			messageType = R.string.system_error;
		} else if (!r.hasExtension(CommMessage.UploadPhoto.iD)) {
			AppLog.tagApp().detailError("UploadPhoto has not Extension");
			messageType = R.string.system_error;
		} else {
			AppLog.tagApp().detailInfo("UploadPhoto done");
            CommMessage.UploadPhoto.Reply reply = r.getExtension(CommMessage.UploadPhoto.iD);
            // The local file is deleted as soon as the reply is accepted, before the server
            // message is built.
            FileUtilis.deleteFile(filePath);
            // This local message shadows the field: it is built from the server's message id and
            // filled by MessageList.copy, while this.message still refers to the locally queued
            // message.
            Message message = new Message(ByteStringUtils.walaEncode(reply.getMessage().getMessageId()));
            MessageList.copy(message, reply.getMessage());
            // The cast requires the copied data to be a PhotoMessage; anything else throws
            // ClassCastException before any chat or database update.
            AppLog.tagApp().detailError("URL: " + ((PhotoMessage)message.getData()).getThumbnail());

            // The chat is looked up by the server's chat id; if none is stored, the chat list is
            // left as it is.
            Chat chat = SqlDatabaseManager.getInstance().getChat(ByteStringUtils.walaEncode(reply.getMessage().getChatId()));
            if (chat != null) {
                AppLog.tagApp().detailError("UploadPhoto update chat view");
                chat.setLastMessage(message);
                AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), chat));
                SqlDatabaseManager.getInstance().insertChat(chat);
            }

            // Only while the original message's chat is open: a null payload is posted for the
            // local id, then the server message under its own id.
            if (ChatManager.getInstance().active() && ChatManager.getInstance()
                    .isActiveChat(this.message.getChatId())) {
                AppLog.tagApp().detailError("UploadPhoto update message view");
                AppBusManager.getInstance().post(new UpdateMessageViewEvent(this.message.getId(), null));
                AppBusManager.getInstance().post(new UpdateMessageViewEvent(message.getId(), message));
            }

            // Removing the local record before inserting the server one matters when both ids are
            // equal: the reverse order would delete the new record.
            SqlDatabaseManager.getInstance().removeMessage(this.message.getId());
            SqlDatabaseManager.getInstance().insertMessage(message);
            messageType = -7505;
		}

		ToastEvent event = new ToastEvent(messageType);
		AppBusManager.getInstance().post(event);
	}

	@Override
	public void timeOut() {
        message.setStatus(Message.Status.MSG_SEND_ERROR);
        SqlDatabaseManager.getInstance().insertMessage(message);
        AppBusManager.getInstance().post(new UpdateMessageViewEvent(message.getId(), message));
	}
}
