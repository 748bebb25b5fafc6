/*
 * Tells the server that an incoming call, identified by its call id, is accepted, then shows the
 * outcome as a snack bar. buildRequest also creates a callee session id. It stores that id in the
 * "sip_pref" preferences under call_session_id and sends the same value, so later readers of that
 * preference get the id the server received. processReply only logs and chooses the snack bar
 * string it posts.
 */
package vn.briveren.ott.operation.call;

import com.google.protobuf.ByteString;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommCall;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.provider.PreferenceProvider;
import vn.briveren.ott.utils.Utils;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.component.ContextManager;
import vn.jalvaro.core.move.model.event.SnackBarEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class AcceptCallOperation extends TCPOperation {
    private ByteString callId = null;

    public AcceptCallOperation(ByteString callId) {
        super(271, CommCall.AcceptCall.iD);
        this.callId = callId;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().detailDebug("AcceptCall Request call ID: " + ByteStringUtils.walaEncode(callId));

        CommCall.AcceptCall.Request.Builder request = CommCall.AcceptCall.Request.newBuilder();
        // Without a call id no request is built and null is returned.
        if (callId != null) {
            request.setCallId(callId);
        } else {
            AppLog.tagApp().detailError("miss call id");
            return null;
        }
        // If the context manager is missing, the request still goes out, but with no callee
        // session id and without saving one.
        if (ContextManager.getInstance() == null) {
            AppLog.tagApp().detailError("ContextManager.getInstance() null");
        } else {
            PreferenceProvider provider = PreferenceProvider.getInstance(ContextManager.getInstance().getContext(), "sip_pref");
            // The id is saved before it is put into the request, so the stored value and the sent
            // value are the same string.
            String sessionId = String.valueOf(Utils.getSystemId());
            provider.setRKString("call_session_id", sessionId);
            request.setCalleeSessionId(sessionId);
        }

        return request.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().detailDebug("Process CommCall.AcceptCall reply: " + reply.getType());
        int errorId = R.string.system_error;

        if (!reply.hasType()) {
            AppLog.tagApp().detailError("Process CommCall.AcceptCall has not type");
        } else if (reply.getType() == 0) {
            if (!reply.hasExtension(CommCall.AcceptCall.iD)) {
                AppLog.tagApp().detailError("CommCall.AcceptCall has not Extension");
            } else {
                AppLog.tagApp().detailInfo("CommCall.AcceptCall done");
                CommCall.AcceptCall.Reply item = reply.getExtension(CommCall.AcceptCall.iD);

                errorId = -7505;
            }
        } else {
            AppLog.tagApp().detailError("Process CommCall.AcceptCall type: " + reply.getType());
            // Code 1 maps to callIdInvalid; any other non-zero code is logged and given the same
            // snack bar value as the success path.
            if (reply.getType() == 1) {
                errorId = R.string.callIdInvalid;
            } else {
                AppLog.tagApp().detailError("what type " + reply.getType());
                errorId = -7505;
            }
        }

        SnackBarEvent evt = new SnackBarEvent(errorId);
        AppBusManager.getInstance().post(evt);
    }
}
