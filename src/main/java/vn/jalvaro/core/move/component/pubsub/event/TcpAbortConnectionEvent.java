/*
 * Fieldless event taken by TcpConnectionSubscriber.handleAbortConnection; only its type carries
 * meaning.
 */
package vn.jalvaro.core.move.component.pubsub.event;

public class TcpAbortConnectionEvent { 
	
}
