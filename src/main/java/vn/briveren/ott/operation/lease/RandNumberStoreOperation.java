/*
 * Asks the server for a random number from the number store, sending a request with no fields set.
 * processReply hides progress first, then checks the reply type, result code and extension. On
 * success it forwards the whole reply message in a LeaseRandomNumberEvent. Each failed check logs
 * and sets the system error string.
 */
package vn.briveren.ott.operation.lease;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommMynumber;
import vn.briveren.ott.pubsub.event.LeaseRandomNumberEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;

public class RandNumberStoreOperation extends TCPOperation {

    public RandNumberStoreOperation() {
        super(451, CommMynumber.RandNumberStore.iD);
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build request: RandNumberStore");
        CommMynumber.RandNumberStore.Request.Builder builder = CommMynumber.RandNumberStore.Request.newBuilder();
        return builder.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppBusManager.getInstance().post(new HideProgressEvent());

        // This is left at -7505 only on success; every failure branch here sets
        // R.string.system_error.
        int idString = -7505;

        if (!reply.hasType()) {
            AppLog.tagApp().detailError("RandNumberStore has not type");
            idString = R.string.system_error;
        } else if (reply.getType() != 0) {
            AppLog.tagApp().detailError("RandNumberStore type: " + reply.getType());
            idString = R.string.system_error;
        } else if (!reply.hasExtension(CommMynumber.RandNumberStore.iD)) {
            AppLog.tagApp().detailError("RandNumberStore has not Extension");
            idString = R.string.system_error;
        } else {
            AppLog.tagApp().d("Process reply: RandNumberStore");
            CommMynumber.RandNumberStore.Reply mgsReply = reply.getExtension(CommMynumber.RandNumberStore.iD);
            AppBusManager.getInstance().post(new LeaseRandomNumberEvent(mgsReply));
        }

        // The toast is posted on every path, after any LeaseRandomNumberEvent, so a success is
        // followed by a toast carrying -7505.
        ToastEvent event = new ToastEvent(idString);
        AppBusManager.getInstance().post(event);

    }

}
