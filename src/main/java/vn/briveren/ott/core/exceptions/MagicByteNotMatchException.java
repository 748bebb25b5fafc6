/*
 * Checked exception that carries only a detail message.
 */
package vn.briveren.ott.core.exceptions;

/**
 * Thrown with a message when expected magic bytes do not match.
 */
public class MagicByteNotMatchException extends Exception {

	private static final long serialVersionUID = 1L;

	public MagicByteNotMatchException(String detailMessage) {
		super(detailMessage);
	}
}
