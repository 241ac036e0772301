package app.clock;

import java.util.List;

/**
 * Callbacks from DataUpdater; onFinished is not called for codes 9 and 10, which trigger a rescan
 * instead.
 */
public interface UpdaterListener
    {
    /**
     * Receive changed records found by the updater
     */
    public void onRecords(DataUpdater updater,List<RecordSet> records);

    /**
     * Mark the updater complete
     * @param	updater	Updater to mark complete
     * @param	reason	Error code in finishing updates
     */
    public void onFinished(DataUpdater updater,int reason);
    }
