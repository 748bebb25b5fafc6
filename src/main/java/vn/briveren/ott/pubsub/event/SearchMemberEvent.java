/*
 * Carries a list of CommModel.Profile entries; setList swaps in a new list on this same instance,
 * so callers that already took getList keep the old one.
 */
package vn.briveren.ott.pubsub.event;

import java.util.ArrayList;

import vn.briveren.ott.core.protobuf.comm.CommModel;

public class SearchMemberEvent {

    private ArrayList<CommModel.Profile> list;

    public SearchMemberEvent(ArrayList<CommModel.Profile> list) {
        this.list = list;
    }

    public ArrayList<CommModel.Profile> getList() {
        return list;
    }

    public void setList(ArrayList<CommModel.Profile> list) {
        this.list = list;
    }
}
