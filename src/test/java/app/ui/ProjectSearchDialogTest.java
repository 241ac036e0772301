/*
 * Tests the project search panel of the main activity under Robolectric against a freshly cleared
 * database. Each test inserts a project and its waypoints, loads that project, opens the panel
 * with the search button, types terms and reads the result list. AsyncTasks run inline and the
 * main looper is idled after each click, so the database queries and list updates have finished
 * before anything is asserted. The search() helper repeats the type, click, idle and count cycle
 * so later tests can change options between searches.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlero.MapItFast.Activities.GpsStatusActivity;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.TestApp;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.database.Project;
import app.geoline.Waypoint;

/** The search button's panel over the current project. */
@RunWith(RobolectricTestRunner.class)
public class ProjectSearchDialogTest {
    private MapItFastDatabase db;

    @Before
    public void clean() {
        // Running AsyncTask work directly on the calling thread lets a single looper idle finish
        // both the query and its posted result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = MapItFastDatabase.getDatabase(RuntimeEnvironment.getApplication());
        // Tables are emptied before each test so ids and result counts do not depend on earlier
        // tests.
        db.clearAllTables();
    }

    @After
    public void forgetTheFix() {
        // The last fix is static, so a location left here would change the distance labels of
        // later tests.
        GpsStatusActivity.setLastLocation(null);
        // Clears the inline executor set in clean() so it does not carry over to other test
        // classes.
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    private int project(String title) {
        Project p = new Project();
        p.title = title;
        // The DAO returns the new row id as a long; the cast assumes ids stay within int range.
        return (int) db.getProjectDao().insert(p);
    }

    private void point(int projectId, String name, double lat, double lon) {
        // Points made without a time get 0, which only matters once a time range is switched on.
        point(projectId, name, lat, lon, 0L);
    }

    private void point(int projectId, String name, double lat, double lon, long time) {
        Waypoint w = new Waypoint();
        w.timeMillis = time;
        // The project id goes into the waypoint's position field; these tests rely on that field
        // to tie the point to its project.
        w.position = projectId;
        w.name = name;
        w.latitude = lat;
        w.longitude = lon;
        db.getPointDao().insertAndGetId(w);
    }

    @Test
    public void searchFindsTheCurrentProjectsObjectsAndCentresTheMap() {
        MapItFastMobile activity = TestApp.start().get();
        int id = project("Field A");
        point(id, "North gate", 38.2, -97.3);
        point(id, "South well", 38.0, -97.0);
        // A point with the same name in a second project: a single result below shows the search
        // is limited to the loaded project.
        point(project("Other"), "North gate", 10.0, 10.0);
        activity.loadProject(id, false);
        shadowOf(Looper.getMainLooper()).idle();
        Location here = new Location("gps");
        here.setLatitude(38.0);
        here.setLongitude(-97.3);
        // The fix shares North gate's longitude and lies south of it, so its label must end with
        // the bearing N.
        GpsStatusActivity.setLastLocation(here);

        activity.findViewById(R.id.search).performClick();
        View panel = activity.mapEditOverlay.searchPanel.view;
        ((TextView) panel.findViewById(R.id.project_search_terms)).setText("gate");
        panel.findViewById(R.id.project_search_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView results = panel.findViewById(R.id.project_search_objects_found);
        assertEquals(1, results.getAdapter().getCount());
        String label = results.getAdapter().getItem(0).toString();
        assertTrue(label, label.startsWith("North gate(Point) - "));
        assertTrue(label, label.endsWith(" mi N"));
        // Picking a result centres the map on that point at zoom 17, checked by latitude with a
        // small tolerance.
        results.performItemClick(results, 0, 0);
        assertEquals(38.2, activity.mapHolder.mapView.getMapCenter().getLatitude(), 0.01);
        assertEquals(17, activity.mapHolder.mapView.getZoomLevelDouble(), 0.01);
    }

    @Test
    public void allWordsAnyWordsAndTheTimeRangeNarrowTheSearch() {
        MapItFastMobile activity = TestApp.start().get();
        int id = project("Field A");
        point(id, "North gate", 38.2, -97.3, new DateTime(2024, 5, 10, 12, 0).getMillis());
        point(id, "South gate", 38.0, -97.0, new DateTime(2024, 6, 10, 12, 0).getMillis());
        point(id, "Well", 38.0, -97.0, new DateTime(2024, 5, 10, 12, 0).getMillis());
        activity.loadProject(id, false);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.search).performClick();
        View panel = activity.mapEditOverlay.searchPanel.view;

        // By default every word must match, so "north gate" finds only North gate.
        assertEquals(1, search(panel, "north gate"));
        ((CheckBox) panel.findViewById(R.id.project_search_any_words)).setChecked(true);
        // With any words allowed, "gate" matches both gates and "well" matches Well, giving 3.
        assertEquals(3, search(panel, "gate well"));
        ((CheckBox) panel.findViewById(R.id.project_search_time_range)).setChecked(true);
        ((TextView) panel.findViewById(R.id.project_search_time_start)).setText("5-1-2024");
        ((TextView) panel.findViewById(R.id.project_search_time_end)).setText("5-31-2024");
        // The range is typed as month-day-year; South gate, dated a month after the others, falls
        // outside it, leaving 2.
        assertEquals(2, search(panel, "gate well"));
    }

    @Test
    public void aTimeRangeWithAnEmptyDateFindsNothingOutsideIt() {
        MapItFastMobile activity = TestApp.start().get();
        int id = project("Field A");
        point(id, "South gate", 38.0, -97.0, new DateTime(2024, 6, 10, 12, 0).getMillis());
        activity.loadProject(id, false);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.search).performClick();
        View panel = activity.mapEditOverlay.searchPanel.view;

        ((CheckBox) panel.findViewById(R.id.project_search_time_range)).setChecked(true);
        ((TextView) panel.findViewById(R.id.project_search_time_start)).setText("5-1-2024");
        // With only a start date, the search finds nothing rather than ignoring the range.
        assertEquals(0, search(panel, "gate"));
        // The button must stay enabled after that empty search so the user can correct the dates
        // and retry.
        assertTrue(panel.findViewById(R.id.project_search_button).isEnabled());
    }

    private static int search(View panel, String terms) {
        ((TextView) panel.findViewById(R.id.project_search_terms)).setText(terms);
        panel.findViewById(R.id.project_search_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView results = panel.findViewById(R.id.project_search_objects_found);
        // A list that was never filled has no adapter, which counts as zero results.
        return results.getAdapter() == null ? 0 : results.getAdapter().getCount();
    }
}
