/*
 * Holds one chat's state: server fields filled in by ChatList.copy, plus local-only flags for
 * selection, check, mute and wallpaper. It has only fields, accessors and a toggle for the check
 * flag; the values it holds are derived in ChatList.copy.
 */
package vn.briveren.ott.model;

import com.google.protobuf.ByteString;

import java.util.ArrayList;

import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.model.others.Wallpaper;
import vn.jalvaro.core.move.model.BaseModel;

public class Chat extends BaseModel {
    /**
     * ChatList.copy maps server type 0 to PEER and any other value to GROUP.
     */
    public enum Type {
        PEER,
        GROUP
    }

    /**
     * ChatList.copy maps server role 0 to NOMAL and any other value to SYSTEM.
     */
    public enum Role {
        NOMAL,
        SYSTEM
    }

    private Type type;
    private Role role;

    /**
     * tên chats
     */
    private String name;

    private boolean noName;

    /**
     * url ảnh
     */
    private String avatar;

    /**
     * thời gian join vào chats
     */
    private long joinTime;

    /**
     * Stays null unless the server chat carries a last message.
     */
    private Message lastMessage = null;

    /**
     * danh sách thành viên trong nhóm
     */
    private ArrayList<Member> members;

    /**
     * Copied from the server only when present; otherwise the previous value is kept.
     */
    private int unReadCount;

    private boolean blocked = false;

    private boolean block = false;

    private boolean hideChat = false;

    private boolean autoMode = false;

    /**
     * Public, so it can be changed directly as well as through setSelected.
     */
    public boolean selected;

    /**
     * ChatList.copy resets it to false when the server omits it, unlike most other flags.
     */
    private boolean disable = false;

    private boolean privateChat = false;

    /**
     * Set only when the server sends it, so an absent value keeps whatever the object already had.
     */
    private boolean markUnread = false;

    private String workSpaceCode;

    /**
     * Not sent by the server. ChatList.copy carries it over from the chat already stored in the
     * database, and does the same for online, upperId and lowerId.
     */
    private Wallpaper wallpaper;

    private String upperId = null;
    private String lowerId = null;
    /**
     * Filled by ChatList.copy from the first member, and only for PEER chats; contactTel comes
     * from the same member.
     */
    private String contactId;
    private String contactTel;
    /**
     * Null until the server sends a temporary phone.
     */
    private String tempPhone;
    private boolean online;

    public String getWorkSpaceCode() {
        return workSpaceCode;
    }

    public void setWorkSpaceCode(String workSpaceCode) {
        this.workSpaceCode = workSpaceCode;
    }

    private boolean viettalkUser = false;

    /**
     * Local check flag flipped by toggle; it is never filled from the server.
     */
    private boolean isCheck;
    /**
     * Starts as false (not muted) until setMuteChat is called.
     */
    private boolean isMuteChat = false;

    public boolean isMuteChat() {
        return isMuteChat;
    }

    public void setMuteChat(boolean muteChat) {
        isMuteChat = muteChat;
    }

    public boolean isMarkUnread() {
        return markUnread;
    }

    public void setMarkUnread(boolean markUnread) {
        this.markUnread = markUnread;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void toggle() {
        // Flips the check flag: false becomes true, and a second call restores false.
        isCheck = !isCheck;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public Message getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    public boolean isNoName() {
        return noName;
    }

    public void setNoName(boolean noName) {
        this.noName = noName;
    }

    public ArrayList<Member> getMembers() {
        // Null on a freshly constructed chat. After ChatList.copy it is always a list, empty when
        // the server sent no members.
        return members;
    }

    public void setMembers(ArrayList<Member> members) {
        this.members = members;
    }

    public Chat() {
    }

    public Chat(ByteString byteString) {
        super(byteString);
    }

    public Chat(String id) {
        super(id);
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isHideChat() {
        return hideChat;
    }

    public void setHideChat(boolean hideChat) {
        this.hideChat = hideChat;
    }

    public boolean isAutoMode() {
        return autoMode;
    }

    public void setAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getUpperId() {
        return upperId;
    }

    public void setUpperId(String upperId) {
        this.upperId = upperId;
    }

    public String getLowerId() {
        return lowerId;
    }

    public void setLowerId(String lowerId) {
        this.lowerId = lowerId;
    }

    public String getContactTel() {
        return contactTel;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public boolean getOnline() {
        // Kept from the stored chat by ChatList.copy, not taken from the server.
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public boolean isPrivateChat() {
        return privateChat;
    }

    public void setPrivateChat(boolean privateChat) {
        this.privateChat = privateChat;
    }

    public Wallpaper getWallpaper() {
        return wallpaper;
    }

    public void setWallpaper(Wallpaper wallpaper) {
        this.wallpaper = wallpaper;
    }

    public boolean isViettalkUser() {
        return viettalkUser;
    }

    public void setViettalkUser(boolean viettalkUser) {
        this.viettalkUser = viettalkUser;
    }

    public boolean isBlock() {
        return block;
    }

    public void setBlock(boolean block) {
        this.block = block;
    }

    public String getTempPhone() {
        return tempPhone;
    }

    public void setTempPhone(String tempPhone) {
        this.tempPhone = tempPhone;
    }
}
