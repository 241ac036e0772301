package app.clock;

/**
 * Follows a file send: matches is asked after each acknowledged part (false stops the send),
 * onEvent reports the end (0 = sent).
 */
public interface CursorFilter {
    boolean matches(Cursor2 job, int total, int sent);

    void onEvent(Cursor2 job, int state);
}
