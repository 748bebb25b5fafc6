/*
 * Pages through a chat's messages relative to a given message, using the database first and the
 * server only when nothing is stored. execute queries the database with the message's time. Stored
 * results are posted to the open chat's view, followed by LoadMoreEvent(false). When nothing is
 * stored, a ListHistoryOperation is started from the chat's lowerId, or from the message's own id
 * if no lowerId is stored.
 */
package vn.briveren.ott.operation.message;

import android.text.TextUtils;

import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.pubsub.event.LoadMoreEvent;
import vn.briveren.ott.pubsub.event.UpdateMessageListViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.operation.BaseOperation;
import vn.jalvaro.core.move.utilities.StringUtils;

public class LoadMoreMessageOperation extends BaseOperation {
    private Chat chat = null;
    private Message message = null;

    public LoadMoreMessageOperation(Chat chat, Message message) {
        this.chat = chat;
        this.message = message;
    }

    @Override
    public <T> T execute() {

        AppLog.tagApp().d("Execute LoadMoreMessage");

        // A null chat, a null message or a message without an id ends execute without any event.
        if (chat == null || message == null || TextUtils.isEmpty(message.getId())) {
            return null;
        }

        // The offset passed is the message's time converted to a String, not the message id.
        Map<String, Message> msgList = SqlDatabaseManager.getInstance().getMessageListOffsetID(chat.getId(), String.valueOf(message.getTime()));
        if (msgList == null) {
            AppLog.tagApp().d("Message null");
            return null;
        }
        AppLog.tagApp().d("Message count: " + msgList.size());
        // When the chat is not open, any stored messages found here are neither shown nor followed
        // by a LoadMoreEvent.
        if (msgList.size() > 0) {
            if (ChatManager.getInstance().isActiveChat(chat.getId())) {
                AppBusManager.getInstance().post(new UpdateMessageListViewEvent(msgList));
                AppBusManager.getInstance().post(new LoadMoreEvent(false));
            }
        } else {
            String lastMsgID = "";

            // Example: with an empty lowerId and a message id "m1", history is requested from
            // "m1"; when lowerId is set, it is used instead, because ListHistoryOperation moves
            // lowerId to the lowest page it has stored.
            if (StringUtils.isEmpty(chat.getLowerId())) {
                lastMsgID = message.getId();
            } else {
                lastMsgID = chat.getLowerId();
            }

            new ListHistoryOperation(chat, lastMsgID).fire();
        }

        return null;
    }
}
