/*
 * Applies a pushed change in group membership to the locally stored chat. execute unwraps the
 * ReceiveMembers extension, loads the chat by the walaEncode form of its id, and then branches on
 * the numeric type. Type 1 appends the listed members, types 2 and 3 drop them, and 0 or any other
 * value only logs. Each changing branch saves the chat through insertChat before posting bus
 * events, so the database already holds the new member list when listeners run. If the current
 * user is among those removed or leaving, the chat is flagged hidden, and the open screen gets a
 * leave-group event instead of a member-list refresh.
 */
package vn.briveren.ott.operation.receive;

import java.util.List;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.ReceiveOperation;
import vn.briveren.ott.core.protobuf.comm.CommChat;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.Member;
import vn.briveren.ott.model.MemberList;
import vn.briveren.ott.pubsub.event.UpdateAddMemberViewEvent;
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.briveren.ott.pubsub.event.UpdateLeaveGroupViewEvent;
import vn.briveren.ott.pubsub.event.UpdateMemberListViewEvent;
import vn.briveren.ott.pubsub.event.UpdateRemoveMemberEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class ReceiveMembersOperation extends ReceiveOperation {

    /**
     * The extension key goes to the base ReceiveOperation along with the raw bytes, and execute
     * checks for that same key before reading anything.
     */
    public ReceiveMembersOperation(byte[] data) {
        super(data, CommChat.ReceiveMembers.rECEIVEMEMBERS);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T execute() {
        // With protobuf, getExtension on a missing extension yields a default instance rather than
        // failing, so a payload without it is rejected here.
        if (!getReceive().hasExtension(CommChat.ReceiveMembers.rECEIVEMEMBERS)) {
            AppLog.tagApp().detailError("CommChat.ReceiveMembers had no extension");
            return null;
        }

        CommChat.ReceiveMembers receiveMembers = getReceive().getExtension(CommChat.ReceiveMembers.rECEIVEMEMBERS);
        // Only chatId and type are required. The member list may be empty, and then the add,
        // remove and leave branches still save the chat and post events with nothing changed.
        if (!receiveMembers.hasChatId() || !receiveMembers.hasType()) {
            AppLog.tagApp().detailDebug("CommChat.ReceiveMembers null required");
            return null;
        }

        // A chat that is not already in the local database is never created from this message, so
        // the update is dropped.
        Chat chat = SqlDatabaseManager.getInstance().getChat(ByteStringUtils.walaEncode(receiveMembers.getChatId()));
        if (chat == null) {
            AppLog.tagApp().detailDebug("Chat null");
            return null;
        }

        List<CommModel.Member> list;
        Member member;
        // The type codes are 0 update, 1 add, 2 remove and 3 leave. Case order in a switch has no
        // effect, so remove sitting after leave changes nothing.
        switch (receiveMembers.getType()) {
            case 0: // update
                AppLog.tagApp().d("ReceiveMembers: UPDATE");
                break;

            case 1: // add
                AppLog.tagApp().d("ReceiveMembers: ADD " + receiveMembers.getMembersCount());
                if (receiveMembers.getMembersCount() > 0) {
                    list = receiveMembers.getMembersList();
                    for (CommModel.Member tmp : list) {
                        // Each incoming member becomes a Member built from its raw id and filled
                        // by MemberList.copy. It is appended without checking for an existing
                        // entry with the same id.
                        member = new Member(tmp.getMemberId());
                        MemberList.copy(member, tmp);
                        chat.getMembers().add(member);
                    }
                }

                // Saving comes before the events, so handlers that reload the chat see the added
                // members.
                SqlDatabaseManager.getInstance().insertChat(chat);
                // ChatManager's copy is replaced and the add-member screen refreshed only when
                // this chat is the one currently open. The chat list event below is posted in
                // every case.
                if (ChatManager.getInstance().isActiveChat(chat.getId())) {
                    ChatManager.getInstance().setChat(chat);
                    AppBusManager.getInstance().post(new UpdateAddMemberViewEvent());
                }

                AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), chat));
                break;

            case 3: // leave
                AppLog.tagApp().d("ReceiveMembers: LEAVE");
                // isMeLeave records whether the current user's id is in the list. That entry is
                // not removed from the member list; the chat is hidden instead and the loop moves
                // on.
                boolean isMeLeave = false;
                if (receiveMembers.getMembersCount() > 0) {
                    list = receiveMembers.getMembersList();
                    for (CommModel.Member tmp : list) {
                        // isMe is given the walaEncode string, the same form that stored member
                        // ids are compared in.
                        if (SessionManager.getInstance().isMe(ByteStringUtils.walaEncode(tmp.getMemberId()))) {
                            chat.setHideChat(true);
                            isMeLeave = true;
                            continue;
                        }

                        Member memberToDelete = new Member(tmp.getMemberId());
                        MemberList.copy(memberToDelete, tmp);
                        // Stored members are compared by id string against the leaving member's
                        // id, and matches are removed from chat.getMembers().
                        for (int i = 0; i < chat.getMembers().size(); i++) {
                            if (chat.getMembers().get(i).getId().equals(memberToDelete.getId())) {
                                chat.getMembers().remove(i);
                            }
                        }
                    }
                }

                SqlDatabaseManager.getInstance().insertChat(chat);
                // Unlike the add and remove branches, this branch also requires
                // ChatManager.active() before it replaces the open chat and posts the view events.
                if (ChatManager.getInstance().active() && ChatManager.getInstance().isActiveChat(chat.getId())) {
                    ChatManager.getInstance().setChat(chat);
                    if (isMeLeave) {
                        AppBusManager.getInstance().post(new UpdateLeaveGroupViewEvent());
                    } else {
                        AppBusManager.getInstance().post(new UpdateMemberListViewEvent());
                    }
                }

                AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), chat));
                break;

            case 2: // remove
                AppLog.tagApp().d("ReceiveMembers: REMOVE " + receiveMembers.getMembersCount());
                boolean isMeRemove = false;
                if (receiveMembers.getMembersCount() > 0) {
                    list = receiveMembers.getMembersList();
                    for (CommModel.Member tmp : list) {
                        // Removing the current user is handled like leaving: the chat is hidden
                        // and the user's own entry stays in the member list.
                        if (SessionManager.getInstance().isMe(ByteStringUtils.walaEncode(tmp.getMemberId()))) {
                            isMeRemove = true;
                            chat.setHideChat(true);
                            continue;
                        }

                        // Removes the first stored member whose id matches and then stops
                        // scanning. For example, members [A, B, C] with B in the list end as [A,
                        // C].
                        for (int i = 0; i < chat.getMembers().size(); i++) {
                            if (chat.getMembers().get(i).getId().equals(ByteStringUtils.walaEncode(tmp.getMemberId()))) {
                                chat.getMembers().remove(i);
                                break;
                            }
                        }
                    }
                }

                SqlDatabaseManager.getInstance().insertChat(chat);
                if (ChatManager.getInstance().isActiveChat(chat.getId())) {
                    ChatManager.getInstance().setChat(chat);
                    // Removing others posts UpdateRemoveMemberEvent, while the leave branch posts
                    // UpdateMemberListViewEvent for the same kind of change.
                    if (isMeRemove) {
                        AppBusManager.getInstance().post(new UpdateLeaveGroupViewEvent());
                    } else {
                        AppBusManager.getInstance().post(new UpdateRemoveMemberEvent());
                    }
                }

                AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), chat));
                break;

            default:
                AppLog.tagApp().d("ReceiveMembers: OTHER");
                break;
        }

        // The result is always null. Every effect of this operation travels through the database
        // and the bus.
        return null;
    }
}
