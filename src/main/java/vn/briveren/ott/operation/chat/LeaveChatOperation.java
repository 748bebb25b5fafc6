/*
 * Leaves a chat on the server and, once the server confirms, hides it locally instead of deleting
 * it. The request carries the ID of the Chat passed in, while the chat ID in the reply decides
 * which stored chat is changed. That chat is flagged hidden, saved, and pushed into ChatManager if
 * it is active. The chat view and the leave-group view are then told to refresh.
 */
package vn.briveren.ott.operation.chat;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommChat;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.briveren.ott.pubsub.event.UpdateLeaveGroupViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class LeaveChatOperation extends TCPOperation {
  private Chat chat;

  public LeaveChatOperation(Chat chat) {
    super(145, CommChat.LeaveChat.iD);
    this.chat = chat;
  }

  @Override
  public byte[] buildRequest() {
    AppLog.tagApp().detailInfo("Build LeaveChat Request");

    // With no chat there is no ID to send, so null is returned instead of a payload.
    if (chat == null) {
      AppLog.tagApp().detailError("LeaveChat Request - chat null");
      return null;
    }

    CommChat.LeaveChat.Request.Builder builder = CommChat.LeaveChat.Request.newBuilder();
    builder.setChatId(ByteStringUtils.walaDecodeToByteString(chat.getId()));

    return builder.build().toByteArray();
  }

  @Override
  public void processReply(CommModel.Reply reply) {
    AppBusManager.getInstance().post(new HideProgressEvent());

    AppLog.tagApp().detailInfo("Process LeaveChat reply: " + reply.getType());

    // Failures are only logged: no path in this method posts a SnackBarEvent or ToastEvent.
    if (!reply.hasType()) {
      AppLog.tagApp().detailError("LeaveChat has not type");

    } else if (reply.getType() != 0) {
      AppLog.tagApp().detailError("LeaveChat type: " + reply.getType());

    } else if (!reply.hasExtension(CommChat.LeaveChat.iD)) {
      AppLog.tagApp().e("LeaveChat has not Extension");

    } else {
      CommChat.LeaveChat.Reply replyMessage = reply.getExtension(CommChat.LeaveChat.iD);

      Chat chat = SqlDatabaseManager.getInstance().getChat(ByteStringUtils.walaEncode(replyMessage.getChatId()));
      // A chat missing from the database ends processing quietly, with no view events.
      if (chat == null) {
        return;
      }

      // Only the hidden flag changes, so the chat and its messages stay in storage.
      chat.setHideChat(true);

      SqlDatabaseManager.getInstance().insertChat(chat);
      // The active chat held by ChatManager is replaced so an open screen sees the hidden flag.
      if (ChatManager.getInstance().isActiveChat(chat.getId())) {
        ChatManager.getInstance().setChat(chat);
      }
      AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(),chat));
      AppBusManager.getInstance().post(new UpdateLeaveGroupViewEvent());
    }
  }
}
