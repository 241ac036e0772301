package app.clock;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

/**
 * A logical link to a remote peer inside a connection context.
 * It tracks the transactions running on the link and the tables known at the remote end.
 */
public final class Link implements LinkListener
    {

    /** Connection context that has this link */
    private Connection context;

    /** Table list scan in progress */
    private FileTransfer scanTask;

    /** Host address */
    protected String host;

    /** Port number */
    protected int portNumber;

    /** Local address on the network */
    private short localId;

    /** Remote address on the network */
    private short remoteId;

    /** Count written into range requests */
    private int count;

    /** Last transaction ID assigned */
    private short lastId;

    /** Link mode */
    protected byte mode;

    /** Network station name of the device */
    protected String name;

    /** Remote name */
    protected String remoteName;

    /** Local name */
    protected String localName;

    /** User login */
    protected String user;

    /** Password */
    protected String password;

    /** Character encoding of the remote data records */
    protected String encoding;
    /** Transaction timeout in milliseconds */
    private int timeout;
    /** Timestamp of the link */
    protected Timestamp clock;

    /** Maximum size of a message allowed by device */
    private int lengthLimit;

    /** Known transactions of the link by sequence number */
    protected Map<Short,Transaction> transactions;

    /** Closed transactions removed on next flush */
    private List<Short> completed;

    /** List of tables accessible to this link */
    private List<Schema> tables;

    /** Rate of periodic updates */
    protected int pollRate;

    /** Statistics */
    protected ValueFactory stats;

    /** Last message listing the tables */
    private MessageBuffer lastMessage;

    /** Listeners that receive all records of record notifications */
    private List<SourceVisitor> listeners;
    /** true when a transaction that does not close the link was closed since last flush **/
    boolean closing;


    /**
     * Obtain the next running sequence number for a transaction,
     * skipping zero and the ones still in use.
     * @return  Id of a unique transaction identifier for this open link
     */
    private short nextId() {
        // Ids stay within 1..255; 0 is skipped, and ids held by registered transactions are passed
        // over.
        short id = lastId;
        synchronized (transactions) {
            ++id;
            // For example, lastId 255 becomes 256, which wraps to 1.
            id = (id > 0xff || id == 0) ? (byte)1 : id; //skip zero
            while (transactions.containsKey(id)) {
                ++id;
                id = (id <= 0xff && id != 0) ? id : (byte)1;
            }
            lastId = id;
            return id;
        }
    }

    /**
     * Create a link object
     * @param   port logical address used as both local and remote address
     */
    public Link(short port) {
        Random random = new Random();
        this.localId = port;
        this.remoteId = port;
        this.transactions = new HashMap<Short,Transaction>();
        this.completed = new LinkedList<>();
        // nextInt(0xFF) gives 0 to 254, so the first id is 1 to 255.
        this.lastId = (short)random.nextInt(0xFF);
        this.timeout = 5 * 1000;
        lengthLimit = 998;
        tables = new Vector<>();
        stats = new ValueFactory();
        listeners = new LinkedList<>();
        closing = false;
    }

    /**
     * Pass the records of a notification message to the listeners
     * when the table ID is known.
     * @param   buffer  Incoming record notification message
     */
    private void dispatchRecords(MessageBuffer buffer) {
        // With no listeners the message is never parsed.
        if (listeners.isEmpty()) return; // short-cut
        try {
            int tableId = buffer.readUnsignedShort();
            for (Schema table : tables) {
                // Only the first table with a matching id is used; an unknown id drops the
                // message.
                if (table.id==tableId) {
                    List<RecordSet> records = new LinkedList<>();
                    table.parseRecords(records,buffer);
                    for (RecordSet record : records) {
                        for (SourceVisitor sink : listeners) {
                            sink.visit(this,record);
                        }
                    }
                    return;
                }
            }
        } catch(Exception ex) {
            // quiet exception, not able to translate received record message
        }
    }

    /**
     * Start a scan of the remote table list unless one is running.
     */
    public void startScan() {
        // Only one scan runs at a time; onTransferResult clears scanTask so a later scan can
        // start.
        if(scanTask == null) {
            scanTask = new FileTransfer(this);
            submit(scanTask);
        }
    }

    @Override
    public void onTransferResult(FileTransfer task, int status) {
        scanTask = null;
    }

    /**
     * Register a transaction and offer it to the connection.
     */
    public void submit(Transaction transaction) {
        // Registering first gives the transaction its sequence, link and context before it is
        // started.
        register(transaction);
        transaction.start();
    }

    /**
     * Assign a transaction sequence number
     * by which responses are associated with requests.
     */
    protected void register(Transaction transaction) {
        synchronized(transactions) {
            transaction.sequence = nextId();
            transaction.context = this.context;
            transaction.link = this;
            transactions.put(transaction.sequence, transaction);
            this.context.log("Transaction added: \"" + transaction.describe() + "\" Dest: " + remoteId + " Number: " +  transaction.sequence);
        }
    }

    /**
     * Assign a new sequence number to a transaction.
     */
    protected void reassignId(Transaction transaction) {
        synchronized (transactions) {
            short oldSequence = transaction.sequence;
            // The new id is taken while the old one is still registered, so it cannot come back;
            // late replies to the old id are logged as not valid.
            transaction.sequence = nextId();
            transactions.put(transaction.sequence, transaction);
            transactions.remove(oldSequence);
            this.context.log("New Transaction ID: \"" + transaction.describe() + "\" old: " + oldSequence + " new: " +  transaction.sequence);
        }
    }

    /**
     * Check all transactions for timeouts, submit a heartbeat when needed
     * and remove closed transactions.
     */
    protected void flush() {
         synchronized (transactions) {
             // Works on a copy because checkTimeout() can submit new transactions into the map.
             List<Transaction> todo = new LinkedList<>(transactions.values());
             for (Transaction p : todo) {
                 p.checkTimeout();
             }
             // A heartbeat is sent only after a close, when every remaining transaction is closed
             // and none closes the link.
             if (closing) {
                 closing = false;
                 // submit a heartbeat when all transactions are closed and none closes the link
                 boolean none = true;
                 for (Transaction transaction : transactions.values()) {
                     if (!transaction.closed || transaction.closesLink()) {
                         none = false;
                         break;
                     }
                 }
                 if (none) {
                     submit(new HeartbeatTransaction());
                 }
             }
             // Closed transactions are removed here rather than in closeTransaction(); a sequence
             // listed twice finds nothing the second time.
             for(Short sequence : completed) {
                 Transaction transaction = transactions.get(sequence);
                 transactions.remove(sequence);
                 if(transaction != null)
                     this.context.detachFocusable(transaction);
             }
             completed.clear();
        }
    }

    /**
     * Accessor for the network name of the device
     * @return The name of the device
     */
    public String getName() {
        return name;
    }

    /**
     * Obtain the maximum number of bytes a connected device will allow in any packet
     * @return  Message size limit defined by remote device
     */
    public int getLengthLimit() {
    return lengthLimit;
    }

    /**
     * Accessor for the remote name
     * @return  Remote name
     */
    public String getRemoteName() {
        return remoteName;
    }

    /**
     * Getter for the local address
     * @return  Local address
     */
    public short getLocalId() {
        return localId;
    }

    /**
     * Access the connection context of this link
     * @return  Connection context
     */
    public Connection getContext() {
    return context;
    }

    /**
     * Access the current transaction of the connection context
     * @return  Current transaction
     */
    public Transaction getCurrentTransaction() {
        return context.getFocus();
    }

    /**
     * Accessor for the remote address
     * @return  Remote address
     */
    public short getRemoteId() {
    return remoteId;
    }

    /**
     * Getter for the local name
     * @return  The local name
     */
    public String getLocalName() {
        return localName;
    }

    /**
     * Accessor for the period to wait before a transaction times out
     * @return  Number of milliseconds
     */
    public int getTimeout() {
    return timeout;
    }

    /**
     * Access the count written into range requests
     * @return  Count
     */
    public int getCount() {
    return count;
    }

    /**
     * Find a table by name in the last loaded table list; starts a scan when the list is empty.
     * @param   name   Name for the table to find on the remote end
     * @return  Table by the given name or null if not found
     */
    public Schema findTable(String name) {
        // Names match in any case; a null name matches nothing, and an empty list starts a scan.
        Schema table = null;
        Iterator<Schema> it = tables.iterator();
        while(it.hasNext()) {
            table = it.next();
            if(name != null && table.name.compareToIgnoreCase(name)==0)
                break;
            table = null;
        }
        try {
            if(tables.isEmpty())
                startScan();
        } catch(Exception ex) {
            // ignore
        }
        return table;
    }

    /**
     * Route a status to the transaction with the given sequence number
     * @param   status  Status code
     * @param   protocol    Protocol code of the request
     * @param   messageType Message type of the request
     * @param   sequence    Transaction sequence number
     */
    protected void route(int status, byte protocol, byte messageType,byte sequence) {
        synchronized(transactions) {
            // The sequence byte is read unsigned, for example (byte)0xC8 looks up 200.
            Transaction transaction = transactions.get((short) (sequence & 0xff));
            if(transaction != null) {
                transaction.onStatus(status,protocol,messageType);
            }
    }
    }

    /**
     * Fail all transactions after a connection state change.
     * @param   evt state code
     */
    protected void broadcastState(short evt) {
        synchronized (transactions) {
            int code;
            // State 0 fails transactions with code 2; every other state uses code 1.
            switch (evt) {
                case 0:
                    code = 2;
                    break;
                case 1:
                    code = 1;
                    break;
                case 2:
                    code = 1;
                    break;
                default:
                    code = 1;
                    break;
            }
            for (Transaction transaction : transactions.values()) {
                ++transaction.errors;
                transaction.fail(code);
            }
        }
        }

    /**
     * Attach a message being sent to its transaction and mark in the
     * message whether any transaction is still open.
     * @param   message  Message to be sent to the remote device
     */
    protected void sendMessage(MessageBuffer message) {
        synchronized (transactions) {
            Transaction transaction = transactions.get(message.transactionNumber);
            if (transaction != null) {
                transaction.attach(message);
                this.context.log("Sending message for \"" + transaction.describe() + "\" number " +  transaction.sequence);
                if (transaction.isClosed()) this.context.log("  This transaction is satisfied");
                if (transaction.closesLink()) this.context.log("  This transaction will close the link");
            }
            // transactions that are closed or close the link do not count as open
            boolean open = false;
            for (Transaction tx : transactions.values()) {
                if (!tx.isClosed() && !tx.closesLink()) {
                 open = true;
                 break;
                }
            }
        // Expect-more code 1 tells the peer at least one transaction is still open; 0 means none.
        message.expectMore = (byte)(open
            ? 1
            : 0);
        }
    }

    /**
     * Process an incoming message and pass it to its transaction.
     * @param   message An incoming message
     */
    protected void receive(MessageBuffer message) {
        // Message type 0x14 records go to the listeners and 0x20 is dropped; neither reaches a
        // transaction.
        if (message.protocol==1 && (message.messageType==0x14 || message.messageType==0x20) ) {
            // unsolicited notification
            if (message.messageType==0x14) dispatchRecords(message);
            return; 
        }
        synchronized (transactions) {
            Transaction transaction = transactions.get(message.transactionNumber);
            if (transaction!=null) {
                this.context.log("Message received for \"" + transaction.describe() + "\" number " +  message.transactionNumber);
                transaction.handleMessage(message);
            } else {
                this.context.log("Message received for transaction " +  message.transactionNumber + " which is not valid.");
            }
        }
    }

    /**
     * Set the addresses of an outgoing message and send it over the connection.
     * @param   message An outbound message
     */
    protected void transmit(MessageBuffer message) {
        message.destinationNodeId = remoteId;
        message.port = localId;
        context.send(message);
    }

    /**
     * Mark a transaction closed; it is removed on the next flush.
     * @param   sequence  ID of the transaction to be removed
     */
    public void closeTransaction(short sequence) {
        Transaction transaction;
        synchronized (transactions) {
            // An unknown sequence is ignored; closing links other than link-closing ones triggers the
            // heartbeat check in flush().
            if(transactions.containsKey(sequence)) {
                transaction = transactions.get(sequence);
                transaction.closed = true;
                completed.add(sequence);
                if (!transaction.closesLink()) closing = true;
                this.context.log("Transaction closed: \"" + transaction.describe() + "\" Dest: " + remoteId + " Number: " + transaction.sequence);
            }
        }
    }

    /**
     * Set the connection context in which this link functions.
     * @param   context Connection context of the link
     */
    public void setContext(Connection context)
        {
    this.context = context;
    }

    /**
     * Load the table list from a message and reset all transactions.
     * @param   body    Message listing the tables
     */
    public void loadResponse(MessageBuffer body)  {
        lastMessage = body;
        // The old list is dropped first; any other version or a parse error leaves it empty.
        tables.clear();
        try {
            if (lastMessage != null) {
                lastMessage.rewind();
                byte version = lastMessage.readByte();
                int tableId = 1;
                if (version == 1) {
                    while (lastMessage.remaining() > 0) {
                        // Tables are numbered from 1 in message order; DataCollectTransaction
                        // matches response ids against these.
                        Schema table = new Schema(tableId, lastMessage, this);
                        tables.add(table);
                        tableId++;
                }
            }
        }
    } catch (Exception ex) {
        // drop the whole list if it cannot be read
        this.lastMessage = null;
        tables.clear();
    }
    // Every transaction is reset, even when the list could not be read.
    synchronized(transactions) {
        // A copy, because reset() can submit new transactions into the map (DataUpdater starts a poll).
        Iterator<Transaction> it = new LinkedList<>(transactions.values()).iterator();
            while (it.hasNext()) {
                it.next().reset();
            }
        }
    }
    }
