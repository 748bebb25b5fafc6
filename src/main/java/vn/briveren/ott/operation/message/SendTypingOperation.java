/*
 * Tells the server, through command 174, that the user is typing in a chat. The request carries
 * only the chat id. processReply reads nothing from the reply body: the reply's type and whether
 * the SendTyping extension is present decide only which code the closing ToastEvent carries.
 */
package vn.briveren.ott.operation.message;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommMessage;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Chat;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

/**
 * Operation for <b>SendTyping</b> Protocol commType
 * 
 * 
 */
public class SendTypingOperation extends TCPOperation {
	/**
	 * The chat being typed in.
	 */
	private Chat chat = null;
	
    public SendTypingOperation(Chat chat) {
        super(174, CommMessage.SendTyping.iD);
        this.chat = chat;
    }

    @Override
    public byte[] buildRequest() {
    	AppLog.tagApp().d("Build Request: SendTyping");
    	CommMessage.SendTyping.Request.Builder builder = CommMessage.SendTyping.Request.newBuilder();
        
        // A null chat means no request body.
        if (chat == null)
        	return null;
        
        // The chat id goes through walaDecodeToByteString before it is placed in the request.
        builder.setChatId(ByteStringUtils.walaDecodeToByteString(this.chat.getId()));
        
        return builder.build().toByteArray();
    }
    
    @Override
    public void processReply(CommModel.Reply reply) {
    	int messageCode = R.string.system_error;
    	// Missing type or missing extension keep the system-error code. A non-zero type or a zero
    	// type with the extension present both set the same code.
    	if (!reply.hasType())
    		AppLog.tagApp().detailError("SendTyping has not type");
        else if (reply.getType() != 0 ) {
        	AppLog.tagApp().detailError("SendTyping type: " + reply.getType());
        	messageCode = -7505;
        } else if (!reply.hasExtension(CommMessage.SendTyping.iD))
        	AppLog.tagApp().detailError("SendTyping has not Extension");
        else {
        	AppLog.tagApp().d("Process reply: SendTyping");
	        // The extension's contents are never read; its presence alone leads to this branch.
	        messageCode = -7505;	
        } 
        
        ToastEvent toastEvent = new ToastEvent(messageCode);
    	AppBusManager.getInstance().post(toastEvent);
    }
}
