/*
 * Checked exception that carries only a detail message.
 */
package vn.briveren.ott.core.exceptions;

/**
 * Thrown with a message to signal a closed socket.
 */
public class SocketClosedException extends Exception {

	private static final long serialVersionUID = 1L;

	public SocketClosedException(String detailMessage) {
		super(detailMessage);
	}
}
