/*
 * Creates a group chat from a list of contacts. buildRequest sends each contact's decoded id as a
 * member. processReply checks the returned chat, stores it with its last message and refreshes the
 * chat list. The reply is accepted only when type, name, join time, last message and chat id are
 * all present, and a snackbar reports the outcome.
 */
package vn.briveren.ott.operation.chat;

import java.util.ArrayList;
import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommChat;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.ChatList;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.pubsub.event.CreateChatEvent;
import vn.briveren.ott.pubsub.event.UpdateChatListViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.SnackBarEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class CreateGroupChatOperation extends TCPOperation {

	private ArrayList<Contact> list;

	public CreateGroupChatOperation(ArrayList<Contact> list) {
		super(141, CommChat.CreateChat.iD);
		this.list = list;
	}

	@Override
	public byte[] buildRequest() {
		AppLog.tagApp().d("Build Request: Create group");
		CommChat.CreateChat.Request.Builder builder = CommChat.CreateChat.Request.newBuilder();
		for (Contact item : list) {
			builder.addMembers(ByteStringUtils.walaDecodeToByteString(item.getId()));
		}
		return builder.build().toByteArray();
	}

	@Override
	public void processReply(CommModel.Reply reply) {
		AppLog.tagApp().d("Process reply: Create group");
		// Progress is hidden before any check, so every reply dismisses it.
		AppBusManager.getInstance().post(new HideProgressEvent());
		int res = R.string.system_error;
		if (!reply.hasType()) {
			AppLog.tagApp().detailError("Create group Chat has not type");
		} else {
			if (reply.getType() != 0) {
				AppLog.tagApp().detailError("Create group Chat type: " + reply.getType());
			} else if (!reply.hasExtension(CommChat.CreateChat.iD)) {
				AppLog.tagApp().detailError("Create group Chat has not Extension");
			} else {
				CommChat.CreateChat.Reply rep = reply.getExtension(CommChat.CreateChat.iD);
				if (!rep.hasChat()) {
					AppLog.tagApp().detailError("Create group Chat reply has not chat");
				} else {
					CommModel.Chat item = rep.getChat();
					// A chat lacking any of these five fields is rejected, and res stays
					// system_error.
					if (!item.hasType() ||
							!item.hasName() ||
							!item.hasJoinTime() ||
							!item.hasLastMessage() ||
							!item.hasChatId()) {
						AppLog.tagApp().detailError("CommChat.Create group Chat chat: miss some required");
					} else {
						// Only chats of type 1 are stored and announced. A chat of another type
						// still reaches the unread count update and counts as success with -7505.
						if (item.getType() == 1) {
							Chat chat = new Chat(ByteStringUtils.walaEncode(item.getChatId()));
							ChatList.copy(chat, item);

							SqlDatabaseManager.getInstance().insertChat(chat);
							if(chat.getLastMessage() != null)
								SqlDatabaseManager.getInstance().insertMessage(chat.getLastMessage());

							// The current chat is replaced only when ChatManager is active and
							// already on this chat id.
							if (ChatManager.getInstance().active() && ChatManager.getInstance().isActiveChat(chat.getId())) {
								ChatManager.getInstance().setChat(chat);
							}
							AppBusManager.getInstance().post(new CreateChatEvent(chat));
							// The full chat list is reread after the insert, and an empty map
							// posts no update.
							Map<String, Chat> items = SqlDatabaseManager.getInstance().getChatList();
							if(items.size() > 0)
								AppBusManager.getInstance().post(new UpdateChatListViewEvent(items));
						}

						ChatManager.getInstance().updateUnreadCount();
						res = -7505;
					}
				}
			}
		}
		SnackBarEvent e = new SnackBarEvent(res);
		AppBusManager.getInstance().post(e);
	}

}
