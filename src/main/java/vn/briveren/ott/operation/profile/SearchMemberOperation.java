/*
 * Searches members by name filter and workspace code over TCP and publishes the results on the app
 * bus. buildRequest sets each field only when it is non-empty, so a null or empty value is left
 * out of the request rather than sent as an empty string. processReply hides progress, then on a
 * zero-type reply carrying the extension copies the member profiles into a new ArrayList and posts
 * it in a SearchMemberEvent. Every path finishes with one ToastEvent.
 */
package vn.briveren.ott.operation.profile;

import android.text.TextUtils;

import java.util.ArrayList;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommProfile;
import vn.briveren.ott.pubsub.event.SearchMemberEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;

public class SearchMemberOperation extends TCPOperation {
    private String filterName;
    private String workSpaceCode;

    public SearchMemberOperation(String filter,String code) {
        super(128, CommProfile.SearchMember.iD);
        this.filterName = filter;
        this.workSpaceCode = code;
	}

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().e("SearchMember: text request: "+filterName);
        AppLog.tagApp().e("SearchMember: code request: "+workSpaceCode);
        CommProfile.SearchMember.Request.Builder builder =
                CommProfile.SearchMember.Request.newBuilder();
        // TextUtils.isEmpty treats null and "" alike, so both skip the field; with both empty the
        // request carries neither.
        if (!TextUtils.isEmpty(filterName)){
            builder.setFilter(filterName);
        }
        if (!TextUtils.isEmpty(workSpaceCode)){
            builder.setWorkspaceCode(workSpaceCode);
        }
        return builder.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        // Stays system_error only when the type or the extension is missing; the nonzero-type
        // branch and the success branch both set -7505.
        int code = R.string.system_error;

        AppBusManager.getInstance().post(new HideProgressEvent());
        AppLog.tagApp().d("Process reply: SearchMember");
        if (!reply.hasType()) {
            AppLog.tagApp().detailError("SearchMember has not type");
        } else if (reply.getType() != 0) {
            AppLog.tagApp().detailError("SearchMember type: " + reply.getType());
            code = -7505;
        } else if (!reply.hasExtension(CommProfile.SearchMember.iD)) {
            AppLog.tagApp().detailError("SearchMember has not Extension");
        } else {
            AppLog.tagApp().detailError("SearchMember return list");
            CommProfile.SearchMember.Reply members = reply.getExtension(CommProfile.SearchMember.iD);
            // Copying into a new ArrayList gives the event a mutable list of its own instead of
            // the reply's repeated field.
            ArrayList<CommModel.Profile> list=new ArrayList<>();
            AppLog.tagApp().detailError("SearchMember size replayx: "+members.getMembersList().size());
            list.addAll(members.getMembersList());
            // Logs every returned name; an empty result still posts an event, with an empty list.
            for (int i=0;i<list.size();i++){
                AppLog.tagApp().detailError("SearchMember name: "+list.get(i).getName());
            }
            AppBusManager.getInstance().post(new SearchMemberEvent(list));
            code = -7505;
        }
        ToastEvent event = new ToastEvent(code);
        AppBusManager.instance().post(event);
    }
}
