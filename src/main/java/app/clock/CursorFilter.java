package app.clock;

/**
 * Follows a file send: onProgress is asked after each acknowledged part (false stops the send),
 * onFinished reports the end (0 = sent).
 */
public interface CursorFilter {
    boolean onProgress(Cursor2 job, int total, int sent);

    void onFinished(Cursor2 job, int state);
}
