/*
 * One public method accepts the sticker state event and does nothing with it.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.SetStateStickerEvent;

public class SetStateStickerSublsriber {

    public void onSetStateSticker(SetStateStickerEvent setStateStickerEvent) {

    }
}
