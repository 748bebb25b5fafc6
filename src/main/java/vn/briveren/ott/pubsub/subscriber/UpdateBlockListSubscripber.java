/*
 * onUpdateBlockList takes an UpdateBlockListViewEvent, a view event type, and ignores it.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.UpdateBlockListViewEvent;

public class UpdateBlockListSubscripber {

    public void onUpdateBlockList(UpdateBlockListViewEvent updateBlockListEvent) {
    }
}
