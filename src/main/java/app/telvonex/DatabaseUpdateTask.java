package app.telvonex;

import com.dorlero.MapItFast.Models.MapItFastDatabase;

import java.util.List;

/**
 * Defers one call to SyncEngine.collectChanges so it can run on another thread or executor.
 * The fields hold the arguments unchanged and are passed in constructor order.
 */
public final class DatabaseUpdateTask implements Runnable {
    public final List items;
    public final MapItFastDatabase database;
    public final Integer id;
    public final SyncEngine updater;
    public final List keys;
    public final List names;
    public final List values;
    public final List list;

    public DatabaseUpdateTask(List items, MapItFastDatabase database, Integer id, SyncEngine updater, List keys, List names, List values, List list) {
        this.items = items;
        this.database = database;
        this.id = id;
        this.updater = updater;
        this.keys = keys;
        this.names = names;
        this.values = values;
        this.list = list;
    }

    @Override
    public final void run() {
        SyncEngine.collectChanges(this.items, this.database, this.id, this.updater, this.keys, this.names, this.values, this.list);
    }
}
