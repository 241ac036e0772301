/*
 * Shows a draggable search popup for the current project, runs a text search with an optional date
 * range, and lists the results with distance and direction from the last known location. The
 * constructor inflates the layout, binds the views and displays the popup. The search button
 * parses the date fields, disables the controls and starts a SearchTask; showResults re-enables
 * them and fills two maps keyed by row index, labels for display and objects for the found items.
 * Choosing a row maps its index back to the object and centers or zooms the map on it.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlero.MapItFast.Activities.GpsStatusActivity;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.MapObjects.MapPolyline;
import com.dorlero.MapItFast.MapObjects.PolygonOverlay;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.GeoUtils;
import com.dorlero.MapItFast.Tools.IntOption;
import com.dorlero.MapItFast.Settings2;

import app.geoline.Photo;
import app.geoline.TrackRecord;
import app.geoline.TrackRecord2;
import app.geoline.Waypoint;

import app.tasks.SearchTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

public class ProjectSearchDialog {
    MapItFastMobile activity;

    View view;
    /**
     * Display text per result row, keyed by the same index as objects and rebuilt on every
     * showResults.
     */
    private SparseArray<String> labels;

    /**
     * Found items keyed by row index, so a row's IntOption id leads back to its object.
     */
    Map<Integer, Object> objects;
    ArrayAdapter<IntOption> adapter;    // List adapter object

    private DraggablePopup popup;
    /**
     * Most recently started search, kept so the cancel button can stop it.
     */
    SearchTask searchTask;

    EditText searchTerms;
    ImageButton searchButton;

    CheckBox anyWordsBox;
    CheckBox timeRangeBox;
    CheckBox formsBox;

    TextView startDateText;
    Button startDateButton;
    TextView endDateText;
    Button endDateButton;

    RelativeLayout timeRangeLayout;
    LinearLayout statusLayout;
    Button cancelButton;

    ListView resultsList;

    public ProjectSearchDialog (MapItFastMobile activity){
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.project_search, null);
        popup = DraggablePopup.create(this.activity, view, "Search Project");

        bindViews();

        popup.setFocusable(true);
        popup.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.solid_white_rounded));

        // show() calls popup.showDialog(), so the popup is displayed as soon as it is
        // constructed.
        show();
    }

    /**
     * SparseArray walks its keys in ascending order, so rows appear in the order showResults
     * received the items; an empty or missing result set clears the list instead.
     */
    private void populateResults() {
        if (objects != null && objects.size() != 0) {
            adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);

            for (int i = 0; i < labels.size(); i++) {
                adapter.add(new IntOption(labels.keyAt(i), labels.valueAt(i)));
            }

            resultsList.setAdapter(adapter);
        } else {
            resultsList.setAdapter(null);
        }
    }

    /**
     * The cancel button is not in this set, so it stays usable while a search runs.
     */
    private void setSearchEnabled(boolean enabled){
        searchTerms.setEnabled(enabled);
        searchButton.setEnabled(enabled);
        anyWordsBox.setEnabled(enabled);
        formsBox.setEnabled(enabled);
        timeRangeBox.setEnabled(enabled);
        endDateButton.setEnabled(enabled);
        startDateButton.setEnabled(enabled);
    }

    public void dismiss(){popup.dismiss();}

    /**
     * Both maps are replaced and each item takes the next index from 0, so the i-th item of the
     * list becomes row i.
     */
    public void showResults(List<Object>list){
        FileLogger.logInfo("Search finished. " + list.size() + " objects found.");
        setSearchEnabled(true);
        statusLayout.setVisibility(View.GONE);

        // Fill the list dynamically
        labels = new SparseArray<>();
        objects = new HashMap<>();

        int i = 0;

        // Distances are added only when a last location exists; without one every row shows just
        // the name and its type suffix.
        Location currentLocation = GpsStatusActivity.getLastLocation();
        for (Object o : list) {

            String stringToAdd = "";
            GeoPoint targetLocation = null;

            if (o instanceof Waypoint) {
                Waypoint point = (Waypoint) o;
                stringToAdd = point.name + "(Point)";
                if (currentLocation != null)
                    targetLocation = new GeoPoint(point.latitude, point.longitude);
            } else if (o instanceof Photo) {
                Photo photo = (Photo) o;
                stringToAdd = photo.title + "(Picture)";
                if (currentLocation != null)
                    targetLocation = new GeoPoint(photo.latitude, photo.longitude);
            } else if (o instanceof TrackRecord) {
                TrackRecord tr = (TrackRecord) o;
                stringToAdd = tr.name + "(Line)";
                // A line is looked up on the map by tr.id and measured to its first point; if it
                // is not found or has no first point, no distance is shown.
                if (currentLocation != null) {
                    MapPolyline mp = activity.mapHolder.layerOverlay.findLineById(tr.id);
                    if (mp != null && mp.getFirstPoint() != null)
                        targetLocation = new GeoPoint(mp.getFirstPoint().getLatitude(),mp.getFirstPoint().getLongitude());
                }
            } else if (o instanceof TrackRecord2) {
                TrackRecord2 tr = (TrackRecord2) o;
                stringToAdd = tr.name + "(Polygon)";
                if (currentLocation != null) {
                    // A polygon is measured to its center, looked up by tr.rowId. It is skipped
                    // if it is not on the map.
                    PolygonOverlay mp = activity.mapHolder.layerOverlay.findPolygonById(tr.rowId);
                    if (mp != null && mp.getCenter() != null)
                        targetLocation = new GeoPoint(mp.getCenter().getLatitude(), mp.getCenter().getLongitude());
                }
            }

            // Example: a waypoint named Gate with metric display gets "Gate(Point) - ", then the
            // distance rounded by roundDouble, " km", a space and the compass direction of the
            // bearing.
            if (currentLocation != null && targetLocation != null) {
                stringToAdd += " - ";
                // The unit flag picks both the code passed to distance and the label: 'K' with km,
                // 'M' with mi.
                if (Settings2.mapDisplayMetricMeasure) {
                    stringToAdd += GeoUtils.roundDouble(
                            GeoUtils.distance(currentLocation.getLatitude(), currentLocation.getLongitude(), targetLocation.getLatitude(), targetLocation.getLongitude(), 'K'),1);
                    stringToAdd += " km";
                } else {
                    stringToAdd += GeoUtils.roundDouble(
                            GeoUtils.distance(currentLocation.getLatitude(), currentLocation.getLongitude(), targetLocation.getLatitude(), targetLocation.getLongitude(), 'M'),1);
                    stringToAdd += " mi";
                }
                stringToAdd += " ";
                stringToAdd += GpsStatusActivity.getCompassDirection(GeoUtils.bearing(currentLocation.getLatitude(), currentLocation.getLongitude(), targetLocation.getLatitude(), targetLocation.getLongitude()).floatValue());
            }

            // Items of any other type arrive here with an empty label and still take a row and an
            // index.
            labels.put(i, stringToAdd);
            objects.put(i,o);

            i++;
        }

        populateResults();
    }

    /**
     * The constructor calls this before showing the popup, so every field is set before the user
     * can interact.
     */
    public void bindViews() {
        searchTerms = view.findViewById(R.id.project_search_terms);
        searchButton = view.findViewById(R.id.project_search_button);

        anyWordsBox = view.findViewById(R.id.project_search_any_words);
        timeRangeBox = view.findViewById(R.id.project_search_time_range);
        formsBox = view.findViewById(R.id.project_search_forms);

        startDateText = view.findViewById(R.id.project_search_time_start);
        startDateButton = (Button) view.findViewById(R.id.project_search_time_start_button);
        endDateText = (TextView) view.findViewById(R.id.project_search_time_end);
        endDateButton = (Button) view.findViewById(R.id.project_search_time_end_button);

        timeRangeLayout = view.findViewById(R.id.project_search_time_range_layout);
        statusLayout = view.findViewById(R.id.project_search_status);
        cancelButton =(Button) view.findViewById(R.id.project_search_cancel);

        resultsList = (ListView) view.findViewById(R.id.project_search_objects_found);

        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No project?
                if (activity.currentProject == null) return;

                // The controls stay disabled until showResults re-enables them, or until a date
                // parse fails below.
                statusLayout.setVisibility(View.VISIBLE);
                setSearchEnabled(false);

                // Extract date range from UI
                String sDate1 = startDateText.getText().toString();
                String sDate2 = endDateText.getText().toString();

                DateTime dt1 = null;
                DateTime dt2 = null;
                // Dates are read only while the box is checked; otherwise dt1 and dt2 stay null
                // and are passed to the task that way.
                if(timeRangeBox.isChecked()) {
                    try {
                        // The pattern matches the unpadded text the pickers write; an empty field
                        // fails to parse, which is how a missing date is caught.
                        org.joda.time.format.DateTimeFormatter dtf = org.joda.time.format.DateTimeFormat.forPattern("M-d-yyyy");
                        // dt1 keeps the start of its day, so with dt2 moved to the day's end the
                        // range covers both whole days.
                        dt1 = DateTime.parse(sDate1, dtf);
                        dt2 = DateTime.parse(sDate2, dtf);

                        // Add time to dt2 so it is on the last minute of day
                        dt2 = new DateTime(dt2.getYear(), dt2.getMonthOfYear(), dt2.getDayOfMonth(), 23, 59, 59, DateTimeZone.getDefault());

                        FileLogger.logInfo("Start: " + dt1.toString() + " End: " + dt2.toString());
                    } catch (Exception e) {
                        // A parse failure is logged and the search does not run, so no results
                        // outside the requested range are shown.
                        FileLogger.logInfo(e.getMessage());
                        // Undoes the disabling above so the user can set the dates and try again.
                        setSearchEnabled(true);
                        statusLayout.setVisibility(View.GONE);
                        Toast.makeText(activity, "Please set both start and end dates.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Project id, terms and checkbox states are read at click time; changing them
                // afterwards does not affect a running search.
                searchTask = new SearchTask(activity, activity.currentProject.localProjectId, searchTerms.getText().toString(), dt1, dt2, anyWordsBox.isChecked(), formsBox.isChecked());

                // Run the search async
                searchTask.execute();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Does nothing if no search has been started.
                if (searchTask != null)searchTask.cancel();
            }
        });

        timeRangeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only visibility changes here; whether dates are used is decided by the checked
                // state when the search button is pressed.
                if (isChecked) {
                    timeRangeLayout.setVisibility(View.VISIBLE);
                } else {
                    timeRangeLayout.setVisibility(View.GONE);
                }
            }
        });

        startDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder alt_bld = new AlertDialog.Builder(activity);
                View view = activity.getLayoutInflater().inflate(R.layout.date_selector, null);

                final DatePicker picker = (DatePicker) view.findViewById(R.id.date_selected);

                alt_bld.setView(view);

                alt_bld.setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // DatePicker months count from 0, so 1 is added; the int sum is done
                        // before the string joins, so month index 2 and day 5 give text starting
                        // "3-5-", matching the M-d-yyyy pattern.
                        startDateText.setText(picker.getMonth() + 1 + "-" +picker.getDayOfMonth() + "-" +picker.getYear());
                        dialog.dismiss();
                    }
                });

                alt_bld.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alt_bld.show();
            }
        });

        endDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder alt_bld = new AlertDialog.Builder(activity);
                View view = activity.getLayoutInflater().inflate(R.layout.date_selector,null);

                final DatePicker picker = (DatePicker) view.findViewById(R.id.date_selected);
                alt_bld.setView(view);

                alt_bld.setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Same format as the start date, so both fields parse with one pattern.
                        endDateText.setText(picker.getMonth() + 1 + "-" +picker.getDayOfMonth() + "-" +picker.getYear());
                        dialog.dismiss();
                    }
                });

                alt_bld.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alt_bld.show();
            }
        });

        // Zoom to the selected position on the map and close the search popup
        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's IntOption id is the index given in showResults, which is also the key
                // in objects.
                IntOption item = adapter.getItem(position);

                Object o = objects.get(item.id);

                // Points and photos are centered at zoom 17 and the popup always closes.
                if (o instanceof Waypoint) {
                    Waypoint p = (Waypoint)o;
                    GeoPoint newCenter = new GeoPoint(p.latitude, p.longitude);
                    activity.mapHolder.mapController.setCenter(newCenter);
                    activity.mapHolder.mapController.setZoom(17); // Closer zoom
                    popup.dismiss();
                }
                else if (o instanceof Photo) {
                    Photo p = (Photo) o;
                    GeoPoint newCenter = new GeoPoint(p.latitude, p.longitude);
                    activity.mapHolder.mapController.setCenter(newCenter);
                    activity.mapHolder.mapController.setZoom(17); // Closer zoom
                    popup.dismiss();
                } else if (o instanceof TrackRecord) {
                    TrackRecord lineResult = (TrackRecord)o;
                    MapPolyline mp = activity.mapHolder.layerOverlay.findLineById(lineResult.id);
                    // If the line is not on the map the popup stays open and nothing moves; if it
                    // has no bounding box, the popup closes without zooming.
                    if (mp != null) {
                        BoundingBox bb = mp.getBoundingBox();
                        if (bb != null) {
                            activity.mapHolder.mapView.zoomToBoundingBox(bb, false);
                        }
                        popup.dismiss();
                    }
                } else if (o instanceof TrackRecord2) {
                    TrackRecord2 polyResult = (TrackRecord2)o;
                    // Looked up by rowId as in showResults, with the same open-or-close behavior
                    // as lines.
                    PolygonOverlay po = activity.mapHolder.layerOverlay.findPolygonById(polyResult.rowId);
                    if (po != null) {
                        BoundingBox bb = po.getBoundingBox();
                        if (bb != null) {
                            activity.mapHolder.mapView.zoomToBoundingBox(bb, false);
                        }
                        popup.dismiss();
                    }
                } else {
                    // Objects of any other type only log their class and leave the popup open.
                    FileLogger.logInfo("Object type not found: " + o.getClass().toString());
                }
            }
        });
    }

    /**
     * The constructor already calls this once.
     */
    public void show(){
        popup.showDialog();
    }
}
