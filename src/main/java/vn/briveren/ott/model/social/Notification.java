/*
 * Turns a CommModel.Notification protobuf message into a Notification model. It fills either a new
 * object keyed by the encoded notification id or an existing one passed in. The message must carry
 * id, type, source, user id, data and time, or copy logs an error and returns null. Unseen, refId
 * and keyNotification are copied only when present. The numeric type code maps to the Type enum,
 * and the source member is converted through Member.copy.
 */
package vn.briveren.ott.model.social;

import com.google.protobuf.ByteString;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Member;
import vn.jalvaro.core.move.model.BaseModel;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class Notification extends BaseModel {

    public enum Type {
        LIKE, COMMENT, FOLLOW_USER, FOLLOW_POST, SHARE
    }

    private Type type = null;
    private Member source = null;
    private ByteString userId = null;
    private String data = null;
    /**
     * Starts at -7505 and stays there until copy or setTime writes it.
     */
    private long time = -7505;
    private boolean unseen = false;
    private ByteString refId = null;
    private ByteString keyNotification = null;

    public Notification(String id) {
        super(id);
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public ByteString getKeyNotification() {
        return keyNotification;
    }

    public void setKeyNotification(ByteString keyNotification) {
        this.keyNotification = keyNotification;
    }

    public ByteString getRefId() {
        return refId;
    }

    public void setRefId(ByteString refId) {
        this.refId = refId;
    }

    public Member getSource() {
        return source;
    }

    public void setSource(Member source) {
        this.source = source;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public boolean isUnseen() {
        return unseen;
    }

    public void setUnseen(boolean unseen) {
        this.unseen = unseen;
    }

    public ByteString getUserId() {
        return userId;
    }

    public void setUserId(ByteString userId) {
        this.userId = userId;
    }

    /**
     * Reuses the passed notification when not null. Optional fields missing from the message then
     * keep their earlier values rather than being reset.
     */
    public static Notification copy(Notification notification, CommModel.Notification commNotification) {
        if (commNotification == null) {
            AppLog.tagApp().detailError("null");
            return null;
        }
        if (!commNotification.hasNotificationId() || !commNotification.hasType() || !commNotification.hasSource() || !commNotification.hasUserId()
                || !commNotification.hasData() || !commNotification.hasTime()) {
            AppLog.tagApp().detailError("Error Null: Required");
            return null;
        }

        if (notification == null) {
            notification = new Notification(ByteStringUtils.walaEncode(commNotification.getNotificationId()));
        }
        // Wire codes 0 to 4 map in order to LIKE, COMMENT, FOLLOW_USER, FOLLOW_POST and SHARE. Any
        // other code is logged, and the type is left unchanged: null on a new object, or its
        // earlier value on a reused one.
        switch (commNotification.getType()) {
            case 0:
                notification.setType(Type.LIKE);
                break;

            case 1:
                notification.setType(Type.COMMENT);
                break;

            case 2:
                notification.setType(Type.FOLLOW_USER);
                break;

            case 3:
                notification.setType(Type.FOLLOW_POST);
                break;

            case 4:
                notification.setType(Type.SHARE);
                break;

            default:
                AppLog.tagApp().detailError("NEW TYPE " + commNotification.getType());
        }
        // The source member is always rebuilt through Member.copy instead of updating the previous
        // Member object.
        notification.setSource(Member.copy(commNotification.getSource()));
        notification.setUserId(commNotification.getUserId());

        notification.setData(commNotification.getData());
        notification.setTime(commNotification.getTime());

        if (commNotification.hasUnseen()) {
            notification.setUnseen(commNotification.getUnseen());
        }
        if (commNotification.hasRefId()) {
            notification.setRefId(commNotification.getRefId());
        }
        if (commNotification.hasKeyNotification()) {
            notification.setKeyNotification(commNotification.getKeyNotification());
        }

        return notification;
    }
}
