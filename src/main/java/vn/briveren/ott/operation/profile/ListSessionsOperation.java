/*
 * Requests the user's list of sessions and publishes it on the bus. buildRequest sends an empty
 * ListSessions request. processReply hides progress as soon as any reply arrives. On a type 0
 * reply that carries the extension, it copies the sessions into a new list and posts a
 * ListSessionsEvent. A toast is posted on every reply.
 */
package vn.briveren.ott.operation.profile;

import java.util.ArrayList;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommProfile;
import vn.briveren.ott.pubsub.event.ListSessionsEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;

public class ListSessionsOperation extends TCPOperation {
    public ListSessionsOperation() {
        super(117, CommProfile.ListSessions.iD);
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build Request: ListSessions");
        CommProfile.ListSessions.Request.Builder request = CommProfile.ListSessions.Request.newBuilder();
        return request.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().d("Process reply: ListSessions");

        // Progress is hidden before any checks, so it disappears even when the reply is malformed.
        AppBusManager.instance().post(new HideProgressEvent());
        int messageId = R.string.system_error;

        if (!reply.hasType()) {
            AppLog.tagApp().detailError("ListSessions has not type");
        } else if (reply.getType() == 0) {

            if (!reply.hasExtension(CommProfile.ListSessions.iD)) {
                AppLog.tagApp().detailError("ListSessions has not Extension");
            } else {
                CommProfile.ListSessions.Reply extension = reply.getExtension(CommProfile.ListSessions.iD);
                // The sessions are copied into an ArrayList because the list from the protobuf
                // getter cannot be modified. If the reply has no sessions, the event is still
                // posted with an empty list.
                ArrayList<CommProfile.ListSessions.Session> sessionLists = new ArrayList<>();
                sessionLists.addAll(extension.getSessionsList());

                AppBusManager.instance().post(new ListSessionsEvent(sessionLists));

                messageId = -7505;
            }

        } else {
            // Nonzero types have no per-type message and keep system_error.
            AppLog.tagApp().detailError("ListSessions type: " + reply.getType());
        }

        ToastEvent toastEvent = new ToastEvent(messageId);
        AppBusManager.instance().post(toastEvent);
    }
}
