/*
 * Carries a list of ListSessions.Session entries by reference.
 */
package vn.briveren.ott.pubsub.event;

import java.util.ArrayList;

import vn.briveren.ott.core.protobuf.comm.CommProfile;

public class ListSessionsEvent {

    private ArrayList<CommProfile.ListSessions.Session> arrayList = new ArrayList<>();

    /**
     * Stores the caller's list itself in place of the empty default, so passing null makes
     * getArrayList return null.
     */
    public ListSessionsEvent(final ArrayList<CommProfile.ListSessions.Session> arrayList) {
        this.arrayList = arrayList;
    }

    public ArrayList<CommProfile.ListSessions.Session> getArrayList() {
        return arrayList;
    }
}
