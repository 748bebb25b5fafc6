/*
 * Applies a pushed change to a chat's automatic SMS mode. It reads the ReceiveUpdateSmsMode
 * extension, looks the chat up in the local database by its encoded id, and stores the new mode.
 * It refreshes ChatManager's chat when that chat is the open one, then posts view and mode events.
 * An absent payload, a missing extension or an unknown chat ends the call with null and no events.
 */
package vn.briveren.ott.operation.receive;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.ReceiveOperation;
import vn.briveren.ott.core.protobuf.comm.CommChat;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.briveren.ott.pubsub.event.UpdateSmsModeEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class ReceiveUpdateSmsModeOperation extends ReceiveOperation {

  public ReceiveUpdateSmsModeOperation(byte[] data) {
    super(data, CommChat.ReceiveUpdateSmsMode.rECEIVEUPDATESMSMODE);
  }

  @Override
  public <T> T execute() {
    if (getReceive() == null) {
      AppLog.tagApp().detailError("CommChat.ReceiveUpdateSmsMode null");
      return null;
    }
    if (!getReceive().hasExtension(CommChat.ReceiveUpdateSmsMode.rECEIVEUPDATESMSMODE)) {
      AppLog.tagApp().detailError("CommChat.ReceiveUpdateSmsMode had no extension");
      return null;
    }
    AppLog.tagApp().d("Extension: ReceiveUpdateSmsMode");
    CommChat.ReceiveUpdateSmsMode receiveUpdateSmsMode =
        getReceive().getExtension(CommChat.ReceiveUpdateSmsMode.rECEIVEUPDATESMSMODE);
    // The chat id arrives as bytes and is turned into the string key with walaEncode before the
    // lookup.
    Chat chat = SqlDatabaseManager.getInstance().getChat(
            ByteStringUtils.walaEncode(receiveUpdateSmsMode.getChatId()));
    if (chat != null) {
      // The new mode is set on the returned Chat object and stored.
      chat.setAutoMode(receiveUpdateSmsMode.getAutoMode());
      SqlDatabaseManager.getInstance().insertChat(chat);
      // ChatManager is given the updated Chat only when it is active and its active chat has this
      // id.
      if (ChatManager.getInstance().active()) {
        if (ChatManager.getInstance().isActiveChat(chat.getId())) {
          ChatManager.getInstance().setChat(chat);
        }
      }
      // Both events are posted after the database write, so the stored chat already holds the new
      // mode when they go out.
      AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), chat));
      AppBusManager.getInstance().post(new UpdateSmsModeEvent(receiveUpdateSmsMode.getAutoMode()));
      return null;
    }
    return null;
  }
}
