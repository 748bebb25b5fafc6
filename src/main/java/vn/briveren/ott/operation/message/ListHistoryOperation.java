/*
 * Loads an older page of a chat's messages, anchored at a given message id, and merges it into
 * local storage. buildRequest sends the chat id, the anchor id and a fixed count. processReply
 * walks the returned messages. Deletion markers (type 11) and edit messages are applied to
 * messages that are already stored, and the rest are collected. The collected messages go to the
 * open chat's view and are stored, and the first entry becomes the chat's new lowerId through
 * storeLowerId, which also updates the chat held by ChatManager. Replies that carry the extension
 * post a LoadMoreEvent.
 */
package vn.briveren.ott.operation.message;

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
import vn.briveren.ott.pubsub.event.LoadMoreEvent;
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.briveren.ott.pubsub.event.UpdateMessageListViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.constants.Constants;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class ListHistoryOperation extends TCPOperation {
    /**
     * Supplies the chat id for the request, for the active-chat check and for storeLowerId, so it
     * must have a non-null id.
     */
    private Chat chat = null;
    /**
     * The anchor id, sent as the request's messageId.
     */
    private String msgID = null;

    public ListHistoryOperation(Chat chat, String msgID) {
        super(171, CommMessage.ListHistory.iD);
        this.chat = chat;
        this.msgID = msgID;
    }

    @Override
    public byte[] buildRequest() {


        AppLog.tagApp().d("Build Request: ListHistory");

        CommMessage.ListHistory.Request.Builder builder = CommMessage.ListHistory.Request.newBuilder();

        // With missing input, nothing is sent and LoadMoreEvent(false) is posted.
        if (chat == null || chat.getId() == null || msgID == null) {
            AppLog.tagApp().detailError("Build ListHistory Request null: " + (chat == null) + "/" + (msgID == null));
            AppBusManager.getInstance().post(new LoadMoreEvent(false));
            return null;
        }
        builder.setChatId(ByteStringUtils.walaDecodeToByteString(chat.getId()));

        // Only the anchor conversion is guarded; if it fails, null is returned without posting a
        // LoadMoreEvent.
        try {
            builder.setMessageId(ByteStringUtils.walaDecodeToByteString(msgID));
        } catch (Exception e) {
            AppLog.tagApp().detailError(e.toString());
            return null;
        }

        builder.setCount(Constants.DEFAULT_COUNT_MESSAGE);

        return builder.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply pbREP) {


        AppLog.tagApp().d("Process reply: ListHistory");

        int messageID = R.string.system_error;

        if (!pbREP.hasType()) {
            AppLog.tagApp().detailError("ListHistory has not type");
        } else if (pbREP.getType() != 0) {
            AppLog.tagApp().detailError("ListHistory type: " + pbREP.getType());
            messageID = -7505;
        } else {

            if (!pbREP.hasExtension(CommMessage.ListHistory.iD)) {
                AppLog.tagApp().detailError("ListHistory has not Extension");

            } else {

                CommMessage.ListHistory.Reply reply = pbREP.getExtension(CommMessage.ListHistory.iD);

                // An empty page posts LoadMoreEvent(true) and changes nothing that is stored.
                if (reply.getMessagesCount() <= 0) {
                    AppLog.tagApp().w("History count: " + reply.getMessagesCount());
                    AppBusManager.getInstance().post(new LoadMoreEvent(true));
                } else {

                    // mapMsg holds the ordinary messages that are shown and stored. markerMap
                    // holds deletion markers and edit messages, which are used only to pick a
                    // lowerId when the page has no ordinary message.
                    Map<String, Message> mapMsg = new HashMap<>();
                    Map<String, Message> markerMap = new HashMap<>();
                    MessageList existMsgList = new MessageList();

                    for (int index = 0; index < reply.getMessagesCount(); index++) {
                        CommModel.Message pbMsg = reply.getMessages(index);

                        // Type 11 is handled as a deletion of the message named in refMsg; the
                        // marker itself is never stored as a message.
                        if (pbMsg.getType() == 11) {

                            Message msgToDelete = SqlDatabaseManager.getInstance().getMessage(ByteStringUtils.walaEncode(pbMsg.getRefMsg()));

                            if (msgToDelete != null) {
                                msgToDelete.setState(Message.State.DELETED);
                                SqlDatabaseManager.getInstance().insertMessage(msgToDelete);
                            }
                            // The marker is copied into a Message so that its id can still move
                            // lowerId in the else branch below.
                            Message marker = new Message(pbMsg.getMessageId());
                            MessageList.copy(marker, pbMsg);
                            markerMap.put(marker.getId(), marker);
                            continue;
                        }

                        Message message = new Message(pbMsg.getMessageId());

                        MessageList.copy(message, pbMsg);

                        // An edit updates its target only when the target is already stored and
                        // the edit carries data. A target that has not been loaded yet is left
                        // alone, and the edit is not stored.
                        if (message.getType() == Message.Type.EDIT_MSG) {
                            markerMap.put(message.getId(), message);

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

                    // The map is posted even if it is empty, for example when the page held only
                    // markers; only the open chat is told.
                    if (ChatManager.getInstance().isActiveChat(chat.getId())) {
                        AppBusManager.getInstance().post(new UpdateMessageListViewEvent(mapMsg));
                    }
                    AppLog.tagApp().w("Message count: " + mapMsg.size());

                    // existMsgList is filled from mapMsg so that its first entry, get(0), supplies
                    // the id stored as the chat's new lowerId.
                    existMsgList.insertOrUpdateWithoutEvent(mapMsg);

                    SqlDatabaseManager.getInstance().insertMessageList(existMsgList);

                    if (existMsgList.mapSize() > 0) {

                        // LoadMessageListOperation and LoadMoreMessageOperation read lowerId as
                        // the anchor for the next ListHistoryOperation, so this sets where the
                        // next page starts.
                        Chat existChat = storeLowerId(existMsgList.get(0).getId());
                        if (existChat != null) {
                            AppBusManager.getInstance().post(new UpdateChatViewEvent(existChat.getId(), existChat));
                        }


                        // Read back from the database after insertMessageList, so a non-null
                        // result means the message is now stored.
                        Message lowestMessage = SqlDatabaseManager.getInstance().getMessage(existMsgList.get(0).getId());

                        // Example: a page that reduces to exactly one stored ordinary message
                        // posts LoadMoreEvent(true); two or more ordinary messages post
                        // LoadMoreEvent(false).
                        if (existMsgList.mapSize() == 1 && lowestMessage != null) {
                            AppBusManager.getInstance().post(new LoadMoreEvent(true));
                        } else {
                            AppBusManager.getInstance().post(new LoadMoreEvent(false));
                        }
                    } else {
                        // A page of only edits and deletions still moves the anchor past them.
                        MessageList markerList = new MessageList();
                        // Goes through MessageList so that get(0) is picked the same way as for
                        // ordinary messages; no chat view event is posted on this path.
                        markerList.insertOrUpdateWithoutEvent(markerMap);
                        if (markerList.mapSize() > 0) {
                            storeLowerId(markerList.get(0).getId());
                        }
                        AppBusManager.getInstance().post(new LoadMoreEvent(false));
                    }
                }

                // Set on every path that received the extension, whether or not any messages came
                // back.
                messageID = -7505;
            }
        }

        ToastEvent toastEvent = new ToastEvent(messageID);
        AppBusManager.getInstance().post(toastEvent);

    }

    /**
     * Sets lowerId on the stored chat and stores it. The chat held by ChatManager is kept in step
     * when this chat is open, so later loads use the new lowerId. Returns null when the chat is no
     * longer stored.
     */
    private Chat storeLowerId(String lowerId) {
        Chat existChat = SqlDatabaseManager.getInstance().getChat(chat.getId());
        if (existChat != null) {
            existChat.setLowerId(lowerId);
            if (ChatManager.getInstance().isActiveChat(existChat.getId())) {
                // Keeping the open chat in step matters because later loads read lowerId from the
                // Chat object they are given.
                ChatManager.getInstance().setChat(existChat);
            }
            SqlDatabaseManager.getInstance().insertChat(existChat);
        }
        return existChat;
    }
}
