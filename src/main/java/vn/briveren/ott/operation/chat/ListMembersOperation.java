/*
 * Loads the member list of one chat from the server and stores it on the local chat. The chat ID
 * from the constructor is used both to build the request and to find the stored chat when the
 * reply arrives. The returned members replace the chat's member list as a whole. The chat is then
 * saved, handed to ChatManager if active, and the member list view is told to refresh.
 */
package vn.briveren.ott.operation.chat;

import android.text.TextUtils;

import java.util.ArrayList;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommChat;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.Member;
import vn.briveren.ott.model.MemberList;
import vn.briveren.ott.pubsub.event.UpdateMemberListViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class ListMembersOperation extends TCPOperation {

  private String chatID;

  public ListMembersOperation(String chatID) {
    super(142, CommChat.ListMembers.iD);
    this.chatID = chatID;
  }

  @Override
  public byte[] buildRequest() {
    AppLog.tagApp().detailInfo("Build ListMembers Request");

    // A null or empty ID produces null instead of a payload.
    if (TextUtils.isEmpty(chatID)) {
      AppLog.tagApp().detailError("Chat ID null");
      return null;
    }

    CommChat.ListMembers.Request.Builder builder = CommChat.ListMembers.Request.newBuilder();
    builder.setChatId(ByteStringUtils.walaDecodeToByteString(chatID));

    return builder.build().toByteArray();
  }

  @Override
  public void processReply(CommModel.Reply reply) {
    int message = R.string.system_error;
    if (!reply.hasType()) {
      AppLog.tagApp().detailError("ListMembers has not type");
    } else if (reply.getType() != 0) {
      AppLog.tagApp().detailError("ListMembers type: " + reply.getType());

      message = replyGeneralErrorType(reply.getType());
    } else if (!reply.hasExtension(CommChat.ListMembers.iD)) {
      AppLog.tagApp().e("ListMembers has not Extension");
    } else {
      AppLog.tagApp().detailInfo("Process ListMembers reply ok");

      CommChat.ListMembers.Reply replyMessage = reply.getExtension(CommChat.ListMembers.iD);
      AppLog.tagApp().detailInfo("ListMembers size: " + replyMessage.getMembersCount());

      // The stored chat is found by the constructor's ID, not by any ID in the reply. If it is
      // missing, the return skips the ToastEvent below.
      Chat chat = SqlDatabaseManager.getInstance().getChat(chatID);
      if (chat == null) {
        return;
      }

      // The new list follows the reply's order. A reply with no members yields an empty list,
      // which clears the chat's members.
      ArrayList<Member> members = new ArrayList<>();
      for (int i = 0; i < replyMessage.getMembersCount(); i++) {
        Member member = new Member(replyMessage.getMembers(i).getMemberId());
        MemberList.copy(member, replyMessage.getMembers(i));
        members.add(member);
      }

      chat.setMembers(members);

      SqlDatabaseManager.getInstance().insertChat(chat);
      // ChatManager is refreshed only for the active chat, so an open screen shows the same
      // members as storage.
      if (ChatManager.getInstance().isActiveChat(chat.getId())) {
        ChatManager.getInstance().setChat(chat);
      }
      AppBusManager.getInstance().post(new UpdateMemberListViewEvent());
      message = -7505;
    }

    // Posted on every path except the missing-chat return.
    ToastEvent event = new ToastEvent(message);
    AppBusManager.getInstance().post(event);
  }
}
