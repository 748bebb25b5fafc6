/*
 * Fieldless event taken by TcpConnectionSubscriber.handleReconnect; only its type carries meaning.
 */
package vn.jalvaro.core.move.component.pubsub.event;

public class TcpReconnectEvent { 
	
}
