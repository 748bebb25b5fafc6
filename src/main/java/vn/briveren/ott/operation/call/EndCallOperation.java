/*
 * Tells the server that a call has ended, sending an end type, the call id and, when known, the
 * call's duration, then reports the outcome as a snack bar. The two constructors differ only in
 * whether a duration is supplied. buildRequest needs both the call id and the type, and it sends
 * the duration only when one was given.
 */
package vn.briveren.ott.operation.call;

import com.google.protobuf.ByteString;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommCall;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.SnackBarEvent;

public class EndCallOperation extends TCPOperation {
    private ByteString callId = null;
    private int type = -7505;
    /**
     * type and duration start at the same marker value, which buildRequest reads as not set.
     */
    private long duration = -7505;

    public EndCallOperation(int type, ByteString callId) {
        super(272, CommCall.EndCall.iD);
        this.type = type;
        this.callId = callId;
    }

    public EndCallOperation(int type, ByteString callId, long duration) {
        super(272, CommCall.EndCall.iD);
        this.type = type;
        this.callId = callId;
        this.duration = duration;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().detailDebug("EndCall Request");

        CommCall.EndCall.Request.Builder request = CommCall.EndCall.Request.newBuilder();
        // If either required field is missing, the problem is logged together with the call id and
        // null is returned instead of a request.
        if (callId != null && type != -7505) {
            request.setType(type);
            request.setCallId(callId);
            if (duration != -7505) {
                request.setDuration(duration);
            }
        } else {
            AppLog.tagApp().detailError("miss call id or type @" + callId + "@");
            return null;
        }
        return request.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().detailDebug("Process CommCall.EndCall reply: " + reply.getType());
        int errorId = R.string.system_error;

        if (!reply.hasType()) {
            AppLog.tagApp().detailError("Process CommCall.EndCall has not type");
        } else if (reply.getType() == 0) {
            if (!reply.hasExtension(CommCall.EndCall.iD)) {
                AppLog.tagApp().detailError("CommCall.EndCall has not Extension");
            } else {
                AppLog.tagApp().detailInfo("CommCall.EndCall done");
                CommCall.EndCall.Reply item = reply.getExtension(CommCall.EndCall.iD);

                errorId = -7505;
            }
        } else {
            AppLog.tagApp().detailError("Process CommCall.EndCall type: " + reply.getType());
            // Code 1 maps to callIdInvalid and code 2 to callTypeInvalid; any other non-zero code
            // is logged and given the same snack bar value as the success path.
            if (reply.getType() == 1) {
                errorId = R.string.callIdInvalid;
            } else if (reply.getType() == 2) {
                errorId = R.string.callTypeInvalid;
            } else {
                AppLog.tagApp().detailError("what type " + reply.getType());
                errorId = -7505;
            }
        }
        SnackBarEvent evt = new SnackBarEvent(errorId);
        AppBusManager.getInstance().post(evt);
    }
}
