package vn.briveren.ott.model.call;

import com.google.gson.Gson;
import com.google.protobuf.ByteString;

import vn.jalvaro.core.move.model.BaseModel;

/**
 * The server's answer to MakeCall, stored as JSON under "make_call_reply" in "sip_pref". The id
 * is the call id; calleeId is the walaEncode text of the callee's id.
 */
public class MakeCallReply extends BaseModel {
    private String host;
    private int port;
    private String calleeId;
    private String calleeName;
    private String calleeAvatar;
    private String calleeTel;

    public MakeCallReply(ByteString callId) {
        super(callId);
    }

    /**
     * Returns null for an empty or null string.
     */
    public static MakeCallReply createFromJson(String json) {
        return new Gson().fromJson(json, MakeCallReply.class);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getCalleeId() {
        return calleeId;
    }

    public void setCalleeId(String calleeId) {
        this.calleeId = calleeId;
    }

    public String getCalleeName() {
        return calleeName;
    }

    public void setCalleeName(String calleeName) {
        this.calleeName = calleeName;
    }

    public String getCalleeAvatar() {
        return calleeAvatar;
    }

    public void setCalleeAvatar(String calleeAvatar) {
        this.calleeAvatar = calleeAvatar;
    }

    public String getCalleeTel() {
        return calleeTel;
    }

    public void setCalleeTel(String calleeTel) {
        this.calleeTel = calleeTel;
    }
}
