package app.clock;

import java.util.List;

/**
 * Receives the records of a DataCollectTransaction and its end.
 */
public interface RowListener {
    /**
     * Returns true to go on collecting.
     */
    boolean onRecords(DataCollectTransaction task, List<RecordSet> records);

    void onFinished(DataCollectTransaction task, int reason);
}
