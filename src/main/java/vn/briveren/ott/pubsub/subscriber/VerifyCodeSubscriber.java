package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.VerifyCodeEvent;

/**
 * The handler body is empty, so this event causes no work here.
 */
public class VerifyCodeSubscriber {

	public void onVerifyCodeReceiver(VerifyCodeEvent event) {
	}
}
