/*
 * One public method receives a reply event and returns without using it.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.CheckAccountReplyEvent;

public class CheckAccountReplySubscriber {

    public void onCheckAccountReply(CheckAccountReplyEvent checkAccountReplyEvent) {
    }
}
