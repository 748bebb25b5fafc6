/*
 * Sends a contact message to the server and, when the server accepts it, replaces the local
 * placeholder with the server's copy. buildRequest maps the local Message and its sender into a
 * protobuf SendMessage request. processReply rebuilds a Message from the reply, updates the chat's
 * last message, refreshes the open chat's list, swaps the database record from the local id to the
 * server's, and posts a toast event in every branch.
 */
package vn.briveren.ott.operation.message;

import com.google.protobuf.ByteString;

import java.util.HashMap;
import java.util.Map;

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
import vn.briveren.ott.pubsub.event.UpdateMessageListViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

/**
 * Send Contact Operation
 */

public class SendContactOperation extends TCPOperation {

    /**
     * The locally stored outgoing message; its id is the key that the reply replaces.
     */
    private Message message = null;

    /**
     * Constructor
     *
     * @param message Message The message contact
     */

    public SendContactOperation(Message message) {
        // Uses the SendMessage extension id, which processReply also uses to read the reply
        // extension.
        super(173, CommMessage.SendMessage.iD);
        this.message = message;
    }

    /**
     * Handle request data and convert to ProtoBuf type data
     *
     * @return byte
     */
    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().detailDebug("Build ContactMessage Request");

        CommMessage.SendMessage.Request.Builder requestBuilder = CommMessage.SendMessage.Request.newBuilder();

        // A null message produces no request. The sender must be non-null, since its fields are
        // read without a check.
        if (message == null) {
            return null;
        }
        CommModel.Message.Builder messageBuilder = CommModel.Message.newBuilder();
        CommModel.Member.Builder senderBuilder = CommModel.Member.newBuilder();
        senderBuilder.setMemberId(ByteStringUtils.walaDecodeToByteString(message.getSender().getId()));

        if (message.getSender().getAvatar() == null) {
            senderBuilder.setAvatar("");
        } else {
            senderBuilder.setAvatar(message.getSender().getAvatar());
        }
        AppLog.tagApp().detailDebug("Build ContactMessage Request: " + message.getSender().getAvatar());
        senderBuilder.setName(message.getSender().getName() == null ? "" : message.getSender().getName());
        // The message id is sent as the UTF-8 text of the local id, while the chat and sender ids
        // go through walaDecodeToByteString.
        messageBuilder.setMessageId(ByteString.copyFromUtf8(String.valueOf(message.getId())));

        messageBuilder.setChatId(ByteStringUtils.walaDecodeToByteString(message.getChatId()));

        messageBuilder.setSender(senderBuilder.build());
        messageBuilder.setTime(message.getTime());


        // The enum ordinal is sent as the type, so reordering Message.Type changes the value on
        // the wire. Smsout and state are always sent as 0.
        messageBuilder.setType(message.getType().ordinal());
        messageBuilder.setSmsout(0);
        messageBuilder.setState(0);
        // Without payload bytes the request is abandoned and null is returned.
        if (message.getDataWithByteString() == null) {
            AppLog.tagApp().detailError("Data Bytestring null: " + message.getType().name());
            return null;
        }
        messageBuilder.setData(message.getDataWithByteString());

        requestBuilder.setMessage(messageBuilder.build());
        return requestBuilder.build().toByteArray();
    }


    /**
     * This function handles and process the result from server.
     */
    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().detailDebug("Process ContactMessage reply");

        int resid;

        if (reply.hasType()) {
            // Type 0 with the SendMessage extension is the only branch that changes local data.
            if (reply.getType() == 0) {
                resid = -7505;
                if (reply.hasExtension(CommMessage.SendMessage.iD)) {
                    AppLog.tagApp().detailInfo("Process ContactMessage reply ok");
                    CommMessage.SendMessage.Reply extension = reply.getExtension(CommMessage.SendMessage.iD);
                    // This local shadows the field; the placeholder is reached through
                    // this.message below.
                    final Message message = new Message(ByteStringUtils.walaEncode(extension.getMessage().getMessageId()));

                    MessageList.copy(message, extension.getMessage());
                    final Chat chat = SqlDatabaseManager.getInstance().getChat(ByteStringUtils.walaEncode(extension.getMessage().getChatId()));

                    // A chat missing from the database skips both the last-message update and the
                    // list refresh, but the message records are still swapped.
                    if (chat != null) {
                        chat.setLastMessage(message);
                        AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), chat));
                        SqlDatabaseManager.getInstance().insertChat(chat);
                    }
                    // Pairs the placeholder's id with the server message for the list update
                    // event.
                    Map<String, Message> data = new HashMap<>();
                    data.put(this.message.getId(), message);
                    if (chat != null) {
                        if (ChatManager.getInstance().active()) {
                            if (ChatManager.getInstance().isActiveChat(chat.getId())) {
                                AppBusManager.getInstance().post(new UpdateMessageListViewEvent(data));
                            }
                        }
                    }
                    // Removing by the old id before inserting the server copy leaves one record
                    // for the message when the two ids differ.
                    SqlDatabaseManager.getInstance().removeMessage(this.message.getId());
                    SqlDatabaseManager.getInstance().insertMessage(message);
                } else {
                    AppLog.tagApp().detailError("ContactMessage has not Extension");
                    resid = R.string.system_error;
                }
            } else {
                // A non-zero type gets the same resid as success and touches nothing locally.
                AppLog.tagApp().detailError("ContactMessage type: " + reply.getType());
                resid = -7505;
            }
        } else {
            AppLog.tagApp().detailError("ContactMessage has not type");
            resid = R.string.system_error;
        }

        // The toast is posted on every path, with system_error when the reply has no type or no
        // extension.
        ToastEvent toast = new ToastEvent(resid);
        AppBusManager.getInstance().post(toast);
    }
}
