/*
 * Keeps a sortable list of chats and converts server CommModel.Chat messages into Chat objects.
 * copy fills an existing Chat field by field, and leaves most fields untouched when the server
 * omits them. It then reloads wallpaper, online state, upperId and lowerId from the copy already
 * in the database, so a server refresh does not wipe them. The two sort helpers order the list
 * with SortChat.
 */
package vn.briveren.ott.model;

import java.util.ArrayList;
import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.model.messsage.MessageList;
import vn.briveren.ott.model.others.SortChat;
import vn.jalvaro.core.move.model.BaseModelList;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class ChatList extends BaseModelList<Chat> {
    @Override
    protected void onChanged() {
    }

    /**
     * des must already carry its id. src's chat id is used only to look up the stored copy at the
     * end.
     */
    public static void copy(Chat des, CommModel.Chat src) {

        // region type
        if (src.getType() == 0) {
            des.setType(Chat.Type.PEER);
        } else {
            des.setType(Chat.Type.GROUP);
        }
        // endregion

        //region role
        if (src.getRole() == 0) {
            des.setRole(Chat.Role.NOMAL);
        } else {
            des.setRole(Chat.Role.SYSTEM);
        }
        //endregion

        //region name
        if (src.hasName()) {
            des.setName(src.getName());
        }
        //endregion

        //region avatar
        if (src.hasAvatar()) {
            // Builds a thumbnail URL from the session image base URL; for example, key a1 gives
            // <base>/a1_thumb.png. A missing avatar becomes an empty string, never null.
            String avatar = SessionManager.getInstance().getSession().getImageBaseUrl() + "/" + src.getAvatar() + "_thumb.png";
            des.setAvatar(avatar);
        }else {
            des.setAvatar("");
        }
        //endregion

        //region jointime
        if (src.hasJoinTime()) {
            des.setJoinTime(src.getJoinTime());
        }
        //endregion

        // region last message
        if (src.hasLastMessage()) {
            // The last message is rebuilt from scratch with the encoded message id and then filled
            // by MessageList.copy.
            Message message = new Message(ByteStringUtils.walaEncode(src.getLastMessage().getMessageId()));
            MessageList.copy(message, src.getLastMessage());
            des.setLastMessage(message);
        }
        // endregion

        // region noname
        if (src.hasNoname()) {
            des.setNoName(src.getNoname());
        }
        // endregion

        //region members
        if (src.getMembersCount() > 0) {
            ArrayList<Member> members = new ArrayList<Member>();
            for (CommModel.Member member : src.getMembersList()) {
                Member item = new Member(ByteStringUtils.walaEncode(member.getMemberId()));
                AppLog.tagApp().e("ONLINEOFLINE: ChatListOperation: " + item.getLastSeen());
                MemberList.copy(item, member);
                members.add(item);
            }
            // For a PEER chat the first member is taken as the contact, so contactId and
            // contactTel come from it.
            if (members.size() > 0 && des.getType() == Chat.Type.PEER) {
                des.setContactId(members.get(0).getId());
                des.setContactTel(members.get(0).getTel());
            }
            des.setMembers(members);
        }else {
            // An empty list rather than null, so members is never null after copy.
            des.setMembers(new ArrayList<Member>());
        }
        //endregion

        // region unreadcount
        if (src.hasUnreadCount()) {
            des.setUnReadCount(src.getUnreadCount());
        }
        // endregion

        // region blocked
        if (src.hasBlocked()) {
            des.setBlocked(src.getBlocked());
        }
        // endregion

        if (src.hasBlock()) {
            des.setBlock(src.getBlock());
        }

        // region hide chat
        if (src.hasHideChat()) {
            des.setHideChat(src.getHideChat());
        }
        // endregion

        // region auto response mode
        if (src.hasAutoMode()) {
            des.setAutoMode(src.getAutoMode());
        }
        // endregion

        // region disable
        if (src.hasDisable()) {
            des.setDisable(src.getDisable());
        } else {
            // disable and privateChat are reset to false when absent, unlike the other flags,
            // which keep their old value.
            des.setDisable(false);
        }
        // endregion

        if (src.hasHideChat()) {
            // Together with the block above, hideChat ends as the server value when present and
            // false otherwise.
            des.setHideChat(src.getHideChat());
        } else {
            des.setHideChat(false);
        }

        if (src.hasPrivateChat()) {
            des.setPrivateChat(src.getPrivateChat());
        } else {
            des.setPrivateChat(false);
        }

        if(src.hasTempPhone()){
            des.setTempPhone(src.getTempPhone());
        }

        if(src.hasMarkUnread()){
            des.setMarkUnread(src.getMarkUnread());
        }

        if (src.hasWorkspaceCode()) {
            des.setWorkSpaceCode(src.getWorkspaceCode());
        }

        // giu lai cac thong tin local da luu trong db
        Chat chat = SqlDatabaseManager.getInstance().getChat(ByteStringUtils.walaEncode(src.getChatId()));
        if (chat != null) {
            des.setWallpaper(chat.getWallpaper());
            des.setOnline(chat.getOnline());
            des.setUpperId(chat.getUpperId());
            des.setLowerId(chat.getLowerId());
        }
    }



    public void sortWithTime() {
        // Sorts the list in place using SortChat's order.
        sortByType(new SortChat());
    }

    public void insertOrUpdateWithSortViaTime(Map<String, Chat> chatMap) {
        // Merges the map into the list and keeps it in SortChat order.
        insertOrUpdateWithSort(chatMap, new SortChat());
    }
}
