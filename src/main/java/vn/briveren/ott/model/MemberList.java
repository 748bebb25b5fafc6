/*
 * Updates an existing Member in place from a wire Member and keeps members in a BaseModelList
 * sortable by name through SortMember. Unlike Member.copy, copy here neither checks the id nor
 * creates an object, and absent fields leave the old values unchanged.
 */
package vn.briveren.ott.model;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.others.SortMember;
import vn.jalvaro.core.move.model.BaseModelList;

public class MemberList extends BaseModelList<Member> {

    public static void copy(Member copy, CommModel.Member member) {
        if (member.hasName()) {
            copy.setName(member.getName());
        }

        if (member.hasAvatar()) {
            copy.setAvatar(SessionManager.getInstance().getSession().getImageBaseUrl() + "/" + member.getAvatar() + "_thumb.png");
        }

        if (member.hasLastSeen()) {
            copy.setLastSeen(member.getLastSeen());
        }
        // Logs on every call, even when last-seen is absent, in which case the getter's default
        // value is printed.
        AppLog.tagApp().e("ONLINEOFLINE: COPY member.getLastSeen(): " + member.getLastSeen());
        if (member.hasViettalkUser()) {
            copy.setViettalk_user(member.getViettalkUser());
        }

        if (member.hasFollow()) {
            copy.setFollow(member.getFollow());
        }
        if (member.hasTel()) {
            copy.setTel(member.getTel());
        }
    }

    /**
     * Empty change hook, so list changes trigger nothing here.
     */
    @Override
    protected void onChanged() {

    }

    public void sortViaName() {
        sortByType(new SortMember(SortMember.Type.NAME));
    }
}
