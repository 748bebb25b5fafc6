/*
 * Receiver for connection abort and reconnect events that PubSubStore holds; both handlers are
 * empty, so only an overriding subclass reacts.
 */
package vn.jalvaro.core.move.component.pubsub.subscriber;

import vn.jalvaro.core.move.component.pubsub.event.TcpAbortConnectionEvent;
import vn.jalvaro.core.move.component.pubsub.event.TcpReconnectEvent;

public class TcpConnectionSubscriber {
	public void handleAbortConnection(TcpAbortConnectionEvent event){
		
	}
	
	public void handleReconnect(TcpReconnectEvent event){
        
    }
}
