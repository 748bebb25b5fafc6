/*
 * Requests a page of numbers from a number store, or searches it by pattern, and routes the reply
 * to one of two bus events. Which request fields are set depends on which constructor ran: fields
 * still holding -7505 count as unset in buildRequest. processReply uses page to tell a first load
 * from a load-more. setPage and setSize let a caller move to another page before firing again.
 */
package vn.briveren.ott.operation.lease;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommMynumber;
import vn.briveren.ott.pubsub.event.LeaseGetNumberStoreEvent;
import vn.briveren.ott.pubsub.event.LeaseGetNumberStoreLoadMoreEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.StringUtils;

public class GetNumberStoreOperation extends TCPOperation {

    /**
     * -7505 marks a field as not given, and buildRequest compares against it.
     */
    private int page = -7505;
    private int size = -7505;
    private String pattern = null;
    private int tariffId = -7505;

    public GetNumberStoreOperation(int page, int size) {
        super(450, CommMynumber.GetNumberStore.iD);
        this.page = page;
        this.size = size;
    }

    public GetNumberStoreOperation(String pattern) {
        super(450, CommMynumber.GetNumberStore.iD);
        this.pattern = pattern;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build request: GetNumberStore");
        CommMynumber.GetNumberStore.Request.Builder builder = CommMynumber.GetNumberStore.Request.newBuilder();
        // Paging wins over search, and both page and size must be set. For example, page 2 with
        // size 20 sends only those two fields and no pattern.
        if (page != -7505 && size != -7505) {
            builder.setPage(page);
            builder.setSize(size);
        } else {
            if (!StringUtils.isEmpty(pattern)) {
                // Wraps the text in asterisks, so "098" is sent as "*098*".
                builder.setPattern("*" + pattern + "*");
            } else if (tariffId != -7505) {
                builder.setTariffId(tariffId);
            }

        }
        return builder.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppBusManager.getInstance().post(new HideProgressEvent());

        int idString = -7505;

        if (!reply.hasType()) {
            AppLog.tagApp().detailError("GetNumberStore has not type");
            idString = R.string.system_error;
        } else if (reply.getType() != 0) {
            AppLog.tagApp().detailError("GetNumberStore type: " + reply.getType());
            // Unlike the other checks, a non-zero type gets its string id from the inherited
            // replyGeneralErrorType.
            idString = replyGeneralErrorType(reply.getType());
        } else if (!reply.hasExtension(CommMynumber.GetNumberStore.iD)) {
            AppLog.tagApp().e("GetNumberStore has not Extension");
            idString = R.string.system_error;
        } else {
            CommMynumber.GetNumberStore.Reply mgsReply = reply.getExtension(CommMynumber.GetNumberStore.iD);
            AppLog.tagApp().d("Process reply: GetNumberStore " + mgsReply.getNumberStoresCount() + " Pattern: " + !StringUtils.isEmpty(pattern));
            // A pattern search leaves page at -7505, and page 0 is not above zero, so both post
            // LeaseGetNumberStoreEvent. Only page 1 or higher posts the load-more event.
            if (page > 0) {
                AppBusManager.getInstance().post(new LeaseGetNumberStoreLoadMoreEvent(mgsReply));
            } else {
                AppBusManager.getInstance().post(new LeaseGetNumberStoreEvent(mgsReply));
            }
        }

        ToastEvent event = new ToastEvent(idString);
        AppBusManager.getInstance().post(event);
    }


    public void setPage(int page) {
        this.page = page;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
