/*
 * Sends one chat message to the server over TCP and brings local state in line with the server's
 * answer. The constructor ties the operation to command 173 and the SendMessage extension.
 * buildRequest turns the held Message into a SendMessage request. processReply rebuilds the
 * message from the reply and swaps it into the database, the chat list and the open view, while
 * timeOut marks the held message as failed. All three read the same message field, and every reply
 * path ends by posting a ToastEvent.
 */
package vn.briveren.ott.operation.message;

import com.google.protobuf.ByteString;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.TCPOperation;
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

/**
 * Operation for <b>SendMessage</b> Protocol commType
 * 
 * 
 */
public class SendMessageOperation extends TCPOperation{
	
	/**
	 * The outgoing message under its local id. buildRequest returns null when it is null, but
	 * processReply and timeOut dereference it without a check, so it must be set before the
	 * operation runs.
	 */
	private Message message = null;
	
    public SendMessageOperation(Message message) {
        super(173, CommMessage.SendMessage.iD);
        this.message = message;
    }

    @Override
    public byte[] buildRequest() {
    	AppLog.tagApp().d("Build Request: SendMessage ");
    	
        CommMessage.SendMessage.Request.Builder builder = CommMessage.SendMessage.Request.newBuilder();
        
        // A null message gives a null request body instead of an exception, and the builder
        // created above is simply dropped.
        if (message == null)
        	return null;
        
        CommModel.Message.Builder msg_builder = CommModel.Message.newBuilder();
        CommModel.Member.Builder member_builder = CommModel.Member.newBuilder();
        member_builder.setMemberId(ByteStringUtils.walaDecodeToByteString(message.getSender().getId()));
        // A null avatar or name becomes an empty string, because protobuf builder setters throw on
        // null.
        if (message.getSender().getAvatar() == null) {
        	member_builder.setAvatar("");
        } else {
        	member_builder.setAvatar(message.getSender().getAvatar());
        }
        if (message.getSender().getName() != null) {
        	member_builder.setName(message.getSender().getName());
        } else {
        	member_builder.setName("");
        }
        
        AppLog.tagApp().detailDebug("Build Message Avatar: " + message.getSender().getAvatar());
        // The local id is sent as the UTF-8 text of its string form, while the chat and member ids
        // go through walaDecodeToByteString. For example, a local id of 42 goes out as the two
        // bytes of "42".
        msg_builder.setMessageId(ByteString.copyFromUtf8(String.valueOf(message.getId())));
        msg_builder.setChatId(ByteStringUtils.walaDecodeToByteString(message.getChatId()));
        msg_builder.setSender(member_builder.build());
        msg_builder.setTime(message.getTime());
        // The type is sent as the enum ordinal, so reordering the constants of Message's type enum
        // changes the value on the wire.
        msg_builder.setType(message.getType().ordinal());
        // smsout and state always start at zero in the outgoing request.
        msg_builder.setSmsout(0);
        msg_builder.setState(0);
        
        // If the message data can't be produced as a ByteString, the whole request is abandoned
        // with null, even though the header and sender fields are already filled.
        if (message.getDataWithByteString() == null){
        	AppLog.tagApp().detailError("Data Bytestring null: " + message.getType().name());
        	return null;
        }
        
        msg_builder.setData(message.getDataWithByteString());
        
        builder.setMessage(msg_builder.build());
        
        return builder.build().toByteArray();
    }
    
    @Override
    public void processReply(CommModel.Reply reply) {
    	// The code starts as the system-error string and is replaced only on a non-zero type or
    	// after a full reply has been processed.
    	int messageCode = R.string.system_error;
    	if (!reply.hasType())
    		AppLog.tagApp().detailError("SendMessage has not type");
        else if (reply.getType() != 0 ) {
        	AppLog.tagApp().detailError("SendMessage type: " + reply.getType());
        	messageCode = -7505;
        } else if (!reply.hasExtension(CommMessage.SendMessage.iD))
        	AppLog.tagApp().detailError("SendMessage has not Extension");
        else {
        	AppLog.tagApp().d("Process reply: SendMessage");
        	CommMessage.SendMessage.Reply e_reply = reply.getExtension(CommMessage.SendMessage.iD);
        	
        	// The server's copy becomes a new Message keyed by the walaEncode form of the returned
        	// id, and MessageList.copy then fills in its other fields from the reply.
        	Message msg = new Message(ByteStringUtils.walaEncode(e_reply.getMessage().getMessageId()));
        	MessageList.copy(msg, e_reply.getMessage());
        	
        	// The chat is found by the reply's chat id, not by the local message. If no chat is
        	// stored, the chat list is left alone, but the message swap below still runs.
        	Chat chat = SqlDatabaseManager.getInstance().getChat(ByteStringUtils.walaEncode(e_reply.getMessage().getChatId()));
        	
        	if (chat != null) {
        		// The chat's last message now points at the server copy; the chat view is notified
        		// before the chat row is rewritten.
        		chat.setLastMessage(msg);
        		AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), chat));
        		SqlDatabaseManager.getInstance().insertChat(chat);
        	} 
        	
        	// The row under the local id is swapped for the reply's message whichever chat is open.
        	// Only while this chat is open does the view drop the old id and show the new one.
        	SqlDatabaseManager.getInstance().removeMessage(this.message.getId());
        	SqlDatabaseManager.getInstance().insertMessage(msg);
        	if (ChatManager.getInstance().active() 
					&& ChatManager.getInstance().isActiveChat(this.message.getChatId())) {
				AppLog.e("SENDLOCATION: old MEss ID: " + this.message.getId());
				AppLog.e("SENDLOCATION: new MEss ID: " + msg.getId());
				// A null payload under the old local id removes that entry, and the second event
				// adds the server copy under its new id.
				AppBusManager.getInstance().post(new UpdateMessageViewEvent(this.message.getId(), null));
				AppBusManager.getInstance().post(new UpdateMessageViewEvent(msg.getId(), msg));
			}
        	
        	messageCode = -7505;	
        } 
        
        ToastEvent toastEvent = new ToastEvent(messageCode);
    	AppBusManager.getInstance().post(toastEvent);
    }

	@Override
	public void timeOut() {
		AppLog.tagApp().detailDebug("Time out: SendMessage");
		
		// On time-out the message keeps its local id and is stored again with MSG_SEND_ERROR, then
		// its row in the view is refreshed. No toast is posted on this path.
		message.setStatus(Message.Status.MSG_SEND_ERROR);
		SqlDatabaseManager.getInstance().insertMessage(message);
		AppBusManager.getInstance().post(new UpdateMessageViewEvent(message.getId(), message));
	}
}
