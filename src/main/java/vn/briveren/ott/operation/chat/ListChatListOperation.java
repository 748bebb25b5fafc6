/*
 * Fetches the chat list from the server, sending the last sync time kept in the session and
 * optionally a workspace code. processReply turns each returned chat and its last message into
 * local models and writes both lists to the database. It then refreshes unread counts, posts the
 * chat map to the list view, and stores the reply's time in the session as the next sync point. A
 * ToastEvent closes every reply.
 */
package vn.briveren.ott.operation.chat;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommChat;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.ChatList;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.model.messsage.MessageList;
import vn.briveren.ott.pubsub.event.UpdateChatListViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;

public class ListChatListOperation extends TCPOperation {

    /**
     * Empty by default, which leaves the workspace code off the request. Set a non-empty code
     * before the request is built to send one.
     */
    private String workspaceCode = "";

    public ListChatListOperation() {
        super(140, CommChat.ListChats.iD);
    }

    public String getWorkspaceCode() {
        return workspaceCode;
    }

    public void setWorkspaceCode(String workspaceCode) {
        this.workspaceCode = workspaceCode;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build Request: ListChatList");
        Log.e("CHATTTTTTTTTT", "request chat list: ");
        CommChat.ListChats.Request.Builder builder = CommChat.ListChats.Request.newBuilder();
        // With no session the request sends last time 0. Otherwise it sends the chat update time
        // saved by the last successful reply.
        if (SessionManager.getInstance().getSession() != null) {
            if (TextUtils.isEmpty(Long.toString(SessionManager.getInstance().getSession().getChatLastUpdate()))) {
                builder.setLastTime(0);
            } else {
                builder.setLastTime(SessionManager.getInstance().getSession().getChatLastUpdate());
            }
        } else builder.setLastTime(0);

        Log.e("CHATTTTTTTTTT", "getWorkspaceCode(): " +  getWorkspaceCode());
        if(!TextUtils.isEmpty(getWorkspaceCode())){
            builder.setWorkspaceCode(getWorkspaceCode());
        }
        return builder.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        int message = R.string.system_error;
        if (!reply.hasType()) {
            AppLog.tagApp().detailError("ListChatListOperation has not type");
        } else if (reply.getType() != 0) {
            AppLog.tagApp().detailError("ListChatListOperation type: " + reply.getType());

            message = replyGeneralErrorType(reply.getType());
        } else if (!reply.hasExtension(CommChat.ListChats.iD)) {
            AppLog.tagApp().e("ListChatListOperation has not Extension");
        } else {
            AppLog.tagApp().d("Process reply: ListChatList");

            CommChat.ListChats.Reply replyMessage = reply.getExtension(CommChat.ListChats.iD);
            AppLog.tagApp().d("Chat size: " + replyMessage.getChatsCount());

            Map<String, Chat> chatMap = new HashMap<>();
            Map<String, Message> messageMap = new HashMap<>();

            // Each chat is keyed by its ID, so if the reply repeats an ID the later entry replaces
            // the earlier one. For example, two entries with ID A leave one chat A copied from the
            // second.
            for (int i = 0; i < replyMessage.getChatsCount(); i++) {
                Chat chat = new Chat(replyMessage.getChats(i).getChatId());
                ChatList.copy(chat, replyMessage.getChats(i));
                chatMap.put(chat.getId(), chat);
                // The last message of each chat is copied into a Message and kept in a separate
                // map keyed by message ID.
                Message lastMes = new Message(replyMessage.getChats(i).getLastMessage().getMessageId());
                MessageList.copy(lastMes, replyMessage.getChats(i).getLastMessage());
                messageMap.put(lastMes.getId(), lastMes);
            }

            ChatList list = new ChatList();
            // The maps are loaded into ChatList and MessageList through the without-event insert,
            // and a single UpdateChatListViewEvent with the chat map is posted after both are
            // stored.
            list.insertOrUpdateWithoutEvent(chatMap);

            SqlDatabaseManager.getInstance().insertChatList(list);
            MessageList messages = new MessageList();
            messages.insertOrUpdateWithoutEvent(messageMap);

            SqlDatabaseManager.getInstance().insertMessageList(messages);
            ChatManager.getInstance().updateUnreadCount();
            AppBusManager.getInstance().post(new UpdateChatListViewEvent(chatMap));
            // The reply time becomes the new sync point only after storage. A reply that fails any
            // check above keeps the old time, so the next request asks again from there.
            SessionManager.getInstance().getSession().setChatLastUpdate(reply.getTime());
            SessionManager.getInstance().saveToDb();
            message = -7505;
        }

        // Posted on every path, success included.
        ToastEvent event = new ToastEvent(message);
        AppBusManager.getInstance().post(event);
    }
}
