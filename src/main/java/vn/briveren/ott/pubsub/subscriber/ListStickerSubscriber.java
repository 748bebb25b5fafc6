/*
 * A single public method receives the sticker list event and ignores it.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.ListStickerEvent;

public class ListStickerSubscriber {

    public void onListSticker(ListStickerEvent listStickerEvent) {
    }
}
