/*
 * Unchecked exception that Preconditions throws when a checked condition fails.
 */
package app.preconditions;

public class PreconditionException extends RuntimeException {
	public PreconditionException() {
		super();
	}

	public PreconditionException(String msg) {
		super(msg);
	}
}
