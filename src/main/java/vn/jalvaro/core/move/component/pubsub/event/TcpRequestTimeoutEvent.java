/*
 * Event carrying a message id and an int type; neither field has an accessor.
 */
package vn.jalvaro.core.move.component.pubsub.event;

public class TcpRequestTimeoutEvent {
	
	private long messageId;
	private int type;
	
	public TcpRequestTimeoutEvent(long messageId, int type){
		this.messageId = messageId;
		this.type = type;
	}
}
