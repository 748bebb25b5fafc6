/*
 * Shows a chat's locally stored messages and asks the server for older history when few are
 * stored. execute reads a limited message map from the database and posts it to the view if the
 * chat is open. It starts a ListHistoryOperation anchored at the chat's lowerId when fewer than 10
 * messages came back. It always returns null.
 */
package vn.briveren.ott.operation.message;

import android.text.TextUtils;

import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.pubsub.event.UpdateMessageListViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.operation.BaseOperation;

public class LoadMessageListOperation extends BaseOperation {
    private Chat chat = null;

    public LoadMessageListOperation(Chat chat) {
        this.chat = chat;
    }

    @Override
    public <T> T execute() {

        if (chat == null) {
            return null;
        }

        // Example: with 4 stored messages and a lowerId present, the open view gets the 4 messages
        // and a history page is requested from lowerId; with no lowerId, no request is made.
        Map<String, Message> msgList = SqlDatabaseManager.getInstance().getMessageListLimited(chat.getId());

        if (msgList.size() > 0 && ChatManager.getInstance().isActiveChat(chat.getId())) {
            AppBusManager.getInstance().post(new UpdateMessageListViewEvent(msgList));
        }
        if (msgList.size() < 10 && !TextUtils.isEmpty(chat.getLowerId())) {

            new ListHistoryOperation(chat, chat.getLowerId()).fire();
        }

        AppLog.tagApp().d("Execute LoadMessages: " + msgList.size());


        return null;
    }
}
