/*
 * Asks for the latest records, using collect mode 5 with their count as the parameter.
 */
package app.clock;

/**
 * Collect mode 5: the most recent records.
 */
public class FormUtils extends Codec {
    private final int count;

    public FormUtils(int count) {
        this.count = count;
    }

    @Override
    protected byte mode() {
        return 5;
    }

    @Override
    protected void writeParameters(MessageBuffer request) {
        // The count is written as four bytes.
        request.writeLong(count);
    }

    @Override
    public String describe() {
        return "most recent " + count;
    }
}
