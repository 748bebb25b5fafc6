/*
 * Creates a one-to-one chat inside a workspace by sending a phone number together with a workspace
 * code, both taken from the constructor. Reply handling follows a chain of checks, and each
 * failure is logged: a non-zero type, a missing extension, a missing chat, a missing required
 * field or a non-peer chat type. On success the chat is stored, the chat view and the linked
 * contact are updated, and unread counts are refreshed. For a PCONTACT contact not in auto mode,
 * an SMS-mode update is also fired. A SnackBarEvent closes every reply.
 */
package vn.briveren.ott.operation.chat;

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
import vn.briveren.ott.pubsub.event.CreatePeerChatEvent;
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.SnackBarEvent;

public class CreatePeerChatWorkspaceOperation extends TCPOperation {

  private String contactID = null;
  private String contactTel = null;
  private String workspaceCode = null;

  public CreatePeerChatWorkspaceOperation(String tel, String workspaceCode) {
    super(141, CommChat.CreateChat.iD);
    this.contactTel = tel;
    this.workspaceCode = workspaceCode;
  }

  @Override
  public byte[] buildRequest() {
    CommChat.CreateChat.Request.Builder builder = CommChat.CreateChat.Request.newBuilder();
    // Both constructor arguments are set on every request and must be non-null, because generated
    // protobuf setters reject null.
    builder.setTel(contactTel);
    builder.setWorkspaceCode(workspaceCode);
    return builder.build().toByteArray();
  }

  @Override
  public void processReply(CommModel.Reply reply) {
    AppBusManager.instance().post(new HideProgressEvent());
    // Default text for any check that fails without choosing a message of its own.
    int message = R.string.system_error;
    if (!reply.hasType()) {
      AppLog.tagApp().detailError("Create peer Chat has not type");
    } else if (reply.getType() != 0) {
      AppLog.tagApp().detailError("Create peer Chat type: " + reply.getType());
      // Type 1008 gets the invalid-phone text plus a CreatePeerChatEvent carrying the code. Other
      // non-zero types get -7505 and no event.
      if (reply.getType() == 1008){
        message = R.string.telInvalid;
        AppBusManager.instance().post(new CreatePeerChatEvent(reply.getType()));
      } else {
        message = -7505;
      }
    } else if (!reply.hasExtension(CommChat.CreateChat.iD)) {
      AppLog.tagApp().detailError("Create peer Chat has not Extension");
    } else {
      CommChat.CreateChat.Reply replyMessage = reply.getExtension(CommChat.CreateChat.iD);
      if (!replyMessage.hasChat()) {
        AppLog.tagApp().detailError("Create peer Chat reply has not chat");
      } else {
        CommModel.Chat commChat = replyMessage.getChat();
        if (!commChat.hasType() || !commChat.hasName() || !commChat.hasJoinTime() || !commChat.hasChatId()) {
          AppLog.tagApp().detailError("CommChat.Create peer Chat chat: miss some required");
        } else {
          if (commChat.getType() != 0) {
            AppLog.tagApp().detailError("CommChat.Create peer Chat chat error CommModel.Chat.Type.PEER_VALUE");
          } else {
            AppLog.tagApp().d("Process Reply: Create Chat");
            Chat chat = new Chat(commChat.getChatId());
            ChatList.copy(chat, commChat);
            AppLog.tagApp().d("CHECK CHAT AUTOMODE: " + chat.isAutoMode());
            SqlDatabaseManager.getInstance().insertChat(chat);
            AppBusManager.instance().post(new UpdateChatViewEvent(chat.getId(),chat));
            // The contact is found through the chat's contact ID and then pointed back at the
            // chat, so both stored records refer to each other.
            Contact contact = SqlDatabaseManager.getInstance().getContact(chat.getContactId());
            if (contact != null && chat.getType() == Chat.Type.PEER) {
              contact.setChatId(chat.getId());
              SqlDatabaseManager.getInstance().insertContact(contact);
            }
            ChatManager.getInstance().updateUnreadCount();
            AppBusManager.instance().post(new CreatePeerChatEvent(chat));

            // The SMS-mode update is fired only for a PCONTACT contact whose chat reports auto
            // mode off, passing true for this chat ID.
            if (contact != null && contact.getType() == Contact.Type.PCONTACT) {
              if (!chat.isAutoMode()) {
                UpdateSMSModeOperation op = new UpdateSMSModeOperation(chat.getId(), true);
                op.fire();
              }
            }
          }
          message = -7505;
        }
      }
    }
    AppBusManager.instance().post(new SnackBarEvent(message));
  }
}
