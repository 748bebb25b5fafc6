/*
 * Checked exception that carries only a detail message.
 */
package vn.briveren.ott.core.exceptions;

/**
 * Thrown with a message when a packet's layout is not as expected.
 */
public class WrongPacketFormatException extends Exception {

	private static final long serialVersionUID = 1L;

	public WrongPacketFormatException(String detailMessage) {
		super(detailMessage);
	}
}
