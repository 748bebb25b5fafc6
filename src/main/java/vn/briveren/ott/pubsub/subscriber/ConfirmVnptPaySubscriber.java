/*
 * One public method receives the confirmation event and leaves it unread.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.ConfirmVnptPayEvent;

public class ConfirmVnptPaySubscriber {

    public void onHandlerConfirmVnptPay(ConfirmVnptPayEvent confirmVnptPayEvent) {
    }
}
