package vn.briveren.ott.operation.chat;

import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.pubsub.event.UpdateChatListViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.operation.BaseOperation;

/**
 * Shows the chats stored in the database; the server list is asked for by ListChatListOperation.
 */
public class LoadChatListOperation extends BaseOperation {

    @Override
    public <T> T execute() {
        AppLog.tagApp().d("Execute LoadChatList");
        Map<String, Chat> chatMap = SqlDatabaseManager.getInstance().getChatList();
        // The view event is skipped when no chats are stored.
        if (chatMap.size() > 0) {
            AppBusManager.getInstance().post(new UpdateChatListViewEvent(chatMap));
        }
        AppLog.tagApp().d("LoadChatList: " + chatMap.size());
        return null;
    }
}
