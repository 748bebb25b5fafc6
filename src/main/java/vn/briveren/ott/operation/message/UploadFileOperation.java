/*
 * Uploads a file as a multipart HTTP request under command 176 and then puts the server's
 * resulting message in place of the local one. The constructor hands a File for the path to
 * HTTPMultipartFileOperation and keeps its own File for logging. buildRequest sets the uid and sid
 * form parameters as a side effect and serializes an UploadFile request built from the held
 * message. processReply rebuilds the returned message, makes it the chat's last message, updates
 * the open view and swaps the database row. timeOut stores the local message as failed.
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
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.briveren.ott.pubsub.event.UpdateMessageViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;
import vn.jalvaro.core.move.utilities.StringUtils;

public class UploadFileOperation extends HTTPMultipartFileOperation {

	/**
	 * The local placeholder message for the upload. Its id and chat id are used again in
	 * processReply and timeOut to remove or update it.
	 */
	private Message message = null;
	/**
	 * A second File for the same path, read here only by the request log.
	 */
	private File filePath;
	
	public UploadFileOperation(Message message, String filePath) {
		super(176, CommMessage.UploadFile.iD, new File(filePath));
		this.message = message;
		this.filePath = new File(filePath);
	}

	@Override
	public byte[] buildRequest() {
		AppLog.tagApp().detailDebug("Build Request UploadFile");
		AppLog.tagApp().detailDebug("Build Request UploadFile FilePath: " + filePath);
		CommMessage.UploadFile.Request.Builder builder = CommMessage.UploadFile.Request.newBuilder();
		// uid and sid come from the current profile and session through uuidEncode, so both must
		// exist whenever buildRequest runs.
		String uid = StringUtils.uuidEncode(SessionManager.getInstance().getProfile().getId());
		String sid = StringUtils.uuidEncode(SessionManager.getInstance().getSession().getId());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("sid", sid);
		// The form parameters are set only as a side effect of building the body, so buildRequest
		// must run before the multipart request is sent.
		this.setParams(params);
		CommModel.Message.Builder msg_builder = CommModel.Message.newBuilder();

		// The local id is sent as the UTF-8 text of its string form, while chat and member ids use
		// walaDecodeToByteString.
		msg_builder.setMessageId(ByteString.copyFromUtf8(String
				.valueOf(message.getId())));
		// The type is a fixed code here rather than taken from message.getType().
		msg_builder.setType(16);
		msg_builder.setChatId(ByteStringUtils.walaDecodeToByteString(message.getChatId()));
		msg_builder.setTime(message.getTime());
		
		CommModel.Member.Builder member_builder = CommModel.Member.newBuilder();
		member_builder.setMemberId(ByteStringUtils.walaDecodeToByteString(message.getSender().getId()));
		// A null name becomes an empty string, while the avatar is passed exactly as returned.
		member_builder.setName(message.getSender().getName() == null ? "" : message.getSender().getName());
		member_builder.setAvatar(message.getSender().getAvatar());
		msg_builder.setSender(member_builder.build());
		msg_builder.setSmsout(0);
		msg_builder.setState(0);
		
		msg_builder.setData(message.getDataWithByteString());
		
		builder.setMessage(msg_builder.build());
		return builder.build().toByteArray();
	}
	
	@Override
    public void processReply(CommModel.Reply reply) {
		AppLog.tagApp().detailDebug("Process Reply UploadFile");
		// The system-error code is replaced only by a fully processed reply; here a non-zero type
		// only logs and keeps the system-error code.
		int messageCode = R.string.system_error;
    	if (!reply.hasType())
    		AppLog.tagApp().detailError("UploadFile has not type");
        else if (reply.getType() != 0 ) {
        	AppLog.tagApp().detailError("UploadFile type: " + reply.getType());
        } else if (!reply.hasExtension(CommMessage.UploadFile.iD))
        	AppLog.tagApp().detailError("UploadFile has not Extension");
        else {
        	AppLog.tagApp().detailInfo("UploadFile done");
        	CommMessage.UploadFile.Reply e_reply = reply.getExtension(CommMessage.UploadFile.iD);

        	// The server's message is rebuilt under the walaEncode form of its returned id and
        	// filled in by MessageList.copy.
        	Message msg = new Message(ByteStringUtils.walaEncode(e_reply.getMessage().getMessageId()));
        	MessageList.copy(msg, e_reply.getMessage());

        	// The chat is found by the reply's chat id. If none is stored, the chat list update is
        	// skipped, but the view and database swap still run.
        	Chat chat = SqlDatabaseManager.getInstance().getChat(ByteStringUtils.walaEncode(e_reply.getMessage().getChatId()));


        	if (chat != null) {
        		AppLog.tagApp().detailDebug("Process Reply UploadFile Update chat view");
        		chat.setLastMessage(msg);
        		AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), chat));
        		SqlDatabaseManager.getInstance().insertChat(chat);
        	} 

        	// Both view events are posted only when a chat is active and it is the placeholder's
        	// chat. The removal under the old id comes before the addition under the new one.
        	if (ChatManager.getInstance().active() 
        			&& ChatManager.getInstance().isActiveChat(this.message.getChatId())) {
        		AppLog.tagApp().detailDebug("Process Reply UploadFile Message chat view");
        		AppBusManager.getInstance().post(new UpdateMessageViewEvent(this.message.getId(), null));	// clean messages.
        		AppBusManager.getInstance().post(new UpdateMessageViewEvent(msg.getId(), msg));	// update new chat's message.
        	}

        	// The placeholder row is dropped and the server copy stored whether or not any chat is
        	// open.
        	SqlDatabaseManager.getInstance().removeMessage(this.message.getId());
        	SqlDatabaseManager.getInstance().insertMessage(msg);

        	messageCode = -7505;	
        } 

        ToastEvent toastEvent = new ToastEvent(messageCode);
        AppBusManager.getInstance().post(toastEvent);
    }

	@Override
	public void timeOut() {
		// On time-out the placeholder keeps its local id, is saved as MSG_SEND_ERROR and is
		// redrawn, with no toast.
		message.setStatus(Message.Status.MSG_SEND_ERROR);
		SqlDatabaseManager.getInstance().insertMessage(message);
		AppBusManager.getInstance().post(new UpdateMessageViewEvent(message.getId(), message));
	}
}
