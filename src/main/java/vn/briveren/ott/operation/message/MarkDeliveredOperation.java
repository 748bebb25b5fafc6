/*
 * Reports to the server over TCP that one message of a chat has been delivered, and on an accepted
 * reply marks the stored copy of that message as delivered. buildRequest turns the two ids into a
 * protobuf request. processReply reads the reply type, updates the local database and view when it
 * is zero, and posts a toast event in every branch.
 */
package vn.briveren.ott.operation.message;

import android.text.TextUtils;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommMessage;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.pubsub.event.UpdateMessageViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class MarkDeliveredOperation extends TCPOperation {

    /**
     * Both ids start empty, but the constructor may set them to null; buildRequest returns null
     * while either one is null or empty.
     */
    private String chatID = "";
    private String messageID = "";

    /**
     * Constructor
     *
     * @param chatID    String
     * @param messageID String
     */

    public MarkDeliveredOperation(String chatID, String messageID) {
        super(182, CommMessage.MarkDelivered.iD);
        this.chatID = chatID;
        this.messageID = messageID;
    }


    /**
     * Handle request data and convert to ProtoBuf type data
     *
     * @return byte
     */
    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build Request: " + "MarkDelivered");
        CommMessage.MarkDelivered.Request.Builder requestBuilder = CommMessage.MarkDelivered.Request.newBuilder();

        // TextUtils.isEmpty is true for both null and "", so a missing id yields no request rather
        // than an empty protobuf field.
        if (TextUtils.isEmpty(chatID) || TextUtils.isEmpty(messageID)) return null;

        requestBuilder.setChatId(ByteStringUtils.walaDecodeToByteString(chatID));

        requestBuilder.setMessageId(ByteStringUtils.walaDecodeToByteString(messageID));

        return requestBuilder.build().toByteArray();
    }

    /**
     * This function handles and process the result from server.
     */
    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().d("Process reply: " + "MarkDelivered");

        int resid;

        if (reply.hasType()) {
            // Type 0 is the only success path. The message is looked up by the id that was sent,
            // so a message no longer stored locally is only logged.
            if (reply.getType() == 0) {
                resid = -7505;
                final Message msg = SqlDatabaseManager.getInstance().getMessage(messageID);
                if (msg != null) {

                    msg.setStatus(Message.Status.MSG_DELIVERED);

                    SqlDatabaseManager.getInstance().insertMessage(msg);

                    // The view event is posted only when the message's chat is the one currently
                    // active; the database write above happens either way.
                    if (ChatManager.getInstance().isActiveChat(msg.getChatId())) {
                        AppBusManager.getInstance().post(new UpdateMessageViewEvent(msg.getId(), msg));
                    }

                } else {
                    AppLog.tagApp().e("Msg Null");
                }
            } else {
                AppLog.tagApp().d("MarkDelivered type: " + reply.getType());
                // Any other type is mapped to the toast's resource id by the inherited
                // replyGeneralErrorType.
                resid = replyGeneralErrorType(reply.getType());
            }
        } else {
            AppLog.tagApp().d("MarkDelivered has not type");
            resid = R.string.system_error;
        }
        // Every branch sets resid, so a toast event is posted whatever the reply held, including
        // on success.
        ToastEvent toast = new ToastEvent(resid);
        AppBusManager.getInstance().post(toast);
    }
}
