/*
 * Deletes a whole conversation on the server and then removes it locally. buildRequest sends the
 * chat ID as bytes and returns null when the ID is empty. processReply takes the chat ID from the
 * reply, not from the constructor. It removes that chat's messages and the chat itself, refreshes
 * unread counts, clears the chat link from any contact that held it, and posts DeleteChatEvent
 * when the chat was the active one.
 */
package vn.briveren.ott.operation.chat;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommChat;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.pubsub.event.DeleteChatEvent;
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.briveren.ott.pubsub.event.UpdateContactListViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.SnackBarEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class DeleteConversationOperation extends TCPOperation {

  private String chatID;

  public DeleteConversationOperation(String chatID) {
    super(148, CommChat.DeleteConversation.iD);
    this.chatID = chatID;
  }

  @Override
  public byte[] buildRequest() {
    AppLog.tagApp().d("Build Request: DeleteConversation");

    CommChat.DeleteConversation.Request.Builder builder = CommChat.DeleteConversation.Request.newBuilder();
    // A null or empty ID yields null instead of a payload.
    if (TextUtils.isEmpty(chatID)) {
      AppLog.tagApp().detailError("DeleteConversation: Chat null");
      return null;
    }
    builder.setChatId(ByteStringUtils.walaDecodeToByteString(chatID));

    return builder.build().toByteArray();
  }

  @Override
  public void processReply(CommModel.Reply reply) {
    AppLog.tagApp().d("Process reply: DeleteConversation");
    AppBusManager.instance().post(new HideProgressEvent());
    int message = R.string.system_error;
    if (!reply.hasType()) {
      AppLog.tagApp().detailError("DeleteConversationOperation has not type");
    } else if (reply.getType() != 0) {
      AppLog.tagApp().detailError("DeleteConversationOperation type: " + reply.getType());

      // Non-zero types get their message from the base class's general error mapping.
      message = replyGeneralErrorType(reply.getType());
    } else if (!reply.hasExtension(CommChat.DeleteConversation.iD)) {
      AppLog.tagApp().e("DeleteConversationOperation has not Extension");
    } else {
      CommChat.DeleteConversation.Reply replyMessage = reply.getExtension(CommChat.DeleteConversation.iD);

      // The reply's chat ID bytes are turned into the string form that getChat looks up.
      Chat chat = SqlDatabaseManager.getInstance().getChat(ByteStringUtils.walaEncode(replyMessage.getChatId()));
      if (chat == null) {
        AppLog.tagApp().e("Chat không còn trong database");
        // Returning here skips the closing SnackBarEvent, so a chat already gone locally produces
        // no message.
        return;
      }

      // Messages are removed before the chat row. The view event that follows carries the chat ID
      // with a null chat.
      SqlDatabaseManager.getInstance().removeMessageWitchChat(chat.getId());
      SqlDatabaseManager.getInstance().removeChat(chat.getId());
      ChatManager.getInstance().updateUnreadCount();
      AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(),null));

      // Any contact still holding this chat ID has it reset to an empty string and is saved. A
      // one-entry map keyed by contact ID is then posted so the contact list view gets the change.
      Contact contact = SqlDatabaseManager.getInstance().getContactWithChatID(chat.getId());
      if (contact != null) {
        contact.setChatId("");
        SqlDatabaseManager.getInstance().insertContact(contact);
        Map<String, Contact> contactList = new HashMap<>();
        contactList.put(contact.getId(), contact);
        AppBusManager.getInstance().post(new UpdateContactListViewEvent(contactList));
      }

      // DeleteChatEvent is posted only when the deleted chat is the one ChatManager reports as
      // active.
      if (ChatManager.getInstance().isActiveChat(chat.getId())) {
        AppBusManager.getInstance().post(new DeleteChatEvent());
      }

      message = -7505;
    }
    AppBusManager.getInstance().post(new SnackBarEvent(message));
  }
}
