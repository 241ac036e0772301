package app.clock;

import java.util.List;

/**
 * Object that updates a client with current records in a table,
 * by setting its link and then issuing start.
 * When started it polls the table for changes at an interval.
 */
public class DataUpdater extends Transaction implements RowListener {

    /** Listener receiving the records and completion of this updater */
    private UpdaterListener owner;

    /** Timer used to schedule updates as delays are timed out */
    private ElapsedTimer pollTimer;

    /** Milliseconds between polls for updates */
    private long interval;

    /** Selected schema of the polled table */
    private Schema table;

    /** Name of the table this updater uses as its main source */
    private String tableName;

    /** List of columns selected for updates */
    private List<String> columns;

    /** Current collection transaction owned by this updater */
    private DataCollectTransaction pollTransaction;

    /** true if first time round, before first data collected */
    private boolean firstRun;

    /** true if this updater has been enabled */
    private boolean enabled;

    /** true if a full collection is wanted with the next poll */
    private boolean needsFull;

    /** Number of the last record reported to the client */
    private long lastRecordNumber;

    /** Time differential used for delta requests */
    private Timestamp lastValue;

    /**
     * Loading function for the data table needed to
     * request dynamic data updates
     */
    private void loadTable() throws Exception {
        // The selected table is cached; reset() clears it so the next poll selects again from the
        // new table list.
        if (table == null) {
            Schema fullTable = link.findTable(tableName);
            if (fullTable == null) {
                // A missing table starts a table scan and throws; callers log the error and try
                // again on a later poll.
                link.startScan();
                throw new Exception("Table " + tableName + " does not exist");
            }
            this.table = fullTable.select(columns);
        }
    }

    @Override
    public void onFinished(DataCollectTransaction task,int reason) {
        boolean bComplete = true;
        // Cleared first so that checkTimeout() can start the next poll once the interval passes.
        pollTransaction = null;
        switch(reason) {
            case 0:
                // on success, follow a full collection with a delta collection when enabled
                if (needsFull  &&  enabled) {
                    pollTransaction = new DataCollectTransaction(table,this,new DeltaRequest(lastValue));
                    link.submit(pollTransaction);
                    bComplete = false;
                }
                needsFull = false;
                break;
            // Codes 9 and 10 mean the table could not be used: rescan without telling the owner;
            // the next interval polls again.
            case 9:
            case 10:
                // table not loaded error: force rescan, owner is not notified
                link.startScan();
                bComplete = false;
                break;
        }
        // Every other code, including 8 and failures, is reported to the owner.
        if(bComplete)
            owner.onFinished(this,reason);
    }

    @Override
    public boolean onRecords(DataCollectTransaction task,List<RecordSet> records) {
        // Returning false ends the collection with code 8.
        if (owner!=null && pollTransaction!=null) {
            if (needsFull && !firstRun && enabled && !records.isEmpty()) {
                RecordSet record = records.get(0);
                // The first record's time minus the previous lastValue becomes the new time
                // differential.
                Timestamp stamp = new Timestamp(record.getTimeValue());
                stamp.addNanos(lastValue.getNanos() * -1L); //translate to a time differential
                lastValue = stamp ;
            } else if (!records.isEmpty()) {
                RecordSet record = records.get(records.size() - 1);
                // if record changed, tell client, and set position to this one, otherwise keep waiting
                if (record.getRecordNumber() != lastRecordNumber) {
                    lastRecordNumber = record.getRecordNumber();
                    owner.onRecords(this,records);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Intercept timeout and start a poll when the interval has passed
     */
    @Override
    public void checkTimeout() {
        super.checkTimeout();
        try {
            // A poll starts only after run() set pollTimer, the interval has passed, and no poll is
            // in flight.
            if (pollTimer!=null && pollTimer.elapsedMillis()>interval && pollTransaction==null) {
                loadTable();
                link.getContext().log("Data Updater starting poll: " + link.localName + "." + tableName);
                if (!needsFull) {
                    // Starts from lastRecordNumber + 1 so the record already reported is not fetched
                    // again.
                    pollTransaction = new DataCollectTransaction(this.table,this,new ChemicalSyncTask(lastRecordNumber+1));
                } else {
                    pollTransaction = new DataCollectTransaction(this.table,this,new FormUtils(1));
                }
                // Restarted before submitting, so the interval counts from the start of a poll,
                // not its end.
                pollTimer.restart();
                link.submit(pollTransaction);
            }
        } catch (Exception ex) {
            // drop out and try again later
            link.getContext().log("Data updater poll failed: " + ex.toString());
            pollTransaction = null;
        }
    }

    @Override
    public void cancel() {
        // Cancels the owned poll first so no result reaches this updater after it is cancelled.
        if(pollTransaction!=null) {
            pollTransaction.cancel();
            pollTransaction = null;
        }
        super.cancel();
    }

    /**
     * Start the first collection of the table
     */
    @Override
    public void run() {
        pollTimer = new ElapsedTimer();
        try {
        loadTable();
        if(!firstRun  &&  !enabled) {
            pollTransaction = new DataCollectTransaction(table,this,new DeltaRequest(lastValue));
        } else  {
            pollTransaction = new DataCollectTransaction(table,this,new FormUtils(1));
        }
        link.submit(pollTransaction);
        } catch(Exception ex) {
        // quiet exception, will try again later
        link.getContext().log("Data updater start failed: " + ex.toString());
        pollTransaction = null;
        }
        // Unfocuses only if this updater currently holds the connection's focus.
        if(link.getCurrentTransaction()==this) {
        schedule();
        }
    }

    /**
     * Clear last known table and poll state when the table list changed
     */
    @Override
    protected void reset() {
        // Called by Link.loadResponse for every transaction; checkTimeout() then may start a poll
        // at once against the new list.
        table = null;
        pollTransaction= null;
        try {
            checkTimeout();
        } catch(Exception ex) {
            pollTransaction = null;
            table = null;
        }
    }


    /**
     * Create a data updater for a table.
     * @param	owner	Listener to record changes found by the updater
     * @param	tableName	Name of table at the receiving end of the link to track for updates
     * @param	interval	Milliseconds time between polls
     */
    public DataUpdater(UpdaterListener owner,String tableName,long interval)
        {
        super();
        this.owner = owner;
        this.firstRun = true;
        this.enabled = false;
        this.interval = interval;
        this.lastRecordNumber = 0;
        this.needsFull = true;
        this.tableName = tableName;
        }

    /**
     * Incoming messages are ignored; the collection transactions receive them.
     */
    @Override
    public void onReceive(MessageBuffer msg) {
    }

}
