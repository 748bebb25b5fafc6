/*
 * Requests the workspace list from the server and forwards the reply extension unchanged inside a
 * ListWorkspaceEvent. buildRequest sends an empty request. processReply hides progress first and
 * posts a toast last, whatever the reply contains.
 */
package vn.briveren.ott.operation.profile;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommProfile;
import vn.briveren.ott.pubsub.event.ListWorkspaceEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;

public class ListWorkspaceOperation extends TCPOperation {
    public ListWorkspaceOperation() {
        // The extension id passed here is the key used later to read the ListWorkSpace reply.
        super(127, CommProfile.ListWorkSpace.iD);
    }

    @Override
    public byte[] buildRequest() {
        CommProfile.ListWorkSpace.Request.Builder requestData = CommProfile.ListWorkSpace.Request.newBuilder();
        return requestData.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppBusManager.getInstance().post(new HideProgressEvent());

        // This stays system_error for a missing type, for type 0 without the extension, or for any
        // nonzero type.
        int messageId = R.string.system_error;

        if (!reply.hasType()) {
            AppLog.tagApp().detailError("ListWorkSpace has not type");
        } else if (reply.getType() == 0) {
            if (!reply.hasExtension(CommProfile.ListWorkSpace.iD)) {
                AppLog.tagApp().detailError("ListWorkSpace has not Extension");
            } else {
                CommProfile.ListWorkSpace.Reply replyData = reply.getExtension(CommProfile.ListWorkSpace.iD);
                // The whole reply message is handed over, not a copied list as in the session and
                // sticker operations, so subscribers read the workspaces from it themselves.
                AppBusManager.getInstance().post(new ListWorkspaceEvent(replyData));
                messageId = -7505;
            }
        } else {
            AppLog.tagApp().detailError("ListWorkSpace type: " + reply.getType());
        }

        ToastEvent toastEvent = new ToastEvent(messageId);
        AppBusManager.instance().post(toastEvent);
    }
}
