/*
 * Uploads a new group avatar as a multipart file and, on success, points the stored chat at the
 * server's thumbnail. buildRequest sets the uid and sid form parameters from the current session
 * and also returns the request body with the chat id, so the upload carries those parameters only
 * after it runs. processReply deletes the local file, rewrites the chat's avatar URL, saves the
 * chat and refreshes the views, then shows a toast.
 */
package vn.briveren.ott.operation.chat;

import java.io.File;
import java.util.HashMap;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.HTTPMultipartFileOperation;
import vn.briveren.ott.core.protobuf.comm.CommChat;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.briveren.ott.pubsub.event.UpdateInfoGroupEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;
import vn.jalvaro.core.move.utilities.FileUtilis;
import vn.jalvaro.core.move.utilities.StringUtils;

public class ChangeGroupAvatarOperation extends HTTPMultipartFileOperation {
	private File filePath;
	private String chatID;

	public ChangeGroupAvatarOperation(String chatID, String filePath) {
		// The same path is wrapped twice: once for the upload and once kept so the file can be
		// deleted after a successful reply.
		super(152, CommChat.ChangeGroupAvatar.iD, new File(filePath));

		this.filePath = new File(filePath);
		this.chatID = chatID;
	}

	@Override
	public byte[] buildRequest() {
		AppLog.tagApp().detailDebug("Build Request ChangeGroupAvatar");
		CommChat.ChangeGroupAvatar.Request.Builder builder = CommChat.ChangeGroupAvatar.Request.newBuilder();
		// The profile and session ids are encoded with uuidEncode for the form, while the chat id
		// goes into the protobuf body as bytes.
		String uid = StringUtils.uuidEncode(SessionManager.getInstance().getProfile().getId());
		String sid = StringUtils.uuidEncode(SessionManager.getInstance().getSession().getId());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("sid", sid);
		setParams(params);
		builder.setChatId(ByteStringUtils.walaDecodeToByteString(this.chatID));
		return builder.build().toByteArray();
	}

	@Override
	public void processReply(CommModel.Reply reply) {
		AppLog.tagApp().detailDebug("Process Reply ChangeGroupAvatar");
		int resid = R.string.system_error;
		if (!reply.hasType()) {
			AppLog.tagApp().detailError("ChangeGroupAvatar has not type");
		} else if (reply.getType() != 0) {
			AppLog.tagApp().detailError("ChangeGroupAvatar type: " + reply.getType());

		} else if (!reply.hasExtension(CommChat.ChangeGroupAvatar.iD)) {
			AppLog.tagApp().detailError("ChangeGroupAvatar has not Extension");
		} else {
			AppLog.tagApp().detailInfo("ChangeGroupAvatar done");
			CommChat.ChangeGroupAvatar.Reply rep = reply.getExtension(CommChat.ChangeGroupAvatar.iD);
			// The file is deleted before the chat lookup, so it is removed even when the chat is
			// gone and the method returns without a toast.
			FileUtilis.deleteFile(filePath);
			String id = ByteStringUtils.walaEncode(rep.getChatId());
			Chat chat = SqlDatabaseManager.getInstance().getChat(id);
			if (chat == null) {
				AppLog.tagApp().e("Chat không còn trong database");
				return;
			}
			// For base B and avatar key k, the URL is B/k_thumb.png.
			String avatarGroup = SessionManager.getInstance().getSession().getImageBaseUrl() + "/" + rep.getAvatar() + "_thumb.png";
			chat.setAvatar(avatarGroup);
			
			SqlDatabaseManager.getInstance().insertChat(chat);

			AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), chat));
			// ChatManager and the group info view are updated only when this chat is the active
			// one.
			if (ChatManager.getInstance().isActiveChat(chat.getId())) {
				ChatManager.getInstance().setChat(chat);
				AppBusManager.getInstance().post(new UpdateInfoGroupEvent());
			}
			resid = R.string.chat_setting_change_avatar_success;

		}
		ToastEvent e = new ToastEvent(resid);
		AppBusManager.getInstance().post(e);
	}

}
