/*
 * Static guard helpers: checkArgument throws PreconditionException only when its assertion is
 * false, carrying any message given, while fail always throws.
 */
package app.preconditions;

public class Preconditions {
    public static void checkArgument(boolean assertion) {
        checkArgument(assertion, null);
    }

    public static void checkArgument(boolean assertion, String msg) {
        if (!assertion) {
            if (msg == null)
                throw new PreconditionException();
            else
                throw new PreconditionException(msg);
        }
    }

    public static void fail() {
        fail(null);
    }

    public static void fail(String msg) {
        // fail("x") gives the message "Should never reach here: x"; a null message leaves the
        // prefix alone.
        throw new PreconditionException("Should never reach here"
                + ((msg != null) ? (": " + msg) : ""));
    }
}
