/*
 * Receiver for request-send events that PubSubStore holds; handleSend does nothing unless
 * overridden.
 */
package vn.jalvaro.core.move.component.pubsub.subscriber;

import vn.jalvaro.core.move.component.pubsub.event.TcpRequestEvent;

public class TcpRequestSubscriber {
	
	public TcpRequestSubscriber() {
		
	}
	
	public void handleSend(TcpRequestEvent event) {
		
	}
}
