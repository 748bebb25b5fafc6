/*
 * Fetches one page of up to 50 calls from the server, stores them locally and tells the call list
 * view to refresh. buildRequest sends the page size and, when given, the id of the last call
 * already held. processReply turns the reply entries into Call objects keyed by id and sorts them
 * by time. It then writes them through SqlDatabaseManager, records the first entry's id in the
 * session and posts the calls grouped by merge id. When the server flags the result as too long,
 * stored calls are cleared first and a ShowCallListViewEvent is posted instead of an update event.
 */
package vn.briveren.ott.operation.call;

import java.util.HashMap;
import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommCall;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Call;
import vn.briveren.ott.model.CallList;
import vn.briveren.ott.pubsub.event.ShowCallListViewEvent;
import vn.briveren.ott.pubsub.event.UpdateCallListViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.SnackBarEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;
import vn.jalvaro.core.move.utilities.StringUtils;

public class ListCallListOperation extends TCPOperation {
    /**
     * lastID is text that ByteStringUtils turns into bytes before it is sent; a null or empty
     * value leaves lastId out of the request.
     */
    private String lastID = null;

    public ListCallListOperation() {
        super(274, CommCall.ListCalls.iD);
    }

    public ListCallListOperation(String lastID) {
        super(274, CommCall.ListCalls.iD);
        this.lastID = lastID;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build Request: ListCalls");

        CommCall.ListCalls.Request.Builder request = CommCall.ListCalls.Request.newBuilder();
        request.setMaxSize(50);

        if (!StringUtils.isEmpty(lastID)) {
            request.setLastId(ByteStringUtils.walaDecodeToByteString(lastID));
        }
        return request.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        int errorId = R.string.system_error;

        if (!reply.hasType()) {
            AppLog.tagApp().detailError("ListCalls has not type");
        } else if (reply.getType() == 0) {
            if (!reply.hasExtension(CommCall.ListCalls.iD)) {
                AppLog.tagApp().detailError("ListCalls has not Extension");
            } else {
                CommCall.ListCalls.Reply item = reply.getExtension(CommCall.ListCalls.iD);
                AppLog.tagApp().d("Process reply: ListCalls " + item.getCallsCount());

                // An empty page skips storage and the session, and posts an empty update event
                // with both flags false.
                if (item.getCallsCount() > 0) {
                    // Keying by id means a call that appears twice in the reply is kept once, with
                    // the later copy winning; entries for which Call.copy returns null are
                    // dropped.
                    Map<String, Call> callList = new HashMap<>();
                    for (int index = 0; index < item.getCallsCount(); index++) {
                        Call msg = Call.copy(item.getCalls(index));
                        if (msg != null) {
                            callList.put(msg.getId(), msg);
                        }
                    }

                    // Kiem tra neu co qua nhieu thong bao thi xoa tin trong Sql
                    if (item.getTooLong()) {
                        // Clearing happens before the new rows are inserted below, so the fresh
                        // page is not removed along with the old data.
                        if (SqlDatabaseManager.getInstance() == null) {
                            AppLog.tagApp().detailError("SqlDatabaseManager.getInstance() null");
                        } else {
                            SqlDatabaseManager.getInstance().deleteAllCall();
                        }
                    }

                    CallList list = new CallList();
                    list.insertOrUpdateWithSortViaTime(callList);

                    if (SqlDatabaseManager.getInstance() == null) {
                        AppLog.tagApp().detailError("SqlDatabaseManager.getInstance() null");
                    } else {
                        // After the write, the id of entry 0 of the time-sorted list is saved in
                        // the session as the last call update.
                        SqlDatabaseManager.getInstance().insertOrUpdateCall(list);

                        // Luu cache callID lich su cuoi cung
                        SessionManager.getInstance().getSession().setCallLastUpdate(list.get(0).getId());
                    }

                    // The view receives the map that CallList.calculatorMergeId returns for this
                    // page, not the per-id map that was stored.
                    Map<String, Call> mergeCallList = CallList.calculatorMergeId(callList);
                    if (item.getTooLong()) {
                        AppBusManager.instance().post(new ShowCallListViewEvent(mergeCallList));
                    } else {
                        boolean isLastest = true;
                        boolean hasMore = false;

                        // Kiem tra da load du chua, neu du thi khong load them nua
                        if (item.getCallsCount() < 50) {
                            hasMore = true;
                        }

                        AppBusManager.instance().post(new UpdateCallListViewEvent(mergeCallList, isLastest, hasMore));
                    }
                } else {
                    // Khong tim thay lich su cuoc goi
                    AppBusManager.instance().post(new UpdateCallListViewEvent(new HashMap<String, Call>(), false, false));
                }

                errorId = -7505;
            }
        } else {
            AppLog.tagApp().detailError("ListCalls type: " + reply.getType());
            // A non-zero reply type is only logged and given the same snack bar value as the
            // success path.
            errorId = -7505;
        }

        SnackBarEvent evt = new SnackBarEvent(errorId);
        AppBusManager.instance().post(evt);
    }
}
