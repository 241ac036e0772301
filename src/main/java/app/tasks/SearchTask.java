package app.tasks;

import android.os.AsyncTask;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.Tools.FileLogger;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the current project's points, pictures, lines and polygons for the given terms in their
 * title or description, optionally only within a time range, and hands the matches (Waypoint,
 * Photo, TrackRecord and TrackRecord2 objects) to the search panel's showResults.
 * With anyWords an object matches when it contains any of the words, otherwise it must contain
 * all of them. includeForms is kept for the panel's option; only the objects' own text is
 * searched.
 */
public class SearchTask extends AsyncTask<Void, Void, List<Object>> {
    private final MapItFastMobile activity;
    private final int projectId;
    private final String terms;
    private final DateTime start;
    private final DateTime end;
    private final boolean anyWords;
    private final boolean includeForms;

    public SearchTask(MapItFastMobile activity, int projectId, String terms, DateTime start, DateTime end,
                      boolean anyWords, boolean includeForms) {
        this.activity = activity;
        this.projectId = projectId;
        this.terms = terms;
        this.start = start;
        this.end = end;
        this.anyWords = anyWords;
        this.includeForms = includeForms;
    }

    public void cancel() {
        cancel(true);
    }

    @Override
    protected List<Object> doInBackground(Void... voids) {
        List<Object> results = new ArrayList<>();
        try {
            MapItFastDatabase database = MapItFastDatabase.getDatabase(activity);
            results.addAll(database.getPointDao().findByFilter(buildQuery("Point")));
            if (isCancelled()) return results;
            results.addAll(database.getPictureDao().findByFilter(buildQuery("Picture")));
            if (isCancelled()) return results;
            results.addAll(database.getGeoLineDao().findByQuery(buildQuery("GeoLine")));
            if (isCancelled()) return results;
            results.addAll(database.getGeoPolygonDao().findByFilter(buildQuery("GeoPolygon")));
        } catch (Exception e) {
            FileLogger.logException(e);
        }
        return results;
    }

    private SimpleSQLiteQuery buildQuery(String table) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table).append(" WHERE ProjectId = ?");
        List<Object> args = new ArrayList<>();
        args.add(projectId);
        List<String> words = new ArrayList<>();
        if (terms != null)
            for (String word : terms.trim().split("\\s+"))
                if (word.length() > 0)
                    words.add(word);
        if (!words.isEmpty()) {
            sql.append(" AND (");
            for (int i = 0; i < words.size(); i++) {
                if (i > 0)
                    sql.append(anyWords ? " OR " : " AND ");
                sql.append("(Title LIKE ? OR Description LIKE ?)");
                String pattern = "%" + words.get(i) + "%";
                args.add(pattern);
                args.add(pattern);
            }
            sql.append(")");
        }
        if (start != null && end != null) {
            sql.append(" AND TimeSearch BETWEEN ? AND ?");
            args.add(start.getMillis());
            args.add(end.getMillis());
        }
        return new SimpleSQLiteQuery(sql.toString(), args.toArray());
    }

    @Override
    protected void onPostExecute(List<Object> results) {
        if (activity.mapEditOverlay != null && activity.mapEditOverlay.searchPanel != null)
            activity.mapEditOverlay.searchPanel.showResults(results);
    }
}
