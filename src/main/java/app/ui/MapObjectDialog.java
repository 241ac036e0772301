/*
 * Shows a tabbed dialog for one object tapped on the map: an INFO tab, plus a FORMS tab for
 * points, polygons, lines, pictures and assets. newInstance reads the overlay into fields such as
 * kind, form table, ids, label, coordinates, area and distance. It then derives the create and
 * edit flags from the current project's permission codes. onCreateView loads the form records from
 * the database and builds both tab fragments from the same list. Stored form records are merged
 * with queue items for the same server object, so queue entries with no stored record appear as
 * pending rows. On a configuration change, the dialog dismisses itself, rebuilds its tabs and
 * shows itself again.
 */
package app.ui;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorlero.MapItFast.BusinessObjects.Forms.FormTable;
import com.dorlero.MapItFast.Dialogs.WrapContentViewPager;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.MapObjects.DeviceMarker;
import com.dorlero.MapItFast.MapObjects.MapItem;
import com.dorlero.MapItFast.MapObjects.MapItemOverlay;
import com.dorlero.MapItFast.MapObjects.MapPolyline;
import com.dorlero.MapItFast.MapObjects.PolygonOverlay;
import com.dorlero.MapItFast.MapObjects.ProjectMarker;
import com.dorlero.MapItFast.MapObjects.SprayLineLogger;
import com.dorlero.MapItFast.MapObjects.TimedMarker;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.Models.MapItemType;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.google.android.material.tabs.TabLayout;

import app.talnobex.AssetForm;
import app.talnobex.FormInfo2;
import app.talnobex.TalnoBexItem;
import app.talnobex.GeoLineFormRecord;
import app.talnobex.PictureFormRow;
import app.geoline.Photo;
import app.geoline.TrackRecord;
import app.geoline.TrackRecord2;
import app.geoline.Waypoint;

import app.forms.FormListener;
import app.forms.FormRecord;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.views.MapView;

/**
 * Dialog containing information and forms related to an object on the map.
 */
public class MapObjectDialog extends DialogFragment {
    /**
     * Id of the object that forms attach to. It is reset to 0 in newInstance, copied from objectId
     * at the end of bindOverlayItem, and passed to both tab fragments.
     */
    protected Integer formId = 0;
    private InfoTabFragment infoFragment;
    /**
     * Handler from app.map, passed to the tabs for map interaction. It is a different class from
     * the MapItemOverlay that bindOverlayItem tests against.
     */
    private app.map.MapItemOverlay actionHandler;
    /**
     * Holds the object's title, description, area and distance. It is built in bindOverlayItem and
     * handed to both tabs.
     */
    private FormListener formData;
    /**
     * Info text for the INFO tab: the overlay's own HTML description when its type is recognized,
     * otherwise the value it had before binding.
     */
    private String objectLabel;
    private TabLayout tabLayout;
    private MapView mapView;
    /**
     * Index of the tab selected when the view is built. The tabs are ordered INFO then FORMS.
     */
    private int initialTab;
    private MapItFastMobile activity;
    /**
     * Starts false and is set true only by updatePermissions, from the project's editPermission.
     */
    private boolean allowCreate;
    /**
     * Starts false and is set true only by updatePermissions, from the project's deletePermission.
     */
    private boolean allowEdit;
    /**
     * Table holding this object's form entries. It stays null for user, spray and no-spray markers
     * and for unrecognized overlays, and getFormItems then returns an empty list.
     */
    private FormTable formTable;
    /**
     * Local id used for the form lookups. Its source depends on the overlay type: for example, a
     * parent id for projects and a status code for devices.
     */
    private int objectId;
    private double latitude;
    private double longitude;
    private FormsTabFragment formsFragment;
    private WrapContentViewPager viewPager;
    /**
     * Decides whether a FORMS tab is added and whether the tab strip is hidden.
     */
    private MapItemType objectKind;
    private String title;
    /**
     * Key compared with Settings2 in updatePermissions. A null key passes the conditional
     * permission modes.
     */
    private String objectKey;
    /**
     * Mirrors formTable for the fragments. It is reset to null in newInstance before binding.
     */
    protected FormTable formType = null;

    /**
     * Copies what the tabs need out of the tapped overlay. Title and snippet default to "" so the
     * form data never holds null, and the marker point gives the default coordinates. The
     * instanceof chain takes the first matching branch. An overlay that matches none keeps the
     * objectKind, formTable and objectKey it already had, which are null on a fresh instance.
     */
    private void bindOverlayItem(org.osmdroid.views.overlay.OverlayItem marker) {
        formData = new FormListener();
        String description = objectLabel;
        formData.title = marker.getTitle();
        if (formData.title == null) formData.title = "";
        formData.description = marker.getSnippet();
        if (formData.description == null) formData.description = "";
        formData.area = 0;
        formData.distance = 0;
        latitude = marker.getPoint().getLatitude();
        longitude = marker.getPoint().getLongitude();

        // For points, the form table is PointForm and the key is the record's address.
        if (marker instanceof MapItemOverlay) {
            MapItemOverlay item = (MapItemOverlay) marker;
            description = item.getInfoHtml(activity);
            formTable = FormTable.PointForm;
            objectId = item.getId();
            objectKey = item.getRecord().address;
            objectKind = MapItemType.POINT;
        } else if (marker instanceof ProjectMarker) {
            ProjectMarker item = (ProjectMarker) marker;
            description = item.buildInfoHtml(activity);
            formTable = FormTable.PictureForm;
            objectId = item.getProject().parentId;
            objectKey = item.getProject().address;
            objectKind = MapItemType.PICTURE;
        } else if (marker instanceof PolygonOverlay) {
            PolygonOverlay item = (PolygonOverlay) marker;
            description = item.getInfoHtml(activity);
            formTable = FormTable.GeoPolygonForm;
            objectId = item.getId();
            objectKey = item.getTitle();
            objectKind = MapItemType.POLYGON;
            formData.area = item.getArea();
            latitude = item.getCenter().getLatitude();
            longitude = item.getCenter().getLongitude();
        } else if (marker instanceof MapPolyline) {
            MapPolyline item = (MapPolyline) marker;
            description = item.getInfoHtml(activity);
            formTable = FormTable.GeoLineForm;
            objectId = item.getId();
            objectKey = item.getKind();
            objectKind = MapItemType.LINE;
            formData.distance = item.getDistance();
            latitude = item.getFirstPoint().getLatitude();
            longitude = item.getFirstPoint().getLongitude();
        } else if (marker instanceof TimedMarker) {
            description = ((TimedMarker)marker).buildInfoHtml();
            objectKind = MapItemType.USER;
        } else if (marker instanceof MapItem) {
            description = ((MapItem)marker).getInfoHtml();
            objectKind = MapItemType.SPRAY;
        } else if (marker instanceof SprayLineLogger) {
            objectKind = MapItemType.NO_SPRAY;
            description = ((SprayLineLogger)marker).buildInfoHtml();
        } else if (marker instanceof DeviceMarker) {
            DeviceMarker item = (DeviceMarker)marker;
            description = item.buildInfoHtml();
            formTable = FormTable.AssetForm;
            objectId = item.getStatusCode();
            objectKind = MapItemType.ASSET;
        }
        // The title comes from the marker itself, not from the newInstance title argument.
        objectLabel = description;
        title = marker.getTitle();
        formId = objectId;
        formType = formTable;
    }

    /**
     * Maps the project's two permission codes to the flags: editPermission sets allowCreate and
     * deletePermission sets allowEdit. Codes 0 and 8 allow unconditionally. Code 4 allows when
     * objectKey is null or equals Settings2.selectedFormName. Code 16 allows when objectKey is
     * null or is in Settings2.recentForms. Any other code leaves the flag false. For example, code
     * 16 with key "A" grants the flag when recentForms holds "A". This must run after
     * bindOverlayItem has set objectKey.
     */
    private void updatePermissions() {
        // Determine what the user is allowed to do with this project
        switch (activity.currentProject.editPermission) {
            case 0:
            case 8:
                allowCreate = true;
                break;
            case 4:
                if (objectKey == null || objectKey.equals(Settings2.selectedFormName))
                    allowCreate = true;
                break;
            case 16:
                if (objectKey == null || Settings2.recentForms.contains(objectKey))
                    allowCreate = true;
                break;
        }
        switch (activity.currentProject.deletePermission) {
            case 0:
            case 8:
                allowEdit = true;
                break;
            case 4:
                if (objectKey == null || objectKey.equals(Settings2.selectedFormName))
                    allowEdit = true;
                break;
            case 16:
                if (objectKey == null || Settings2.recentForms.contains(objectKey))
                    allowEdit = true;
        }
    }

    private void loadFormEntries(MapItFastDatabase db, List formItems) {
        try {
            Integer serverMapObjectId = null;
            int loadMode = 5;
            switch (formTable) {
                case GeoPolygonForm:
                    TrackRecord2 polygonOverlay = db.getGeoPolygonDao().get(objectId);
                    if (polygonOverlay != null) serverMapObjectId = polygonOverlay.geoPolygonId;
                    List<GeoLineFormRecord> formRecords = db.getGeoPolygonFormDao().getFormsByMapObjectId(objectId);
                    for (GeoLineFormRecord record : formRecords) {
                        formItems.add(record.toDescriptor());
                    }
                    loadMode = 4;
                    break;
                case PointForm:
                    Waypoint waypointOverlay = db.getPointDao().get(objectId);
                    if (waypointOverlay != null) serverMapObjectId = waypointOverlay.sortOrder;
                    List<PictureFormRow> pointRecords = db.getPointFormDao().getByMapObjectId(objectId);
                    for (PictureFormRow record : pointRecords) formItems.add(record.toModel());
                    loadMode = 1;
                    break;
                case PictureForm:
                    Photo pictureOverlay = db.getPictureDao().get(objectId);
                    if (pictureOverlay != null) serverMapObjectId = pictureOverlay.sortOrder;
                    List<PictureFormRow> pictureRecords = db.getPictureFormDao().findByParent(objectId);
                    for (PictureFormRow record : pictureRecords) {
                        formItems.add(record.toModel());
                    }
                    loadMode = 2;
                    break;
                case GeoLineForm:
                    TrackRecord lineOverlay = db.getGeoLineDao().get(objectId);
                    if (lineOverlay != null) serverMapObjectId = lineOverlay.geoLineId;
                    List<GeoLineFormRecord> lineRecords = db.getGeoLineFormDao().getAllForModel(objectId);
                    for (GeoLineFormRecord record : lineRecords) {
                        formItems.add(record.toDescriptor());
                    }
                    loadMode = 3;
                    break;
                // Assets read their form rows but never set serverMapObjectId, so no queue items
                // are merged for them.
                case AssetForm:
                    List<AssetForm> assetRecords = db.getAssetFormDao().getByMapObjectId(objectId);
                    for (AssetForm record : assetRecords) {
                        formItems.add(record.toModel());
                    }
                    break;
                default:
                    loadMode = 0;
                    break;
            }

            // Merge in the queue items
            if (serverMapObjectId != null) {
                List<TalnoBexItem> queueItems = db.getMobileTalnoBexDao().findByMapObjectAndType(serverMapObjectId, loadMode);
                for (TalnoBexItem queueItem : queueItems) {
                    boolean foundEntry = false;
                    // Elements of the raw list are read as FormRecord. An element of another type
                    // would throw ClassCastException, which the outer catch logs.
                    for (FormRecord existingForm : (List<FormRecord>) formItems) {
                        if (existingForm.formInfoId == queueItem.formInfoId && Integer.valueOf(queueItem.formRowId).equals(existingForm.rowId)) {
                            existingForm.hasQueueEntry = true;
                            existingForm.queueItem = queueItem;
                            foundEntry = true;
                        }
                    }
                    if (!foundEntry) {
                        // This entry is a pending item
                        FormRecord pending = new FormRecord();
                        pending.formInfoId = queueItem.formInfoId;
                        pending.formName = queueItem.formName;
                        // A syncState of -1, with both map object ids taken from the queue item,
                        // marks a row that exists only in the queue.
                        pending.syncState = -1;
                        pending.mapObjectId = queueItem.mapObjectId;
                        pending.serverMapObjectId = queueItem.mapObjectId;
                        pending.hasQueueEntry = true;
                        pending.rowId = queueItem.formRowId;
                        pending.queueItem = queueItem;
                        formItems.add(pending);
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logException(e);
        }
    }

    /**
     * Create and set data for map object dialog. Data required by multiple fragments is retrieved here.
     *
     * @param title      Dialog title
     * @param item       Dialog data
     * @param handler    Required for map interaction
     * @param mapView    Map showing the object
     * @param initialTab Tab selected when the dialog opens
     * @return the new dialog
     */
    public static MapObjectDialog newInstance(String title, org.osmdroid.views.overlay.OverlayItem item, app.map.MapItemOverlay handler, MapView mapView, int initialTab) {
        // Builds the dialog from the overlay at creation time. activity must be set before
        // updatePermissions, which reads activity.currentProject and the objectKey that
        // bindOverlayItem sets.
        MapObjectDialog dialogFrag = new MapObjectDialog();
        // Only the title goes into the argument bundle. All other state lives in the fields set
        // below.
        Bundle args = new Bundle();
        args.putString("title", title);
        dialogFrag.setArguments(args);
        dialogFrag.formId = 0;
        dialogFrag.formType = null;

        // Set references needed for map interaction
        dialogFrag.actionHandler = handler;
        dialogFrag.mapView = mapView;
        // The activity comes from the static app context getter, and the cast throws unless it is
        // a MapItFastMobile.
        dialogFrag.activity = (MapItFastMobile) MapItFastMobile.getAppContext();

        // Process the input data into what we need
        dialogFrag.bindOverlayItem(item);

        // Set additional option for project
        dialogFrag.updatePermissions();

        // Cache this for later
        dialogFrag.initialTab = initialTab;

        return dialogFrag;
    }

    /**
     * Runs loadFormEntries inside a database transaction and returns a new list. The list is empty
     * when formTable is null. Each call rereads the database.
     */
    public List<FormRecord> getFormItems() {
        List formItems  = new ArrayList<>();
        if (formTable != null) {
            // Get a reference to the database
            MapItFastDatabase db = MapItFastDatabase.getDatabaseWithFallback(activity.getApplicationContext());
            db.runInTransaction(() -> loadFormEntries(db, formItems));
        }
        return formItems;
    }

    /**
     * Rebuilds the tabs from fresh data when the configuration changes. The dialog is dismissed, a
     * new adapter with new fragments is attached to the existing view's pager and tabs, and the
     * dialog is shown again under the tag "map_object_dialog". It reads getView(), so a view must
     * already exist. The FORMS tab rule matches onCreateView.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.dismiss();

        TabPagerAdapter mAdapter = new TabPagerAdapter(getChildFragmentManager());

        // Get form entry records
        List<FormRecord> formItems = getFormItems();

        // Start building fragments
        formsFragment = FormsTabFragment.newInstance(objectKind, actionHandler, formItems, formId, formType, formData);
        infoFragment = InfoTabFragment.newInstance(objectKind, actionHandler, mapView,formItems, allowEdit, allowCreate, objectLabel, formId, formType, formData, latitude, longitude);
        mAdapter.addFragment(infoFragment, "INFO");
        // A FORMS tab is added only for kinds that have a form table, so for other kinds INFO is
        // the only page.
        if (objectKind == MapItemType.POLYGON ||
                objectKind == MapItemType.POINT ||
                objectKind == MapItemType.LINE ||
                objectKind == MapItemType.PICTURE ||
                objectKind == MapItemType.ASSET) {
            mAdapter.addFragment(formsFragment, "FORMS");
        }
        tabLayout = (TabLayout) getView().findViewById(R.id.tabs);

        // Set up the viewpager
        viewPager = (WrapContentViewPager) getView().findViewById(R.id.pager);
        viewPager.setAdapter(mAdapter);

        // Set up the tabs
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setClickable(true);

        // Necessary page listeners
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // The empty subclass keeps the default behavior of moving the pager when a tab is
        // selected.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
        });
        // Select initial tab
        viewPager.setCurrentItem(initialTab);

        // Allow another entry
        show(getFragmentManager(), "map_object_dialog");
    }

    /**
     * Inflates the dialog layout, styles the dialog window, then builds the tabs the same way
     * onConfigurationChanged does.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.map_object_dialog, container);

        final Dialog mDialog = getDialog();

        mDialog.getWindow().setBackgroundDrawableResource(R.color.kylers_background_color);

        // requestFeature must run before the dialog's content is set, so the title bar is removed
        // here before the view is returned.
        mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        mDialog.getWindow().getDecorView().setBackground(getResources().getDrawable(R.drawable.custom_layout_corners));

        // Both tab fragments receive the same formItems list.
        TabPagerAdapter mAdapter = new TabPagerAdapter(getChildFragmentManager());

        // Get form entry records
        List<FormRecord> formItems = getFormItems();

        // Start building fragments
        formsFragment = FormsTabFragment.newInstance(objectKind, actionHandler, formItems, formId, formType, formData);
        infoFragment = InfoTabFragment.newInstance(objectKind, actionHandler, mapView, formItems, allowEdit, allowCreate, objectLabel, formId, formType, formData, latitude, longitude);
        mAdapter.addFragment(infoFragment, "INFO");
        if (objectKind == MapItemType.POLYGON ||
                objectKind == MapItemType.POINT ||
                objectKind == MapItemType.LINE ||
                objectKind == MapItemType.PICTURE ||
                objectKind == MapItemType.ASSET) {
            mAdapter.addFragment(formsFragment, "FORMS");
        }
        tabLayout = (TabLayout) v.findViewById(R.id.tabs);

        // Set up the viewpager
        viewPager = (WrapContentViewPager) v.findViewById(R.id.pager);
        viewPager.setAdapter(mAdapter);

        // Set up the tabs
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setClickable(true);

        // Necessary page listeners
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
        });
        // Select initial tab
        viewPager.setCurrentItem(initialTab);

        TextView title = (TextView)v.findViewById(R.id.map_object_dialog_title);
        // A missing title view is ignored instead of failing the dialog.
        try {
            title.setText(this.title);
        } catch (NullPointerException ignore) {}
        ImageButton closeBtn = (ImageButton)v.findViewById(R.id.map_object_dialog_close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes through the Dialog object captured above.
                mDialog.dismiss();
            }
        });

        // These kinds never get a FORMS tab, so the strip would show only INFO and is hidden
        // instead.
        if (objectKind == MapItemType.USER || objectKind == MapItemType.NO_SPRAY  || objectKind == MapItemType.SPRAY) {
            // Hide the tabs when there are no forms
            v.findViewById(R.id.tabs).setVisibility(View.GONE);
        }

        return v;
    }

}
