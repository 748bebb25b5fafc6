package vn.jalvaro.core.move.component.pubsub.event;

/**
 * A request to write on the TCP connection: data is the whole encoded frame.
 */
public class TcpRequestEvent {

	private long messageId;
	private int messageType;
	private byte[] data;

	public long getMessageId() {
		return messageId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
