/*
 * Asks the server, through command 181, to send an already stored message out as SMS, naming it
 * only by chat id and message id. buildRequest needs nothing but those two ids from the held
 * message. processReply hides the progress indicator and, on success, loads the message named in
 * the reply from the database and marks its smsout as PENDING. Every reply ends with a ToastEvent.
 */
package vn.briveren.ott.operation.message;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommMessage;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.pubsub.event.UpdateMessageViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

/**
 * Operation for <b>SendSMSOutManual</b> Protocol commType
 * 
 * 
 */
public class SendSMSOutManualOperation extends TCPOperation {
	
	/**
	 * The message to push out as SMS; only its chat id and id are read.
	 */
	private Message message = null;
	
    public SendSMSOutManualOperation(Message message) {
        super(181, CommMessage.SendSMSOutManual.iD);
        this.message = message;
    }

    @Override
    public byte[] buildRequest() {
    	AppLog.tagApp().detailDebug("Build Request: SendSMSOutManual ");
    	CommMessage.SendSMSOutManual.Request.Builder builder = CommMessage.SendSMSOutManual.Request.newBuilder();
        
        // A null message yields a null request body.
        if (message == null)
        	return null;
        
        // Both ids are converted with walaDecodeToByteString, and the reply's ids are read back
        // with walaEncode.
        builder.setChatId(ByteStringUtils.walaDecodeToByteString(this.message.getChatId()));
        builder.setMessageId(ByteStringUtils.walaDecodeToByteString(this.message.getId()));
        
        return builder.build().toByteArray();
    }
    
    @Override
    public void processReply(CommModel.Reply reply) {
    	// The progress indicator is hidden before any check, so it goes away on failed replies as
    	// well as successful ones.
    	AppBusManager.getInstance().post(new HideProgressEvent());
    	int messageCode = R.string.system_error;
    	if (!reply.hasType())
    		AppLog.tagApp().detailError("SendSMSOutManual has not type");
        else if (reply.getType() != 0 ) {
        	AppLog.tagApp().detailError("SendSMSOutManual type: " + reply.getType());
        	messageCode = -7505;
        } else if (!reply.hasExtension(CommMessage.SendSMSOutManual.iD))
        	AppLog.tagApp().detailError("SendSMSOutManual has not Extension");
        else {
        	AppLog.tagApp().detailDebug("Process reply: SendSMSOutManual");
        	CommMessage.SendSMSOutManual.Reply e_reply = reply.getExtension(CommMessage.SendSMSOutManual.iD);
        	
        	// The message and the chat are reloaded by the ids in the reply rather than taken from
        	// the held field, so the update applies to whatever row is stored under the returned
        	// message id.
        	Message msg = SqlDatabaseManager.getInstance().getMessage(ByteStringUtils.walaEncode(e_reply.getMessageId()));
        	Chat chat = SqlDatabaseManager.getInstance().getChat(ByteStringUtils.walaEncode(e_reply.getChatId()));
        	// If no stored message matches, nothing is saved or redrawn, but the toast is still
        	// posted.
        	if (msg != null) {
        		// PENDING is written and saved before any view update, so the stored state is
        		// current even when no view is refreshed.
        		msg.setSmsout(Message.Sms.PENDING);
        		SqlDatabaseManager.getInstance().insertMessage(msg);
        		// The view is refreshed only when the chat exists and isActiveChat is true for it;
        		// ChatManager.active() is not consulted here.
        		if (chat != null && ChatManager.getInstance().isActiveChat(chat.getId()))
        			AppBusManager.getInstance().post(new UpdateMessageViewEvent(msg.getId(), msg));
        	}
        	
        	messageCode = -7505;	
        } 
        
        ToastEvent toastEvent = new ToastEvent(messageCode);
    	AppBusManager.getInstance().post(toastEvent);
    }

}
