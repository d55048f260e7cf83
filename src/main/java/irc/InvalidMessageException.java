/*
 * A checked throwable that carries only a text message.
 */
package irc;

public class InvalidMessageException extends Throwable {
	public InvalidMessageException(String message) {
		super(message);
	}
}
