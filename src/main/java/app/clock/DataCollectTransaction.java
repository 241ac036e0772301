package app.clock;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Transaction collecting data rows of one table from the remote peer.
 */
public class DataCollectTransaction extends Transaction {
    /**
     * Kept apart from table so run() can look the table up by name again whenever table is null.
     */
    private Schema table;
    private String tableName;
    /** Listener to collect found rows by */
    private RowListener listener;
    /** Selector for the data rows to find */
    private Codec source;
    /** Set of records being received in a block */
    private List<RecordSet> records;
    /** Message buffer for incomplete reassembled multipart responses */
    MessageBuffer buffer;

    /**
     * Constructor
     * @param	table	The data table to use schema from
     * @param	listener	records listener to collect results by
     * @param	source	The row retrieval codec for input criteria
     */
    DataCollectTransaction(
            Schema table, RowListener listener, Codec source) {
        this.table = table;
        this.tableName = table.name;
        this.listener = listener;
        this.source = source;
        // Holds the records of one response block; emptied after each delivery to the listener.
        records = new LinkedList<>();
        buffer = new MessageBuffer();
    }

    /**
     * Stop this collection task immediately for the reason specified
     * @param	code	The completion reason
     */
    private void finish(int code) {
        // Cancel comes first, then the listener hears the result once; clearing it makes any later
        // finish() report nothing.
        cancel();
        if (listener != null) {
            listener.onFinished(this, code);
            listener = null;
        }
    }

    /**
     * Read the records of one range from the reassembly buffer
     * @param	offset	Start offset of the range in the table
     * @param	len	Number of records in the range
     * @throws	Exception
     */
    private void readRecords(long offset, int len) throws Exception {
        // Appends the records decoded from the reassembly buffer to the records list.
        table.readRecords(buffer, records, offset, len);
    }

    @Override
    public String describe() {
        return (
                "DataCollect(" +
                        tableName +
                        ", " +
                        source.describe() +
                        ")");
    }

    @Override
    public void fail(int code) {
        // Codes 1 to 6 pass through unchanged; any other code reaches the listener as -1.
        int rc;
        switch (code) {
            case 1:
                rc = 1;
                break;
            case 2:
                rc = 2;
                break;
            case 3:
                rc = 3;
                break;
            case 4:
                rc = 4;
                break;
            case 5:
                rc = 5;
                break;
            case 6:
                rc = 6;
                break;
            default:
                rc = -1;
                break;
        }
        finish(rc);
    }

    @Override
    public void run() {
        // The table is looked up by name; a missing table ends with code 9, which DataUpdater
        // answers with a rescan.
        if (table == null) {
            table = link.findTable(tableName);
        }
        if (table != null) {
            // The codec needs the schema and link before toBuffer(); a null request means nothing
            // to ask for and counts as success (0).
            source.table = table;
            source.link = link;
            MessageBuffer firstRequest = source.toBuffer();
            if (firstRequest != null) {
                send(firstRequest);
            } else {
                finish(0);
            }
        } else {
            finish(9);
        }
    }

    /**
     * Process raw byte messages from the connection into a fully
     * reassembled message and then translate it into records
     * offered to the listener.
     */
    @Override
    public void onReceive(MessageBuffer message) {
        try {
            // Only protocol 1 / message type 137 responses are handled; any other message is ignored
            // without finishing.
            if (message.protocol == 1 && message.messageType == 137) {
                // Read error code
                byte status = message.readByte();
                // Clears retries, timer and request so the answered request can no longer time out
                // or be retried.
                clearState();
                if (status == 0) {
                    boolean reading = true;
                    int again = 0;
                    // Each entry header is 8 bytes (2 id, 4 offset, 2 length); the loop stops once
                    // 2 or fewer bytes remain or a next section was requested.
                    while (message.remaining() > 2 && again == 0) {
                        int tableId = message.readUnsignedShort();
                        long offset = message.readUnsignedInt();  // start offset of the range in the table
                        int length = message.readUnsignedShort();  // length of the range, high bit marks a sectioned download
                        // For example, length 0x8005 marks a sectioned range, while 0x0005 is a
                        // plain range of 5 records.
                        boolean stream = (length & 0x8000) != 0;
                        // Records already gathered from earlier entries are still delivered after
                        // this break.
                        if (tableId != table.id) {  // response for another table
                            break;
                        }
                        int recordCount;
                        if (stream) {
                            // the table is downloaded in sections
                            message.skip(2);
                            // A sectioned range is read as one record of table.byteLength(1)
                            // bytes, built up over several messages.
                            recordCount = 1;
                        } else {
                            recordCount = length & 0x7fff;
                        }
                        // An empty range consumes no payload bytes.
                        if (recordCount == 0) {
                            continue;
                        }
                        int byteCount = table.byteLength(recordCount);  // bytes expected for the range
                        // One trailing byte is always left unread; for example, 40 bytes expected
                        // with 25 remaining copies 24.
                        int chunkSize = Math.min(byteCount, message.remaining() - 1);
                        buffer.writeBytes(
                                message.readArray(chunkSize), chunkSize);
                        // While a sectioned record is still incomplete, the same offset is asked
                        // for again along with the buffer's remaining count, and the buffer is
                        // kept for the next part.
                        if (stream && buffer.remaining() < byteCount) {
                            // Request the next section of the range
                            MessageBuffer sectionRequest = new MessageBuffer();
                            sectionRequest.protocol = 1;
                            sectionRequest.messageType = 9;
                            sectionRequest.writeShort(link.getCount());
                            sectionRequest.writeByte((byte) 8);
                            sectionRequest.writeShort(table.id);
                            sectionRequest.writeShort(table.format);
                            sectionRequest.writeLong(offset);
                            sectionRequest.writeLong((long) buffer.remaining());
                            this.table.completeRequest(sectionRequest);
                            // The new sequence must be assigned before send(), because send()
                            // stamps it into the message and the reply is routed by it.
                            link.reassignId(this);
                            send(sectionRequest);
                            // Quit processing this message until next one
                            again = 1;
                            break;
                        }
                        readRecords(offset, recordCount);
                    }
                    // Nothing is delivered while a section request is outstanding.
                    if (again == 0) {
                        source.populate(records);
                        if (!records.isEmpty() && listener != null) {
                            // With no records the reading goes on; otherwise the listener decides
                            // whether to continue.
                            reading = listener.onRecords(this, records);
                        } else {
                            reading = true;
                        }
                        // Every record is handed back to the table before the list and buffer are
                        // emptied for the next block.
                        for (RecordSet record : records) {
                            this.table.release(record);
                        }
                        records.clear();
                        buffer.clear();
                        // loop around for more responses if there are any
                        if (reading) {
                            MessageBuffer nextRequest = source.toBuffer();
                            if (nextRequest != null) {
                                link.reassignId(this);
                                send(nextRequest);
                            } else {
                                finish(0);
                            }
                        } else {
                            finish(8);
                        }
                    }
                } else {
                    int rc;
                    // Peer status 1 maps to 7, 2 to 5 and 7 to 10 (DataUpdater treats 10 like 9);
                    // any other status maps to -1.
                    switch (status) {
                        case 1:
                            rc = 7;
                            break;
                        case 2:
                            rc = 5;
                            break;
                        case 7:
                            rc = 10;
                            break;
                        default:
                            rc = -1;
                            break;
                    }
                    finish(rc);
                }
            }
        } catch (IOException ie) {
            // I/O failures propagate unchecked to the receiving code; any other failure ends the
            // collection with code 5.
            ie.printStackTrace();
            throw rethrow(ie);
        } catch (Exception ee) {
            ee.printStackTrace();
            this.finish(5);
        }
    }

    /** Rethrow a checked exception without declaring it */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the checked exception is thrown as it is; the return type
        // lets callers write "throw rethrow(e)".
        throw (T) thrown;
    }
}
