package app.clock;

import java.util.List;

/**
 * Builds the collect-data request of one collect mode for a table of a station (link).
 * toBuffer returns null once nothing more is to be asked.
 */
public abstract class Codec {
    protected Schema table;
    protected Link link;
    protected boolean requested = false;
    protected int received = 0;

    protected abstract byte mode();

    protected abstract void writeParameters(MessageBuffer request);

    public abstract String describe();

    public MessageBuffer toBuffer() {
        if (requested) return null;
        requested = true;
        MessageBuffer request = new MessageBuffer();
        request.protocol = 1;
        request.messageType = 9;
        request.writeShort(link.getCount());
        request.writeByte(mode());
        request.writeShort(table.id);
        request.writeShort(table.format);
        writeParameters(request);
        table.completeRequest(request);
        return request;
    }

    /**
     * Takes note of the records a response brought.
     */
    public void populate(List<RecordSet> records) {
        received += records.size();
    }
}
