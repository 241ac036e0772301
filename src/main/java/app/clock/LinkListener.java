package app.clock;

/**
 * Told when the table list transfer of a link ends; status 0 means it was loaded.
 */
public interface LinkListener {
    void onTransferResult(FileTransfer task, int status);
}
