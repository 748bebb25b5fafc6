/*
 * Sends a keep-alive for an ongoing call. When the server answers with success, it posts a
 * KeepAliveCallReplyEvent carrying the call id from the reply. Unlike the other call operations
 * here it posts no snack bar, so failures are only logged.
 */
package vn.briveren.ott.operation.call;

import com.google.protobuf.ByteString;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommCall;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.pubsub.event.KeepAliveCallReplyEvent;
import vn.jalvaro.core.move.component.AppBusManager;

public class KeepAliveCallOperation extends TCPOperation {
    private ByteString callId = null;

    public KeepAliveCallOperation(ByteString callId) {
        super(273, CommCall.KeepAliveCall.iD);
        this.callId = callId;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().detailDebug("Build Request: CommCall.KeepAliveCall");

        // A null call id stops the request and returns null.
        if (callId == null) {
            AppLog.tagApp().detailError("call id null");
            return null;
        }

        CommCall.KeepAliveCall.Request.Builder request = CommCall.KeepAliveCall.Request.newBuilder();
        request.setCallId(callId);
        return request.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().detailDebug("Process reply: KeepAliveCall");
        if (!reply.hasType()) {
            AppLog.tagApp().detailError("KeepAliveCall has not type");
        } else if (reply.getType() == 0) {
            if (!reply.hasExtension(CommCall.KeepAliveCall.iD)) {
                AppLog.tagApp().detailError("KeepAliveCall has not Extension");
            } else {
                CommCall.KeepAliveCall.Reply item = reply.getExtension(CommCall.KeepAliveCall.iD);
                // The id comes from the server's reply rather than from the field, so listeners
                // see the id the server sent back.
                AppBusManager.instance().post(new KeepAliveCallReplyEvent(item.getCallId()));
                AppLog.tagApp().detailInfo("KeepAliveCall ok");
            }
        } else {
            AppLog.tagApp().detailError("KeepAliveCall type: " + reply.getType());
            // Code 1 gets only the type log line; any other non-zero code adds a second log line.
            if (reply.getType() != 1) {
                AppLog.tagApp().detailError("what type " + reply.getType());
            }
        }
    }
}
