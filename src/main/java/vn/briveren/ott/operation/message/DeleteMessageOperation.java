/*
 * Sends a request to delete one message and applies the server's answer to the stored copy.
 * buildRequest packs the chat id and message id of the message given to the constructor.
 * processReply first hides the progress indicator. On a zero-type reply that carries the
 * DeleteMessage extension, it marks the stored message as deleted and saves it, and it refreshes
 * that message's view only when its chat is the open one. Every path through processReply ends by
 * posting one toast whose value depends on how far the reply got.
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

public class DeleteMessageOperation extends TCPOperation {
    /**
     * The message to delete; buildRequest reads only its chat id and its id.
     */
    private Message message = null;

    public DeleteMessageOperation(Message msg) {
        super(177, CommMessage.DeleteMessage.iD);
        message = msg;
    }

    @Override
    public byte[] buildRequest() {

        AppLog.tagApp().detailDebug("Build Request: DeleteMessage ");

        CommMessage.DeleteMessage.Request.Builder builder = CommMessage.DeleteMessage.Request.newBuilder();

        // With no message there is nothing to send, so null is returned in place of a request.
        if (message == null) {
            return null;
        }
        builder.setChatId(ByteStringUtils.walaDecodeToByteString(message.getChatId()));
        builder.setMessageId(ByteStringUtils.walaDecodeToByteString(message.getId()));


        return builder.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply pbREP) {

        // Posted before any checks, so the progress indicator is hidden for error replies as well
        // as successful ones.
        AppBusManager.getInstance().post(new HideProgressEvent());

        // Toast shown for a reply with no type or no extension; the other two branches replace it
        // with -7505.
        int messageID = R.string.system_error;

        if (!pbREP.hasType()) {
            AppLog.tagApp().detailError("DeleteMessage has not type");
        } else if (pbREP.getType() != 0) {
            AppLog.tagApp().detailError("DeleteMessage type: " + pbREP.getType());
            messageID = -7505;
        } else {

            if (!pbREP.hasExtension(CommMessage.DeleteMessage.iD)) {
                AppLog.tagApp().detailError("DeleteMessage has not Extension");

            } else {

                AppLog.tagApp().detailDebug("Process reply: DeleteMessage");


                CommMessage.DeleteMessage.Reply reply = pbREP.getExtension(CommMessage.DeleteMessage.iD);

                // The lookups use the ids from the reply, not from the constructor's message, so
                // the stored row the server names is the one that gets updated.
                Message existMsg = SqlDatabaseManager.getInstance().getMessage(ByteStringUtils.walaEncode(reply.getMessageId()));
                Chat existChat = SqlDatabaseManager.getInstance().getChat(ByteStringUtils.walaEncode(reply.getChatId()));
                // A message that is not stored locally is skipped, but the toast below is still
                // posted.
                if (existMsg != null) {
                    existMsg.setState(Message.State.DELETED);
                    SqlDatabaseManager.getInstance().insertMessage(existMsg);

                    // A view update is posted only when the chat is still stored and is the open
                    // chat.
                    if (existChat != null && ChatManager.getInstance().isActiveChat(existChat.getId())) {
                        AppBusManager.getInstance().post(new UpdateMessageViewEvent(existMsg.getId(), existMsg));
                    }


                }


                messageID = -7505;
            }
        }

        ToastEvent toastEvent = new ToastEvent(messageID);
        AppBusManager.getInstance().post(toastEvent);

    }
}
