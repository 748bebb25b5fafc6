/*
 * A lone public method accepts the event and performs no action.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.CheckQrCodeEvent;

public class CheckQrCodeSubscriber {
    public void onCheckQrCode(CheckQrCodeEvent checkQrCodeEvent) {
    }
}
