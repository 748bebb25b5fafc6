/*
 * Adds contacts to the chat currently held by ChatManager. buildRequest sends that chat's id
 * together with each contact's decoded id. processReply merges the returned chat into the stored
 * copy, saves it and refreshes the views. A toast reports the result unless the chat is no longer
 * stored locally.
 */
package vn.briveren.ott.operation.chat;

import java.util.ArrayList;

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
import vn.briveren.ott.pubsub.event.UpdateAddMemberViewEvent;
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class AddMembersOperation extends TCPOperation {

	private ArrayList<Contact> list;

	public AddMembersOperation(ArrayList<Contact> list) {
		super(143, CommChat.AddMembers.iD);
		this.list = list;
	}

	@Override
	public byte[] buildRequest() {
		AppLog.tagApp().d("Build AddMembers Request");
		CommChat.AddMembers.Request.Builder builder = CommChat.AddMembers.Request.newBuilder();
		// ChatManager must already hold a chat here; its id is decoded back to bytes, and so is
		// each contact id.
		String chatId = ChatManager.getInstance().getChat().getId();
		builder.setChatId(ByteStringUtils.walaDecodeToByteString(chatId));

		for (Contact item : list) {
			builder.addUserIds(ByteStringUtils.walaDecodeToByteString(item.getId()));
		}

		return builder.build().toByteArray();
	}

	@Override
	public void processReply(CommModel.Reply reply) {
		// The progress indicator is hidden first, so it is dismissed on every outcome, including
		// the early return.
		AppBusManager.getInstance().post(new HideProgressEvent());
		int res = R.string.system_error;
		if (!reply.hasType()) {
			AppLog.tagApp().detailError("AddMembers has not type");
		} else {
			if (reply.getType() != 0) {
				AppLog.tagApp().detailError("AddMembers type: " + reply.getType());
				// Non-zero types use the shared general-error mapping, while a missing type or a
				// missing extension keeps system_error.
				res = replyGeneralErrorType(reply.getType());
			} else if (!reply.hasExtension(CommChat.AddMembers.iD)) {
				AppLog.tagApp().e("AddMembers has not Extension");
			} else {
				AppLog.tagApp().detailInfo("Process AddMembers reply");
				CommChat.AddMembers.Reply rep = reply.getExtension(CommChat.AddMembers.iD);
				Chat chat = SqlDatabaseManager.getInstance().getChat(ByteStringUtils.walaEncode(rep.getChat().getChatId()));
				// If the chat is not in the database, the method returns without any toast.
				if (chat == null) {
					return;
				}
				// The reply's chat fields are copied onto the stored chat, which then becomes
				// ChatManager's current chat whether or not it is the active one.
				ChatList.copy(chat, rep.getChat());
				ChatManager.getInstance().setChat(chat);

				SqlDatabaseManager.getInstance().insertChat(chat);

				AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), chat));
				if (ChatManager.getInstance().isActiveChat(chat.getId()))
					AppBusManager.getInstance().post(new UpdateAddMemberViewEvent());
				res = -7505;
			}
		}
		ToastEvent e = new ToastEvent(res);
		AppBusManager.getInstance().post(e);
	}

}
