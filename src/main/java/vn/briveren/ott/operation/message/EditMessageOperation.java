/*
 * Sends an edited message body and, on a successful reply, writes the data the server returns into
 * the stored copy of the message. buildRequest takes the chat id, message id and data of the
 * message given to the constructor. processReply looks the message up by the id in the reply,
 * marks it edited, replaces its data, stores it and posts a view update. timeOut marks the
 * constructor's message as failed to send and stores it.
 */
package vn.briveren.ott.operation.message;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommMessage;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.pubsub.event.UpdateMessageViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class EditMessageOperation extends TCPOperation {
    /**
     * The source of the request fields, and the object that timeOut marks as failed.
     */
    private Message message = null;

    public EditMessageOperation(Message message) {
        super(178, CommMessage.EditMessage.iD);
        this.message = message;
    }

    @Override
    public byte[] buildRequest() {

        AppLog.tagApp().d( "Build Request: EditMessage ");

        CommMessage.EditMessage.Request.Builder builder = CommMessage.EditMessage.Request.newBuilder();

        // With no message, null is returned in place of a request.
        if (message == null) {
            return null;
        }
        builder.setChatId(ByteStringUtils.walaDecodeToByteString(message.getChatId()));
        builder.setMessageId(ByteStringUtils.walaDecodeToByteString(message.getId()));
        builder.setData(message.getDataWithByteString());


        return builder.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply pbREP) {


        int messageID = R.string.system_error;

        if (!pbREP.hasType()) {
            AppLog.tagApp().d("EditMessage has not type");
        } else if (pbREP.getType() != 0) {
            AppLog.tagApp().detailError("EditMessage type: " + pbREP.getType());
            messageID = -7505;
        } else {

            if (!pbREP.hasExtension(CommMessage.EditMessage.iD)) {
                AppLog.tagApp().detailError( "EditMessage has not Extension");

            } else {

                AppLog.tagApp().detailDebug( "Process reply: EditMessage");


                CommMessage.EditMessage.Reply reply = pbREP.getExtension(CommMessage.EditMessage.iD);

                Message editMsg = SqlDatabaseManager.getInstance().getMessage(ByteStringUtils.walaEncode(reply.getMessageId()));

                if (editMsg != null) {
                    // The state is set before the reply data is checked, but the change is stored
                    // only when data is present.
                    editMsg.setState(Message.State.EDITED);

                    // Without data the method returns early: nothing is stored and no toast is
                    // posted, unlike every other path in processReply.
                    if (!reply.hasData()) {
                        AppLog.tagApp().detailError("NULL DATA EDIT");
                        return;
                    } else {
                        editMsg.setData(reply.getData());
                    }

                    SqlDatabaseManager.getInstance().insertMessage(editMsg);

                    // Unlike a deletion, this view update is posted whether or not the message's
                    // chat is open.
                    AppBusManager.getInstance().post(new UpdateMessageViewEvent(editMsg.getId(), editMsg));

                } else {
                    AppLog.tagApp().detailError("MSG DB NULL");
                }
                // Set whenever the extension is present, even when the message was not found
                // locally.
                messageID = -7505;
            }
        }

        ToastEvent toastEvent = new ToastEvent(messageID);
        AppBusManager.getInstance().post(toastEvent);

    }


    @Override
    public void timeOut() {

        AppLog.tagApp().detailDebug( "Time out: EditMessage");

        // Stores the local message object held by this operation, not a fresh database read, with
        // its status set to a send error.
        message.setStatus(Message.Status.MSG_SEND_ERROR);
        SqlDatabaseManager.getInstance().insertMessage(message);

    }

}
