package app.telvonex;

import com.dorlero.MapItFast.Models.MapItFastDatabase;

import java.util.List;

/**
 * Defers one call to SyncEngine.collectChanges so it can run on another thread or executor.
 * The fields hold the arguments unchanged and are passed in constructor order.
 */
public final class DatabaseUpdateTask implements Runnable {
    public final List points;
    public final MapItFastDatabase database;
    public final Integer localProjectId;
    public final SyncEngine engine;
    public final List lines;
    public final List polygons;
    public final List pictures;
    public final List deletes;

    public DatabaseUpdateTask(List points, MapItFastDatabase database, Integer localProjectId, SyncEngine engine, List lines, List polygons, List pictures, List deletes) {
        this.points = points;
        this.database = database;
        this.localProjectId = localProjectId;
        this.engine = engine;
        this.lines = lines;
        this.polygons = polygons;
        this.pictures = pictures;
        this.deletes = deletes;
    }

    @Override
    public final void run() {
        SyncEngine.collectChanges(this.points, this.database, this.localProjectId, this.engine, this.lines, this.polygons, this.pictures, this.deletes);
    }
}
