package app.clock;

import java.util.List;

/**
 * Receives the records of a DataCollectTransaction and its end.
 */
public interface RowListener {
    /**
     * Returns true to go on collecting.
     */
    boolean matches(DataCollectTransaction task, List<RecordSet> records);

    void onRow(DataCollectTransaction task, int reason);
}
