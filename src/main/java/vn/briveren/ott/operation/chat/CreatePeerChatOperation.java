/*
 * Asks the server to create a one-to-one chat with a contact, identified either by phone number or
 * by member ID, and turns the reply into local state. buildRequest picks the identifier from
 * isTel, which only setSendByTel changes, so that setter must run before the request is built.
 * processReply runs a chain of checks on the reply, and a chat is stored only after a zero reply
 * type, the CreateChat extension, a chat with type, name, join time and ID, and chat type 0. The
 * chat is then saved, the matching contact is linked to it, unread counts are refreshed and events
 * are posted to the app bus.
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
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class CreatePeerChatOperation extends TCPOperation {

  private String contactID = null;
  private String contactTel = null;

  /**
   * Chooses the request form: true sends contactTel, false sends contactID decoded to bytes.
   */
  private boolean isTel = false;

  /**
   * With this constructor contactID stays null, so setSendByTel(true) must be called before the request
   * is built. Otherwise the members branch runs with a null ID.
   */
  public CreatePeerChatOperation(String tel) {
    super(141, CommChat.CreateChat.iD);
    this.contactTel = tel;
  }

  public CreatePeerChatOperation(String userId, String tel) {
    super(141, CommChat.CreateChat.iD);
    this.contactID = userId;
    this.contactTel = tel;
  }

  @Override
  public byte[] buildRequest() {
    AppLog.tagApp().d("Build Request: Create Chat " + isTel + " / " + contactTel + " / " + contactID);
    CommChat.CreateChat.Request.Builder builder = CommChat.CreateChat.Request.newBuilder();
    // isTel defaults to false, so the member ID is sent unless setSendByTel(true) was called.
    if (isTel) {
      builder.setTel(contactTel);
    } else {
      builder.addMembers(ByteStringUtils.walaDecodeToByteString(contactID));
    }
    return builder.build().toByteArray();
  }

  @Override
  public void processReply(CommModel.Reply reply) {
    AppBusManager.instance().post(new HideProgressEvent());
    // Starts as the system error text, and only the branches that assign it change what the
    // closing SnackBarEvent shows. Every check that fails without assigning it, such as a missing
    // type, extension, chat or required field, reports this default.
    int message = R.string.system_error;
    if (!reply.hasType()) {
      AppLog.tagApp().detailError("Create peer Chat has not type");
    } else if (reply.getType() != 0) {
      AppLog.tagApp().detailError("Create peer Chat type: " + reply.getType());
      // Reply type 1008 is the one error that gets the invalid-phone text and also posts a
      // CreatePeerChatEvent carrying the type code, so listeners hear of the failure. Other
      // non-zero types post no such event.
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
            // The chat is saved and the chat view is updated before the contact lookup, so
            // listeners get the new chat even when no contact matches.
            SqlDatabaseManager.getInstance().insertChat(chat);
            AppBusManager.instance().post(new UpdateChatViewEvent(chat.getId(), chat));
            Contact contact = SqlDatabaseManager.getInstance().getContact(chat.getContactId());
            // The contact is pointed at the new chat and written back only for peer chats, so
            // later reads of that contact carry this chat ID.
            if (contact != null && chat.getType() == Chat.Type.PEER) {
              contact.setChatId(chat.getId());
              SqlDatabaseManager.getInstance().insertContact(contact);
            }
            ChatManager.getInstance().updateUnreadCount();
            AppBusManager.instance().post(new CreatePeerChatEvent(chat));

            // For a PCONTACT contact whose chat is not in auto mode, a separate
            // UpdateSMSModeOperation is fired with true for this chat ID. It runs as its own
            // operation after this reply's events have been posted.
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
    // Posted on every path, after the progress indicator was hidden at the start, so each reply
    // ends with a snackbar.
    AppBusManager.instance().post(new SnackBarEvent(message));
  }

  public void setSendByTel(boolean byTel) {
    isTel = byTel;
  }
}
