package vn.briveren.ott.model.call;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.messsage.BaseMessage;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

/**
 * Call record shown as a chat message. type follows the wire values of CommModel.Call.Type (0 to
 * 3); caller is the walaEncode text of the caller's id, compared with the profile id to tell an
 * outgoing call from an incoming one; duration is in seconds, 0 for a missed call.
 */
public class CallMessage extends BaseMessage {

    public enum Type {
        A2A, A2P, P2A, GROUP
    }

    private Type type;
    private String caller;
    private int duration;

    /**
     * An unknown type number leaves type null.
     */
    public static CallMessage convertFrom(CommModel.CallMessage from) {
        CallMessage callMessage = new CallMessage();
        int type = from.getType();
        if (type >= 0 && type < Type.values().length) {
            callMessage.setType(Type.values()[type]);
        } else {
            AppLog.tagApp().detailError("what type " + type);
        }
        if (from.hasCallerId()) {
            callMessage.setCaller(ByteStringUtils.walaEncode(from.getCallerId()));
        }
        callMessage.setDuration(from.getDuration());
        return callMessage;
    }

    /**
     * A null argument is logged and gives an empty proto.
     */
    public static CommModel.CallMessage revertFrom(CallMessage from) {
        CommModel.CallMessage.Builder builder = CommModel.CallMessage.newBuilder();
        if (from != null) {
            if (from.getType() != null) {
                builder.setType(from.getType().ordinal());
            }
            if (from.getCaller() != null) {
                builder.setCallerId(ByteStringUtils.walaDecodeToByteString(from.getCaller()));
            }
            builder.setDuration(from.getDuration());
        } else {
            AppLog.tagApp().detailWarning("Null CallMessage");
        }
        return builder.build();
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
