/*
 * Fetches a chat's newer messages from the server, starting from the chat's upperId when one is
 * stored, and merges them into local storage. processReply needs tooLong and chatId in the reply.
 * It then applies deletion markers (type 11) and edit messages to stored messages and collects the
 * rest. The collected messages go to the open chat's view. The chat's upperId moves to the last
 * entry, and lowerId is set only if none was stored. When the server sets tooLong, the chat's
 * stored messages are removed before the new list is stored.
 */
package vn.briveren.ott.operation.message;

import android.text.TextUtils;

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
import vn.briveren.ott.pubsub.event.UpdateMessageListViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class ListMessageOperation extends TCPOperation {
    /**
     * Supplies the chat id and the upperId anchor for the request.
     */
    private Chat chat = null;


    public ListMessageOperation(Chat chat) {
        super(170, CommMessage.ListMessage.iD);
        this.chat = chat;
    }

    @Override
    public byte[] buildRequest() {

        AppLog.tagApp().d("Build Request: ListMessage");

        CommMessage.ListMessage.Request.Builder builder = CommMessage.ListMessage.Request.newBuilder();

        if (chat == null) {
            return null;
        }
        builder.setChatId(ByteStringUtils.walaDecodeToByteString(chat.getId()));

        // With no upperId, the request carries only the chat id.
        if (!TextUtils.isEmpty(chat.getUpperId())) {
            builder.setMessageId(ByteStringUtils.walaDecodeToByteString(chat.getUpperId()));
        }

        return builder.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply pbREP) {

        AppLog.tagApp().d("Process reply: ListMessage");

        int messageID = R.string.system_error;

        if (!pbREP.hasType()) {
            AppLog.tagApp().detailError("ListMessage has not type");
        } else if (pbREP.getType() != 0) {
            AppLog.tagApp().detailError("ListMessage type: " + pbREP.getType());
            // Unlike the other operations here, a non-zero type is mapped through
            // replyGeneralErrorType to choose the toast.
            messageID = replyGeneralErrorType(pbREP.getType());
        } else {

            if (!pbREP.hasExtension(CommMessage.ListMessage.iD)) {
                AppLog.tagApp().detailError("ListMessage has not Extension");

            } else {

                CommMessage.ListMessage.Reply reply = pbREP.getExtension(CommMessage.ListMessage.iD);

                // Both fields are read below; a reply missing either one is logged and gets the
                // default error toast.
                if (!reply.hasTooLong() || !reply.hasChatId()) {
                    AppLog.tagApp().detailError("ListMessage: miss some required");
                } else {

                AppLog.tagApp().d("Message Count: " + reply.getMessagesCount() + " long: " + reply.getTooLong());

                // Looked up by the reply's chat id, not by the constructor's chat.
                Chat existChat = SqlDatabaseManager.getInstance().getChat(ByteStringUtils.walaEncode(reply.getChatId()));

                // A chat no longer stored (deleted meanwhile, here or on another device) is not
                // stored back.
                if (existChat != null && reply.getMessagesCount() > 0) {

                    Map<String, Message> mapMsg = new HashMap<>();
                    MessageList existMsgList = new MessageList();

                    for (int index = 0; index < reply.getMessagesCount(); index++) {
                        CommModel.Message pbMsg = reply.getMessages(index);

                        // Deletions are handled as in ListHistoryOperation, but no marker is kept
                        // because this method only moves anchors from ordinary messages.
                        if (pbMsg.getType() == 11) {

                            Message msgToDelete = SqlDatabaseManager.getInstance().getMessage(ByteStringUtils.walaEncode(pbMsg.getRefMsg()));

                            if (msgToDelete != null) {
                                msgToDelete.setState(Message.State.DELETED);
                                SqlDatabaseManager.getInstance().insertMessage(msgToDelete);
                            }
                            continue;
                        }


                        Message message = new Message(pbMsg.getMessageId());

                        MessageList.copy(message, pbMsg);

                        // An edit changes its target only when the target is already stored and
                        // the edit has data; the edit itself is not stored.
                        if (message.getType() == Message.Type.EDIT_MSG) {

                            Message editMsg = SqlDatabaseManager.getInstance().getMessage(ByteStringUtils.walaEncode(pbMsg.getRefMsg()));

                            if (editMsg != null && message.getData() != null) {
                                editMsg.setState(Message.State.EDITED);
                                editMsg.setData(message.getData());
                                SqlDatabaseManager.getInstance().insertMessage(editMsg);
                            }
                        } else {
                            mapMsg.put(message.getId(), message);
                        }

                    }

                    if (ChatManager.getInstance().isActiveChat(existChat.getId())) {
                        // The view event also carries the reply's tooLong flag.
                        AppBusManager.getInstance().post(new UpdateMessageListViewEvent(mapMsg, reply.getTooLong()));
                    }

                    existMsgList.insertOrUpdateWithoutEvent(mapMsg);
                    AppLog.tagApp().detailError("Size: " + existMsgList.mapSize());
                    if (existMsgList.mapSize() > 0) {

                        // The last entry becomes upperId, which the next buildRequest sends as
                        // messageId. lowerId, the anchor ListHistoryOperation starts from, is
                        // taken from the first entry only when the chat has none yet.
                        if (existMsgList.get(existMsgList.mapSize() - 1) != null) {
                            existChat.setUpperId(existMsgList.get(existMsgList.mapSize() - 1).getId());
                        }
                        if (TextUtils.isEmpty(existChat.getLowerId())) {
                            existChat.setLowerId(existMsgList.get(0).getId());
                        }
                    }

                    // The chat is stored even when every entry was a marker or an edit; in that
                    // case its ids are written back unchanged.
                    SqlDatabaseManager.getInstance().insertChat(existChat);


                    // Runs after insertChat and before insertMessageList, so this page is written
                    // after the removal instead of being removed with it.
                    if (reply.getTooLong()) {
                        SqlDatabaseManager.getInstance().removeMessageWitchChat(existChat.getId());
                    }

                    SqlDatabaseManager.getInstance().insertMessageList(existMsgList);

                }
                // Set once the required fields are present, even when the chat was missing or the
                // page was empty.
                messageID = -7505;
                }

            }
        }
        ToastEvent toastEvent = new ToastEvent(messageID);
        AppBusManager.getInstance().post(toastEvent);

    }
}
