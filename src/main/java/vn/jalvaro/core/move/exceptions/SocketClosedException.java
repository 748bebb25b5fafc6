/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package vn.jalvaro.core.move.exceptions;

public class SocketClosedException extends Exception {

	private static final long serialVersionUID = 1L;

	public SocketClosedException(String message) {
		super(message);
	}
}
