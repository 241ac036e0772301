/*
 * Null checks that throw NullPointerException and otherwise return their argument, so they can
 * wrap an expression inline; the message is used verbatim, not formatted.
 */
package app.inject;

import java.util.Objects;

public final class Preconditions {
    public static <T> T checkNotNull(T reference) {
        return Objects.requireNonNull(reference);
    }

    public static <T> T checkNotNullWithMessage(T reference, String fmtMessage) {
        return Objects.requireNonNull(reference, fmtMessage);
    }
}
