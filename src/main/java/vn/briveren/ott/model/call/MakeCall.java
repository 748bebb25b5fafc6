package vn.briveren.ott.model.call;

import com.google.gson.Gson;

import vn.briveren.ott.core.protobuf.comm.CommModel;

/**
 * An outgoing call waiting for SIP registration. CallManager stores it as JSON under "make_call"
 * in "sip_pref"; VoipActivity reads it back and fires MakeCallOperation with its values.
 */
public class MakeCall {
    private CommModel.Call.Type type;
    private String tel;
    private String workspaceCode;

    public MakeCall(CommModel.Call.Type type) {
        this.type = type;
    }

    /**
     * Returns null for an empty or null string.
     */
    public static MakeCall createFromJson(String json) {
        return new Gson().fromJson(json, MakeCall.class);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public CommModel.Call.Type getType() {
        return type;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getWorkspaceCode() {
        return workspaceCode;
    }

    public void setWorkspaceCode(String workspaceCode) {
        this.workspaceCode = workspaceCode;
    }
}
