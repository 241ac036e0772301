package app.clock;

import java.io.IOException;

/**
 * A task for a link that may need to send messages to the link
 * and receive replies before being done.
 */
public abstract class Transaction
    {
    /** Link this transaction runs on */
    protected Link link;
    /** Connection context of the link */
    protected Connection context;
    /** Transaction priority */
    protected byte priority = 1;
    /** Sequence number assigned to this transaction */
    protected short sequence = 0;
    /** Active request message for the transaction; errors will relate to this */
    protected MessageBuffer request = null;

    /* Timeout measurer counting per request */
    protected ElapsedTimer timer = null;

    /** Number of retries of the current request */
    protected int retries = 0;
    /** true if this transaction has been closed */
    protected boolean closed = false;

    /** Delay reported by the peer in milliseconds */
    protected int delayMs = 0;

    /** Counters */
    protected int errors    = 0;
    protected int completions = 0;
    protected int sends = 0;

    /**
     * Compute and return a timeout for the current transaction
     * Override to customize behavior
     * @return	Number of milliseconds to wait for a response
    */
    public int timeoutMillis() {
    link.getTimeout();
    return Math.max(link.getTimeout(), delayMs);
    }

    /**
     * Re-send the last request, or fail after too many retries
     */
    public void retry() {
    // A pending request is re-sent up to 3 times; the fourth call fails with code 3.
    if (++retries > 3 || request==null) {
        ++errors;
        fail(3);
    } else {
        MessageBuffer pRequest = request;
        // Request and timer are cleared here; attach() sets them again when the link sends the
        // message.
        request = null;
        timer = null;
        send(pRequest);
    ++completions;
        }
    }

    /**
     * Timeout the transaction at intervals measured during it
     */
    public void checkTimeout() {
        // A closed transaction stops timing, so it never retries.
        if (closed) timer = null;
        if (request!=null && timer!=null) {
            int delay = timer.elapsedMillis();
            if(delay>=timeoutMillis()) {
                this.context.log("Transaction Timed Out: \"" + describe() + "\" after " + delay + " msec");
                retry();
            }
        }
    }

    /**
     * Terminate transaction and pull it from the context and schedule list
     */
    public void cancel() {
        // Removes focus, then marks the transaction closed; the link drops it on its next flush().
        schedule();
        link.closeTransaction(sequence);
    }

    /**
     * Handle a message addressed to this transaction
     * @param message   Incoming message
     */
    protected void handleMessage(MessageBuffer message) {
        // A delay notice: if its status equals the pending request's message type, the timer
        // restarts and the delay in seconds is kept in milliseconds (3 gives 3000).
        if (message.protocol == 1 && message.messageType == 161) {
            try {
                if (this.timer != null && this.request != null) {
                    // Read status code
                    byte status = message.readByte();
                    // Read delay
                    int delay = message.readUnsignedShort();
                    if (status == this.request.messageType) {
                        this.timer.restart();
                        this.delayMs = delay * 1000;
                    }
                }
            } catch (Exception ee) {
                // rethrow I/O failures, skip anything else
                if (ee instanceof IOException) throw rethrow(ee);
            }
        } else if (!closed) {
            onReceive(message);
        }
    }

    /**
     * Determine if this transaction is through with communication on the link
     * @return  true if no addition messages should be received or sent, otherwise false
     */
    public boolean isClosed() {
        return closed;
    }

    /**
     * Give details about this transaction
     * @return	Description of this transaction
     */
    public String describe() {
        return this.getClass().getSimpleName();
    }

    /** getter **/
    public short getLocalAddress() {
        return link.getLocalId();
    }

    /**
     * Set the transaction state according to the status and error type if any
     * @param status
     * @param protocol
     * @param messageType
     */
    protected void onStatus(int status,byte protocol,byte messageType) {
        // A status is applied only when protocol and message type match the request in flight.
        if(request!=null  &&  protocol==request.protocol  &&  messageType==request.messageType)
            switch(status)
                {
                case 1:
                    fail(4);
                    ++errors;
                    break;
                case 6:
                    fail(1);
                    if (sends == 0) ++sends;
					++errors;
                    break;
                // Status 3 fails only when no retries are left; otherwise it is counted, and the
                // timeout retries the request.
                case 3:
                    if (retries+1 > 3)
                        fail(3);
                    else
                        ++errors;
                    break;
                case 4:
                    fail(6);
                    ++errors;
                    break;
                default:
                    fail(3);
					if (sends == 0) ++sends;
					++errors;
                }
    }

    /**
     * Cancel the transaction as a result of an error.
     * Override this function to provide specialized error treatment.
     * @param errorType	Specific reference to the error that caused failure
     */
    public void fail(int errorType) {
        // The base version only cancels; subclasses map errorType to their own completion codes.
        cancel();
    }

    /**
     * Process a message received for this transaction
     * @param response  Received message
     */
    public abstract void onReceive(MessageBuffer response);

    /**
     * Attach a request for this transaction that is being sent
     * @param aRequest  Request being sent to the link
     */
    public void attach(MessageBuffer aRequest) {
        // Called from Link.sendMessage as the message goes out; starts the per-request timeout.
        timer = new ElapsedTimer();
	request = aRequest;
        ++sends;
        }

    /**
     * Transmit the message over this transaction
     * @param message   Fully formed message buffer
     */
    public void send(MessageBuffer message) {
        // Replies are routed back by this number, so the sequence must be final before sending.
        message.transactionNumber = sequence;
        message.priority = priority;
        link.transmit(message);
    }

    /**
     * Unfocus this transaction in its connection
     */
    public void schedule() {
        context.unfocus(this);
    }

    /**
     * Offer this transaction to its connection for focus
     */
    public void start() {
        context.offerFocusable(this);
    }

    /**
     * Whether this transaction will close the link.
     * @return	false for a normal transaction
     */
    protected boolean closesLink() {
    return false;
    }

    /**
     * Reset internal state of this transaction, used when a new table list is loaded.
     */
    protected void reset() {
    }

    /**
     * Called when a reply arrives, so checkTimeout() has no pending request to time out.
     */
    public void clearState() {
        retries = 0;
        timer = null;
        request = null;
    }

    public abstract void run();

    /** Rethrow a checked exception without declaring it */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
