/*
 * Fetches a page of up to 50 calls after the given last id and passes them to the call list view.
 * Unlike ListCallListOperation, it makes no SqlDatabaseManager write and does not touch the
 * session. processReply builds Call objects keyed by id and posts them, grouped by merge id, in an
 * UpdateCallListViewEvent whose second flag is false. It always ends by posting a snack bar event.
 */
package vn.briveren.ott.operation.call;

import com.google.protobuf.ByteString;

import java.util.HashMap;
import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommCall;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Call;
import vn.briveren.ott.model.CallList;
import vn.briveren.ott.pubsub.event.UpdateCallListViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.SnackBarEvent;

public class ListHistoryCallListOperation extends TCPOperation {
    /**
     * id is sent as lastId exactly as given; null leaves it out of the request.
     */
    private ByteString id = null;

    public ListHistoryCallListOperation() {
        super(275, CommCall.ListHistoryCalls.iD);
    }

    public ListHistoryCallListOperation(ByteString id) {
        super(275, CommCall.ListHistoryCalls.iD);
        this.id = id;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build Request: ListHistoryCalls");

        CommCall.ListHistoryCalls.Request.Builder request = CommCall.ListHistoryCalls.Request.newBuilder();
        if (this.id != null) {
            request.setLastId(this.id);
        }
        request.setMaxSize(50);
        return request.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().d("Process reply: ListHistoryCalls");
        int errorId = R.string.system_error;

        if (!reply.hasType()) {
            AppLog.tagApp().detailError("ListHistoryCalls has not type");
        } else if (reply.getType() == 0) {
            if (!reply.hasExtension(CommCall.ListHistoryCalls.iD)) {
                AppLog.tagApp().detailError("ListHistoryCalls has not Extension");
            } else {
                CommCall.ListHistoryCalls.Reply item = reply.getExtension(CommCall.ListHistoryCalls.iD);
                AppLog.tagApp().detailInfo("ListHistoryCalls count: " + item.getCallsCount());

                // When the reply holds no calls, no view event is posted and only the snack bar
                // event follows.
                if (item.getCallsCount() > 0) {
                    // Duplicate ids in the reply collapse to one entry, with the later one kept,
                    // and null results from Call.copy are skipped.
                    Map<String, Call> callList = new HashMap<>();
                    for (int index = 0; index < item.getCallsCount(); index++) {
                        Call msg = Call.copy(item.getCalls(index));
                        if (msg != null) {
                            callList.put(msg.getId(), msg);
                        }
                    }

                    boolean hasMore = false;
                    if (item.getCallsCount() < 50) {
                        hasMore = true;
                    }

                    CallList list = new CallList();
                    list.insertOrUpdateWithSortViaTime(callList);

                    if (SqlDatabaseManager.getInstance() == null) {
                        AppLog.tagApp().detailError("SqlDatabaseManager.getInstance() null");
                    }

                    AppBusManager.instance().post(new UpdateCallListViewEvent(CallList.calculatorMergeId(callList), false, hasMore));
                }

                errorId = -7505;
            }
        } else {
            AppLog.tagApp().detailError("ListHistoryCalls type: " + reply.getType());
            // A non-zero reply type is only logged and given the same snack bar value as the
            // success path.
            errorId = -7505;
        }

        SnackBarEvent evt = new SnackBarEvent(errorId);
        AppBusManager.instance().post(evt);
    }
}
