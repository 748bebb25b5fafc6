/*
 * Sends a keep-alive request through the TCP operation base and reports the outcome to the
 * PingPong connection monitor. processReply records the server clock offset, calls pong(true) only
 * for a type-0 reply that carries the KeepAlive extension, and posts one ToastEvent per reply.
 * timeOut reports pong(false). A reply with a non-zero type leads to neither pong call.
 */
package vn.briveren.ott.operation;

import java.util.Date;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommProfile;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.component.connection.PingPong;
import vn.jalvaro.core.move.model.event.ToastEvent;

public class PingPongOperation extends TCPOperation {
    public PingPongOperation() {
        super(100, CommProfile.KeepAlive.iD);
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build KeepAlive Request");
        // The request has no fields; the extension id passed to the base constructor identifies
        // the operation.
        return CommProfile.KeepAlive.Request.newBuilder()
                .build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().d("Process reply: KeepAlive");
        if (reply.hasTime()) {
            // The offset is local time in milliseconds minus the reply's time. It is stored before
            // the type checks, so error replies still update it.
            SessionManager.getInstance().getSession().setDiffTime(new Date().getTime() - reply.getTime());
        }
        int toast;
        //kiem tra type cua ban tin tra ve
        if (reply.hasType()) {
            if (reply.getType() == 0) {
                //day la phan xu ly thong tin field
                if (reply.hasExtension(CommProfile.KeepAlive.iD)) {
                    CommProfile.KeepAlive.Reply keepAliveReply = reply.getExtension(CommProfile.KeepAlive.iD);
                    //co the su dung nhung field cua keepAliveReply
                    AppLog.tagApp().d("KeepAlive DONE");
                    PingPong.getInstance().pong(true);
                    toast = -7505;
                } else {
                    AppLog.tagApp().detailError("CommProfile.KeepAlive has not Extension");
                    toast = R.string.system_error;
                }
            } else {
                AppLog.tagApp().detailError("CommProfile.KeepAlive type: "+reply.getType());
                // A non-zero type gets the same -7505 value as the success branch, not
                // system_error.
                toast = -7505;
            }
        } else {
            AppLog.tagApp().detailError("CommProfile.KeepAlive has not type");
            toast = R.string.system_error;
        }
        // Every branch above assigns toast, so exactly one event is posted per reply.
        ToastEvent toastEvent = new ToastEvent(toast);
        AppBusManager.getInstance().post(toastEvent);
    }

    @Override
    public void timeOut() {
        AppLog.tagApp().detailInfo("CommProfile.KeepAlive timeout ");
        PingPong.getInstance().pong(false);
    }
}
