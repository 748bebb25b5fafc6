/*
 * receiveSearchMemberList takes the search event and returns without using it.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.SearchMemberEvent;

public class SearchMemberSubscriber {

    public void receiveSearchMemberList(SearchMemberEvent searchMemberEvent) {
    }
}
