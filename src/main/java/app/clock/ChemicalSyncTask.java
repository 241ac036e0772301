/*
 * Asks for every record starting at a given record number, using collect mode 4 with that number
 * as its only parameter.
 */
package app.clock;

/**
 * Collect mode 4: every record from a record number on.
 */
public class ChemicalSyncTask extends Codec {
    private final long firstRecord;

    public ChemicalSyncTask(long firstRecord) {
        this.firstRecord = firstRecord;
    }

    @Override
    protected byte mode() {
        return 4;
    }

    @Override
    protected void writeParameters(MessageBuffer request) {
        // Only the low four bytes of the record number are written.
        request.writeLong(firstRecord);
    }

    @Override
    public String describe() {
        return "from record " + firstRecord;
    }
}
