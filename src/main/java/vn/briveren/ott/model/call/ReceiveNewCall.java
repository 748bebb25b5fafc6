package vn.briveren.ott.model.call;

import com.google.gson.Gson;
import com.google.protobuf.ByteString;

import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.jalvaro.core.move.model.BaseModel;

/**
 * An incoming call (TCP push or Firebase data message), stored as JSON under "receive_new_call"
 * in "sip_pref". The id is the call id; callerId is the walaEncode text of the caller's id.
 */
public class ReceiveNewCall extends BaseModel {
    private CommModel.Call.Type type;
    private long time;
    private String callerId;
    private String callerName;
    private String callerAvatar;
    private String callerTel;
    private String host;
    private int port;

    public ReceiveNewCall(ByteString callId) {
        super(callId);
    }

    public ReceiveNewCall(String callId) {
        super(callId);
    }

    /**
     * Returns null for an empty or null string.
     */
    public static ReceiveNewCall createFromJson(String json) {
        return new Gson().fromJson(json, ReceiveNewCall.class);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public CommModel.Call.Type getType() {
        return type;
    }

    public void setType(CommModel.Call.Type type) {
        this.type = type;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public String getCallerAvatar() {
        return callerAvatar;
    }

    public void setCallerAvatar(String callerAvatar) {
        this.callerAvatar = callerAvatar;
    }

    public String getCallerTel() {
        return callerTel;
    }

    public void setCallerTel(String callerTel) {
        this.callerTel = callerTel;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
