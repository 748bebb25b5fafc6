/*
 * Holds a member's name, avatar URL, phone, last-seen time and two flags over BaseModel's id. copy
 * builds a fresh instance from a wire Member and sets only the fields the message carries; the
 * rest keep Java defaults. The avatar is turned into a full thumbnail URL using the current
 * session's image base URL.
 */
package vn.briveren.ott.model;

import com.google.protobuf.ByteString;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.jalvaro.core.move.model.BaseModel;

public class Member extends BaseModel {

    private String name;
    private String avatar;
    private String tel;
    private long lastSeen;
    private boolean follow; // follow timeline user
    private boolean viettalk_user; // là talk user

    /**
     * Logs and returns null when the message has no member id, so callers must check the result
     * before adding it anywhere.
     */
    public static Member copy(CommModel.Member member) {
        if (!member.hasMemberId()) {
            AppLog.tagApp().detailError("system err");
            return null;
        }

        Member copied = new Member(member.getMemberId());
        if (member.hasName()) {
            copied.setName(member.getName());
        }

        if (member.hasAvatar()) {
            // Needs a current session from SessionManager. The URL has the form base + "/" + key +
            // "_thumb.png", the same as for contacts.
            copied.setAvatar(SessionManager.getInstance().getSession().getImageBaseUrl() + "/" + member.getAvatar() + "_thumb.png");
        }

        if (member.hasLastSeen()) {
            copied.setLastSeen(member.getLastSeen());
        }

        if (member.hasViettalkUser()) {
            copied.setViettalk_user(member.getViettalkUser());
        }
        if (member.hasFollow()) {
            copied.setFollow(member.getFollow());
        }
        if (member.hasTel()) {
            copied.setTel(member.getTel());
        }
        return copied;
    }

    public Member(String id) {
        super(id);
    }

    public Member(ByteString id) {
        super(id);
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

    public long getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public boolean isViettalk_user() {
        return viettalk_user;
    }

    public void setViettalk_user(boolean viettalk_user) {
        this.viettalk_user = viettalk_user;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
