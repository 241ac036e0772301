/*
 * Holds the map's drawable objects in one list and acts as the osmdroid item overlay that draws
 * them, hit-tests taps on them and turns touches into track editing. Items enter and leave through
 * addItem and removeItem, which lock the list and call populate so that the base overlay's view
 * through size and createItem stays in step; the finders and bulk removers scan the same list by
 * type. Each draw pass paints the kinds in a fixed layer order under the show flags, then a
 * rotated heading arrow and any upload in progress. A confirmed tap opens an info dialog, an
 * object dialog or a pick list, while touches with currentTrackItem set add, move or remove its
 * vertices. The shared paints and pin bitmaps are built in the constructor, the icon cache is
 * refilled on a background thread, and a hint panel fades in on taps and out after a timer.
 */
package app.map;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import app.database.Icon;
import app.dialogs.NamingDialogs;
import app.forms.FormListener;
import app.map.overlay.PointOverlay;
import app.map.overlay.PolylineOverlay;
import app.ui.AppDialogs;
import app.ui.MapObjectDialog;
import app.database2.ShapeUploader;

import com.dorlero.MapItFast.Activities.GpsStatusActivity;
import com.dorlero.MapItFast.BusinessObjects.Forms.FormTable;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.MapObjects.DeviceMarker;
import com.dorlero.MapItFast.MapObjects.MapItem;
import com.dorlero.MapItFast.MapObjects.MapPolyline;
import com.dorlero.MapItFast.MapObjects.PolygonOverlay;
import com.dorlero.MapItFast.MapObjects.ProjectMarker;
import com.dorlero.MapItFast.MapObjects.SprayLineLogger;
import com.dorlero.MapItFast.MapObjects.TimedMarker;
import com.dorlero.MapItFast.MapObjects.TrackControl;
import com.dorlero.MapItFast.MapObjects.TrackLogOverlay;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.Models.MapItemType;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.BitmapUtils;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.FormLaunchParams;
import com.dorlero.MapItFast.Tools.IntOption;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * The static paints and bitmaps are shared by every instance, and the constructor reassigns them,
 * so the most recently constructed overlay sets their starting styles.
 */
public class MapItemOverlay extends ItemizedOverlay<OverlayItem> {
    public static Bitmap defaultPin;
    public static Bitmap userIcon;
    public static Bitmap truckIcon;
    /**
     * Icon thumbnails keyed by icon id, filled by loadBitmaps; an icon whose image is missing or
     * fails to decode has no entry, so SparseArray.get returns null for it.
     */
    public static SparseArray<Bitmap> bitmapsById;
    public static Paint lineStrokePaint;
    public static Paint polygonFillPaint;
    public static Paint highlightPaint;
    public static Paint redFillPaint;
    public static Paint blueFillPaint;
    public static Paint outlinePaint;

    private TableLayout hintLayout;

    private Animation animFadeOut;
    private Animation animFadeIn;

    public GeoPoint center = null;
    private float touchDownX = 0;
    private float touchDownY = 0;
    /**
     * The one backing list for everything this overlay shows; positions in it are the indices used
     * by createItem, by the tap pick list and by openItemDialog, so removing an item shifts the
     * index of every later one.
     */
    private final List<OverlayItem> items = new ArrayList<>();
    /**
     * Only read in the constructor to build center, so the heading arrow starts at latitude 0,
     * longitude 0 until center is reassigned.
     */
    int latitudeE6 = 0;
    int longitudeE6 = 0;
    /**
     * Set when a move event carries exactly two pointers and cleared on the next ACTION_DOWN;
     * while set, single taps are passed over and the item dialogs refuse to open, so a pinch does
     * not trigger them.
     */
    private boolean multiTouchEnabled = false;
    /**
     * Visibility flags read by draw and by the tap scan; the setShow methods only flip them, so a
     * change shows on the next redraw. In draw, spray loggers, MapItem drawings and the
     * app.map.overlay shapes are painted whatever these flags say.
     */
    boolean showPoints = true;
    boolean showPolylines = true;
    boolean showPolygons = true;
    boolean showProject = true;
    boolean showTimedMarker = true;
    boolean showDeviceMarker = true;
    /**
     * When true, the next tap that reaches the point-adding step creates a point at the tapped
     * location, and that tap clears the flag again.
     */
    public boolean addingItem = false;
    /**
     * While non-null, ACTION_DOWN looks for a vertex under the finger, moves drag that vertex, and
     * the item dialogs refuse to open; taps and freehand moves also edit it when dragging is true.
     */
    public TrackControl currentTrackItem = null;
    /**
     * Index of the vertex found under the finger at ACTION_DOWN, or null when none was; non-null
     * makes moves drag that vertex and a tap in edit mode ask to delete it.
     */
    Integer dragVertexIndex = null;
    /**
     * Last point appended during a freehand drag, compared with each new move point to skip
     * repeats; reset to null after each edit-mode tap.
     */
    private GeoPoint dragPrevPt = null;
    /**
     * With currentTrackItem set, true makes moves append points freehand and taps add or delete
     * vertices.
     */
    public boolean dragging = false;
    public Integer dragIndex = null;
    Paint fillPaint;
    Paint labelStrokePaint;
    Paint labelPaint;
    /**
     * Angle in degrees by which the heading arrow is turned about its own center in draw.
     */
    public float rotation;
    Bitmap arrowIcon;
    public static Bitmap greenPin;
    public EditText TitleBox;
    public EditText DescBox;
    private MapItFastMobile activity;

    /**
     * Builds a read-only dialog whose message is the item's HTML description rendered through
     * Html.fromHtml, with Close as the only button. An item of none of the three shape types would
     * get a dialog with no title or message; openItemDialog only passes these three types.
     */
    private void showInfoDialog(OverlayItem item) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        // This fully qualified PolygonOverlay is a different class from the imported
        // PolygonOverlay that the find, remove, draw and tap code use for polygons.
        if (item instanceof app.map.overlay.PolygonOverlay) {
            app.map.overlay.PolygonOverlay polygonOverlay = (app.map.overlay.PolygonOverlay) item;
            dialog.setTitle("Polygon: Info");
            dialog.setMessage(Html.fromHtml(polygonOverlay.buildDescription(activity)));
        } else if (item instanceof PolylineOverlay) {
            PolylineOverlay polylineOverlay = (PolylineOverlay) item;
            dialog.setTitle("Line: Info");
            dialog.setMessage(Html.fromHtml(polylineOverlay.buildDescription(activity)));
        } else if (item instanceof PointOverlay) {
            PointOverlay pointOverlay = (PointOverlay) item;
            dialog.setTitle("Point: Info");
            dialog.setMessage(Html.fromHtml(pointOverlay.buildDescription(activity)));
        }
        dialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Decodes a thumbnail for each stored icon into bitmapsById. An icon with no image data is
     * skipped, a decode that throws is logged and the loop moves on to the next icon, and a null
     * result leaves no entry; the outer catch covers a failure in reading the icon list itself.
     */
    private void loadBitmaps(MapItFastDatabase db) {
        try {
            for (Icon icon : db.getIconDao().getAll()) {
                if (icon.imageData == null) continue;
                try {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap bitmap = BitmapUtils.decodeThumbnail(icon.imageData, activity);
                    if(bitmap != null)
                    bitmapsById.put(icon.iconId, bitmap);
                } catch (Exception ex) {
                    FileLogger.logThrowable(ex);
                }
            }
        } catch (Exception ex) {
            FileLogger.logThrowable(ex);
        }
    }

    /**
     * Order matters here: activity must be assigned before loadPushpinBitmaps and bindHintLayout,
     * which read it for resources and animations. The first populate runs while items is still
     * empty and the last after setup, each telling the base overlay the current size.
     */
    public MapItemOverlay(Drawable marker, MapItFastMobile context, TableLayout hintLayout) {
        super(context, marker);
        populate();
        this.activity = context;
        // latitudeE6 and longitudeE6 still hold their initial 0, so center starts at latitude 0,
        // longitude 0.
        this.center = new GeoPoint(this.latitudeE6, this.longitudeE6);
        this.fillPaint = new Paint();
        this.fillPaint.setStrokeWidth(2.0F);
        this.fillPaint.setARGB(255, 255, 255, 255);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setTextSize(20.0F);
        this.fillPaint.setAntiAlias(true);
        this.lineStrokePaint = new Paint();
        this.lineStrokePaint.setStrokeWidth(5.0F);
        this.lineStrokePaint.setColor(6724095);
        this.lineStrokePaint.setAlpha(255);
        this.lineStrokePaint.setStyle(Paint.Style.STROKE);
        this.lineStrokePaint.setAntiAlias(true);
        this.lineStrokePaint.setPathEffect(new DashPathEffect(new float[]{5.0F, 5.0F}, 0.0F));
        this.highlightPaint = new Paint();
        this.highlightPaint.setAntiAlias(true);
        this.highlightPaint.setStrokeWidth(15.0F);
        this.highlightPaint.setColor(16776960);
        // setAlpha(127) after setColor fixes the stroke at about half opacity whatever alpha the
        // color value carried.
        this.highlightPaint.setAlpha(127);
        this.highlightPaint.setStyle(Paint.Style.STROKE);
        this.polygonFillPaint = new Paint();
        this.polygonFillPaint.setAntiAlias(true);
        this.polygonFillPaint.setStrokeWidth(1.0F);
        this.polygonFillPaint.setColor(65535);
        this.polygonFillPaint.setAlpha(127);
        this.polygonFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.blueFillPaint = new Paint();
        this.blueFillPaint.setAntiAlias(true);
        this.blueFillPaint.setStrokeWidth(1.0F);
        this.blueFillPaint.setColor(-16776961);
        this.blueFillPaint.setAlpha(127);
        this.blueFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.outlinePaint = new Paint();
        this.outlinePaint.setAntiAlias(true);
        this.outlinePaint.setStrokeWidth(10.0F);
        this.outlinePaint.setColor(13434671);
        this.outlinePaint.setAlpha(127);
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.labelStrokePaint = new Paint();
        this.labelStrokePaint.setARGB(255, 0, 0, 0);
        this.labelStrokePaint.setTextAlign(Paint.Align.CENTER);
        this.labelStrokePaint.setTextSize(24.0F);
        this.labelStrokePaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.labelStrokePaint.setStyle(Paint.Style.STROKE);
        this.labelStrokePaint.setStrokeWidth(2.0F);
        this.labelPaint = new Paint();
        this.labelPaint.setARGB(255, 255, 255, 255);
        this.labelPaint.setTextAlign(Paint.Align.CENTER);
        this.labelPaint.setTextSize(24.0F);
        this.labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.redFillPaint = new Paint();
        this.redFillPaint.setAntiAlias(true);
        this.redFillPaint.setStrokeWidth(1.0F);
        this.redFillPaint.setColor(-65536);
        this.redFillPaint.setAlpha(255);
        this.redFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Created before loadPushpinBitmaps starts the background fill, so it exists before any
        // draw can read it, though it may still be empty then.
        this.bitmapsById = new SparseArray<>();
        this.loadPushpinBitmaps();
        this.rotation = 0.0F;
        this.populate();
        bindHintLayout(hintLayout);
    }

    /**
     * Created with the looper of the thread that constructs the overlay; hideHintTask runs on that
     * thread.
     */
    private final Handler handler = new Handler();
    private boolean autoHideArmed; // becomes true the first time we show the hint

    /**
     * Replaces any pending hide with one 10 seconds out, so each call restarts the countdown;
     * nothing is scheduled while the hint is not armed.
     */
    private void scheduleAutoHide() {
        if (!autoHideArmed) return;
        handler.removeCallbacks(hideHintTask);
        handler.postDelayed(hideHintTask, 10_000);
    }

    /**
     * Disarms before fading, so a later showHint fades the panel back in rather than only
     * restarting the timer; the panel becomes INVISIBLE when the fade-out animation ends.
     */
    public void hideHint() {
        autoHideArmed = false;
        hintLayout.startAnimation(animFadeOut);
    }

    /**
     * The setting is checked when the timer fires, not when it was scheduled: if hideQuickButtons
     * is false at that moment, the panel stays up and stays armed, so later showHint calls only
     * reschedule.
     */
    private final Runnable hideHintTask = () -> {
        if (Settings2.hideQuickButtons) hideHint();
    };

    /**
     * Runs on the AsyncTask thread, with the whole icon read and decode inside one database
     * transaction.
     */
    private void loadBitmapsInBackground() {
        MapItFastDatabase db = MapItFastDatabase.getDatabaseWithFallback(activity.getApplicationContext());
        db.runInTransaction(() -> loadBitmaps(db));
    }

    /**
     * Clears the cache at once on the caller's thread and refills it in the background, so a draw
     * in between finds fewer icon bitmaps or none.
     */
    public void reloadBitmaps() {
        bitmapsById.clear();
        AsyncTask.execute(this::loadBitmapsInBackground);
    }

    /**
     * Decodes the built-in pin, arrow and marker images on the calling thread, then starts the
     * background reload of the database icons.
     */
    private void loadPushpinBitmaps() {
        MapItemOverlay.defaultPin = BitmapFactory.decodeResource(MapItFastMobile.getAppContext().getResources(), R.drawable.default_pin);
        MapItemOverlay.greenPin = BitmapFactory.decodeResource(activity.getResources(), R.drawable.green_pushpin);
        arrowIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.heading_arrow);
        BitmapFactory.decodeResource(MapItFastMobile.getAppContext().getResources(), R.drawable.yellow_pushpin);
        BitmapFactory.decodeResource(MapItFastMobile.getAppContext().getResources(), R.drawable.blue_pushpin);
        BitmapFactory.decodeResource(MapItFastMobile.getAppContext().getResources(), R.drawable.red_pushpin);
        MapItemOverlay.userIcon = BitmapFactory.decodeResource(MapItFastMobile.getAppContext().getResources(), R.drawable.user_icon);
        MapItemOverlay.truckIcon = BitmapFactory.decodeResource(MapItFastMobile.getAppContext().getResources(), R.drawable.truck2_marker);
        reloadBitmaps();
    }

    /**
     * size and createItem are how the base overlay reads the list after populate, so they answer
     * from items as it stands at that moment.
     */
    @Override
    public int size() {
        return items.size();
    }

    @Override
    protected OverlayItem createItem(int index) {
        return items.get(index);
    }

    /**
     * Locks items so two adders cannot interleave, appends, and calls populate so the base overlay
     * sees the new count; the new item's index equals the old size.
     */
    public void addItem(OverlayItem item) {
        synchronized (items) {
            items.add(item);
            populate();
        }
    }

    /**
     * Draws only the three app.map.overlay shape types, each through its own draw with shadow
     * false, in list order; no show flag applies here, and the other kinds are left to draw.
     */
    public void drawItems(Canvas canvas, MapView mapView, Rect rect) {
        for (OverlayItem element : items) {
            if (element == null) continue;
            Point point1 = new Point();
            if (element instanceof app.map.overlay.PolygonOverlay) {
                app.map.overlay.PolygonOverlay polyOverlay = (app.map.overlay.PolygonOverlay) element;
                polyOverlay.draw(canvas, mapView, rect, false);
            } else if (element instanceof PolylineOverlay) {
                PolylineOverlay CadLine = (PolylineOverlay) element;
                CadLine.draw(canvas, mapView, rect, false);
            } else if (element instanceof PointOverlay) {
                PointOverlay polyPoint = (PointOverlay) element;
                polyPoint.draw(canvas, mapView, rect, false);
            }
        }
    }

    /**
     * Linear scan that returns the first MapPolyline whose id equals the argument, or null. Any
     * exception during the scan also yields null, so a null result does not prove the line is
     * absent.
     */
    public MapPolyline findLineById(int id) {
        try {
            for (int i = 0; i < items.size(); i++) {
                OverlayItem item = items.get(i);
                if (item != null && item instanceof MapPolyline) {
                    MapPolyline polyline = (MapPolyline) item;
                    if (polyline.getId().equals(id)) {
                        return polyline;
                    }
                }
            }
        } catch (Exception ex) {

        }
        return null;
    }

    /**
     * Same first-match scan for the MapObjects.MapItemOverlay point type; null when none matches
     * or the scan throws.
     */
    public com.dorlero.MapItFast.MapObjects.MapItemOverlay findPointById(int id) {
        try {
            for (int i = 0; i < items.size(); i++) {
                OverlayItem item = items.get(i);
                if (item != null && item instanceof com.dorlero.MapItFast.MapObjects.MapItemOverlay) {
                    com.dorlero.MapItFast.MapObjects.MapItemOverlay pointMarker = (com.dorlero.MapItFast.MapObjects.MapItemOverlay) item;
                    if (pointMarker.getId() == id) {
                        return pointMarker;
                    }
                }
            }
        } catch (Exception ex) {

        }
        return null;
    }

    /**
     * Same first-match scan for the imported PolygonOverlay type; null when none matches or the
     * scan throws.
     */
    public PolygonOverlay findPolygonById(int id) {
        try {
            for (int i = 0; i < items.size(); i++) {
                OverlayItem item = items.get(i);
                if (item != null && item instanceof PolygonOverlay) {
                    PolygonOverlay polygon = (PolygonOverlay) item;
                    if (polygon.getId().equals(id)) {
                        return polygon;
                    }
                }
            }
        } catch (Exception ex) {

        }
        return null;
    }

    /**
     * Matches on the parentId of each marker's project rather than on an id of the marker itself,
     * so the argument must be that project parent id.
     */
    public ProjectMarker findPictureById(int id) {
        try {
            for (int i = 0; i < items.size(); i++) {
                OverlayItem item = items.get(i);
                if (item != null && item instanceof ProjectMarker) {
                    ProjectMarker projMarker = (ProjectMarker) item;
                    if (projMarker.getProject().parentId == id) {
                        return projMarker;
                    }
                }
            }
        } catch (Exception ex) {

        }
        return null;
    }

    /**
     * Returns -1 when the item is absent, the index that openItemDialog rejects.
     */
    public int indexOf(OverlayItem item) {
        return items.indexOf(item);
    }

    /**
     * Locks and repopulates like addItem; List.remove uses equals, so only the first equal item
     * goes, and each later item's index drops by one.
     */
    public void removeItem(OverlayItem item) {
        synchronized (items) {
            items.remove(item);
            populate();
        }
    }

    /**
     * Scans the whole list and keeps the last TimedMarker whose description equals userName, then
     * removes only that one, so earlier matches stay. A concurrent change during the scan is
     * logged and nothing is removed.
     */
    public void removeUserByName(String userName) {
        try {
            TimedMarker timeMarker = null;
            for (OverlayItem element : items) {
                if (element instanceof TimedMarker) {
                    TimedMarker timeM = (TimedMarker) element;
                    if (timeM.description.equals(userName)) {
                        timeMarker = timeM;
                    }
                }
            }
            if (timeMarker != null) {
                removeItem(timeMarker);
            }
        } catch (ConcurrentModificationException ex) {
            FileLogger.logThrowable(ex);
        }
    }

    /**
     * Collects first and removes afterwards, because removing from items while the for-each walks
     * it would throw ConcurrentModificationException; each removeItem call repopulates once.
     */
    public void removeSprays() {
        List<OverlayItem> itemsToRemove = new ArrayList<>();
        try {
            for (OverlayItem element : items) {
                if ((element instanceof MapItem) || (element instanceof SprayLineLogger)) {
                    itemsToRemove.add(element);
                }
            }
            for (OverlayItem Item : itemsToRemove) {
                removeItem(Item);
            }
        } catch (ConcurrentModificationException ex) {
            FileLogger.logThrowable(ex);
        }
    }

    /**
     * Same collect-then-remove pattern for DeviceMarker items; any exception is logged and stops
     * the removal where it happened.
     */
    public void removeAssets() {
        try {
            List<DeviceMarker> itemsToRemove = new ArrayList<>();

            for (OverlayItem element : items) {
                if (element instanceof DeviceMarker) {
                    itemsToRemove.add((DeviceMarker) element);
                }
            }
            for (DeviceMarker Device : itemsToRemove) {
                removeItem(Device);
            }
        } catch (Exception ex) {
            FileLogger.logThrowable(ex);
        }
    }

    public void setShowPictures(boolean ShowPictures) {
        showProject = ShowPictures;
    }

    public void setShowAssets(boolean ShowAssets) {
        showDeviceMarker = ShowAssets;
    }

    public void setShowUsers(boolean ShowUsers) {
        showTimedMarker = ShowUsers;
    }

    public void setShowPolygons(boolean ShowPolygons) {
        showPolygons = ShowPolygons;
    }

    public void setShowLines(boolean ShowLines) {
        showPolylines = ShowLines;
    }

    public void setShowPoints(boolean ShowPoints) {
        showPoints = ShowPoints;
    }

    /**
     * kind picks the type to match: POINT, LINE and POLYGON compare the item's id, PICTURE
     * compares its project's parentId. The last match in list order is the one removed, so at most
     * one item goes per call, and a kind with no branch removes nothing.
     */
    public void removeByKind(int id, MapItemType kind) {
        OverlayItem itemToRemove = null;
        for (OverlayItem item : items) {
            if (kind == MapItemType.POINT && item instanceof com.dorlero.MapItFast.MapObjects.MapItemOverlay) {
                com.dorlero.MapItFast.MapObjects.MapItemOverlay mapItem = (com.dorlero.MapItFast.MapObjects.MapItemOverlay) item;
                if (mapItem.getId() == id)
                    itemToRemove = item;

            }
            if (kind == MapItemType.PICTURE && item instanceof ProjectMarker) {
                ProjectMarker picMarker = (ProjectMarker) item;
                if (picMarker.getProject().parentId == id)
                    itemToRemove = item;
            }
            if (kind == MapItemType.LINE && item instanceof MapPolyline) {
                MapPolyline line = (MapPolyline) item;
                if (line.getId() == id)
                    itemToRemove = item;
            }
            if (kind == MapItemType.POLYGON && item instanceof PolygonOverlay) {
                PolygonOverlay poly = (PolygonOverlay) item;
                if (poly.getId() == id)
                    itemToRemove = item;
            }
        }
        if (itemToRemove != null) {
            removeItem(itemToRemove);
        }
    }

    /**
     * Gathers every app.map.overlay shape, then removes them straight from items, without the lock
     * or the populate call that removeItem uses; an exception is printed and ends the removal
     * where it happened.
     */
    public void removeAllShapes() {
        try {
            List<OverlayItem> itemsToRemove = new ArrayList<>();
            for (OverlayItem element : items) {
                if (element instanceof PolylineOverlay) {
                    itemsToRemove.add(element);
                } else if (element instanceof app.map.overlay.PolygonOverlay) {
                    itemsToRemove.add(element);
                } else if (element instanceof PointOverlay) {
                    itemsToRemove.add(element);
                }
            }
            for (OverlayItem CadItem : itemsToRemove) {
                items.remove(CadItem);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only PolylineOverlay items are collected; the empty polygon and point branches leave those
     * shapes in place.
     */
    public void removeShapeLines() {
        try {
            List<OverlayItem> itemsToRemove = new ArrayList<>();
            for (OverlayItem element : items) {
                if (element instanceof PolylineOverlay) {
                    itemsToRemove.add(element);
                } else if (element instanceof app.map.overlay.PolygonOverlay) {

                } else if (element instanceof PointOverlay) {

                }
            }
            for (OverlayItem CadItem : itemsToRemove) {
                items.remove(CadItem);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only PointOverlay items are collected; lines and polygons fall into the empty branches and
     * stay.
     */
    public void removeShapePoints() {
        List<OverlayItem> itemsToRemove = new ArrayList<>();
        try {
            for (OverlayItem element : items) {
                if (element instanceof PolylineOverlay) {

                } else if (element instanceof app.map.overlay.PolygonOverlay) {

                } else if (element instanceof PointOverlay) {
                    itemsToRemove.add(element);
                }
            }
            for (OverlayItem CadItem : itemsToRemove) {
                items.remove(CadItem);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only app.map.overlay polygons are collected; lines and points fall into the empty branches
     * and stay.
     */
    public void removeShapePolygons() {
        List<OverlayItem> itemsToRemove = new ArrayList<>();
        try {
            for (OverlayItem element : items) {
                if (element instanceof PolylineOverlay) {

                } else if (element instanceof app.map.overlay.PolygonOverlay) {
                    itemsToRemove.add(element);
                } else if (element instanceof PointOverlay) {

                }
            }
            for (OverlayItem CadItem : itemsToRemove) {
                items.remove(CadItem);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a new Paint instead of changing the old one, so any code still holding the previous
     * Paint keeps the previous style. The dash pattern is 5 units on and 5 off, and setAlpha(255)
     * after setColor makes the line opaque whatever alpha the color carried.
     */
    public void setLineColor(int color) {
        this.lineStrokePaint = new Paint();
        this.lineStrokePaint.setStrokeWidth(5.0F);
        this.lineStrokePaint.setColor(color);
        this.lineStrokePaint.setAlpha(255);
        this.lineStrokePaint.setStyle(Paint.Style.STROKE);
        this.lineStrokePaint.setAntiAlias(true);
        this.lineStrokePaint.setPathEffect(new DashPathEffect(new float[]{5.0F, 5.0F}, 0.0F));
    }

    /**
     * Alpha is forced to 127 after the color, so 0xFF00FF00 becomes 0x7F00FF00. Then applyStyle is
     * called on each imported PolygonOverlay in items, skipping null entries.
     */
    public void setPolygonColor(int color) {
        this.polygonFillPaint = new Paint();
        this.polygonFillPaint.setAntiAlias(true);
        this.polygonFillPaint.setStrokeWidth(1.0F);
        this.polygonFillPaint.setColor(color);
        this.polygonFillPaint.setAlpha(127);
        this.polygonFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        for (OverlayItem element : items) {
            if (element == null) continue;
            if (element instanceof PolygonOverlay) {
                PolygonOverlay polyOverlay = (PolygonOverlay) element;
                polyOverlay.applyStyle();
            }
        }
    }

    public void setOutlineColor(int color) {
        this.outlinePaint = new Paint();
        this.outlinePaint.setAntiAlias(true);
        this.outlinePaint.setStrokeWidth(10.0F);
        this.outlinePaint.setColor(color);
        this.outlinePaint.setAlpha(127);
        this.outlinePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Same rebuild with a 15-unit stroke at alpha 127, after which updatePaint is called on each
     * MapPolyline in items; other item types are not touched.
     */
    public void setHighlightColor(int color) {
        this.highlightPaint = new Paint();
        this.highlightPaint.setAntiAlias(true);
        this.highlightPaint.setStrokeWidth(15.0F);
        this.highlightPaint.setColor(color);
        this.highlightPaint.setAlpha(127);
        this.highlightPaint.setStyle(Paint.Style.STROKE);
        for (OverlayItem element : items) {
            if (element == null) continue;
            if (element instanceof MapPolyline) {
                MapPolyline CadLine = (MapPolyline) element;
                CadLine.updatePaint();
            }
        }
    }

    /**
     * Replaces blueFillPaint, with alpha forced to 127 after the color as in setPolygonColor; no
     * items are notified.
     */
    public void setAccentColor(int color) {
        this.blueFillPaint = new Paint();
        this.blueFillPaint.setAntiAlias(true);
        this.blueFillPaint.setStrokeWidth(1.0F);
        this.blueFillPaint.setColor(color);
        this.blueFillPaint.setAlpha(127);
        this.blueFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Paints in layers, with each later loop drawing over earlier ones: app.map.overlay shapes,
     * polygons, spray loggers, MapItem drawings, polylines with track logs, points, project
     * markers, users and assets, then the heading arrow and any upload in progress. The base
     * class's draw is not called, so only these loops paint.
     */
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        try {
            Rect rect = mapView.getProjection().getScreenRect();
            drawItems(canvas, mapView, rect);
            if (showPolygons) {
                for (OverlayItem item : items) {
                    if (item == null) continue;
                    if (item instanceof PolygonOverlay) {
                        PolygonOverlay overlay = (PolygonOverlay) item;
                        overlay.drawOverlay(canvas, mapView, rect, shadow);
                    }
                }
            }
            // Spray loggers and, in the next loop, MapItem drawings are drawn whatever the show
            // flags say.
            for (OverlayItem item : items) { //spray drawings
                if (item == null) continue;
                if (item instanceof SprayLineLogger) {
                    SprayLineLogger sprayOver = (SprayLineLogger) item;
                    sprayOver.draw(canvas, mapView, rect, shadow);
                }
            }
            for (OverlayItem item : items) { //spray drawings
                if (item == null) continue;
                if (item instanceof MapItem) {
                    MapItem mapDrawing = (MapItem) item;
                    mapDrawing.draw(canvas, mapView, rect, shadow);
                }
            }
            if (showPolylines) {
                for (OverlayItem item : items) {
                    if (item == null) continue;
                if (item instanceof MapPolyline) {
                    MapPolyline Polyline = (MapPolyline) item;
                    Polyline.drawLine(canvas, mapView, rect, shadow);
                }
                if (item instanceof TrackLogOverlay) {
                    TrackLogOverlay trackOver = (TrackLogOverlay) item;
                    trackOver.draw(canvas, mapView, rect, shadow);
                }
                }
            }
            // Points, project markers, users and assets are skipped unless their anchor projects
            // inside the screen rect, so a marker whose anchor is just off screen is not drawn
            // even if its image would reach past the edge.
            if (showPoints) {
                for (OverlayItem item : items) {
                    if (item == null) continue;
                    Point point1 = new Point();
                    mapView.getProjection().toPixels(item.getPoint(), point1);
                    if (!rect.contains(point1.x, point1.y)) continue;
                    if (item instanceof com.dorlero.MapItFast.MapObjects.MapItemOverlay) {
                        com.dorlero.MapItFast.MapObjects.MapItemOverlay point = (com.dorlero.MapItFast.MapObjects.MapItemOverlay) item;
                        point.draw(canvas, mapView, rect);
                    }
                }
            }
            if (showProject) {
                for (OverlayItem item : items) {
                    if (item == null) continue;
                    Point point1 = new Point();
                    mapView.getProjection().toPixels(item.getPoint(), point1);
                    if (!rect.contains(point1.x, point1.y)) continue;
                    if (item instanceof ProjectMarker) {
                        ProjectMarker projMarker = (ProjectMarker) item;
                        projMarker.drawProjectMarker(canvas, mapView);
                    }
                }
            }
            // This loop runs whatever the flags say; each marker kind checks its own flag only
            // after the on-screen test.
            for (OverlayItem item : items) {
                if (item == null) continue;
                Point point1 = new Point();
                mapView.getProjection().toPixels(item.getPoint(), point1);
                if (!rect.contains(point1.x, point1.y)) continue;
                    if (item instanceof TimedMarker) {
                        if (showTimedMarker) {
                            TimedMarker deviceMark = (TimedMarker) item;
                            deviceMark.drawLabel(canvas, mapView);
                        }
                    }
                    if (item instanceof DeviceMarker) {
                        if (showDeviceMarker) {
                            DeviceMarker deviceMark = (DeviceMarker) item;
                            deviceMark.drawMarker(canvas, mapView);
                        }
                    }
            }
                // center is projected to screen pixels, and the arrow is drawn with its middle on
                // that pixel.
                Point point1 = new Point();
                mapView.getProjection().toPixels(center, point1);
            // A mutable copy of the arrow is cleared to transparent and the original is drawn into
            // it rotated about its center, so the result keeps the arrow's size. For a 64 by 64
            // arrow whose center pixel is (300, 400), the top-left corner lands at (268, 368).
            Bitmap rotatedBitmap = arrowIcon.copy(Bitmap.Config.ARGB_8888, true);
            rotatedBitmap.eraseColor(0);
            Canvas tempCanvas = new Canvas(rotatedBitmap);
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation, tempCanvas.getWidth() / 2, tempCanvas.getHeight() / 2);
            tempCanvas.drawBitmap(arrowIcon, matrix, null);
            BitmapDrawable drawable2 = new BitmapDrawable(activity.getResources(), rotatedBitmap);
            canvas.drawBitmap(drawable2.getBitmap(), point1.x - drawable2.getBitmap().getWidth() / 2, point1.y - drawable2.getBitmap().getHeight() / 2, fillPaint);
            // The activity's current upload task, when there is one, is drawn last, over
            // everything else.
            ShapeUploader upload = activity.uploadTask;
            if(upload != null)
                upload.draw(canvas, mapView, rect, shadow);
        } catch (OutOfMemoryError e) {
            Toast.makeText(activity, "MapItFast has used all of it's allocated memory! Unable to continue drawing!", Toast.LENGTH_SHORT).show();
        } catch (ConcurrentModificationException ex) {

        }
    }

    /**
     * Gives the base overlay first chance at the tap, and only if it declines are all items
     * hit-tested. Each hit is stored under its list index with a label; one hit opens that item's
     * dialog and several open a pick list. Returns false when nothing was hit and true once
     * anything was, even if openItemDialog then declines.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {

        // During a pinch the tap is not consumed, so it is left to other handlers.
        if (multiTouchEnabled) return false;
        final GeoPoint tapPoint = (GeoPoint) mapView.getProjection().fromPixels((int) event.getX(), (int) event.getY());
        boolean wasHandled = false;
        wasHandled = super.onSingleTapConfirmed(event, mapView);
        if (!wasHandled) {
            SparseArray<String> itemsToDisplay = new SparseArray();

            for (int index = 0; index < items.size(); ++index) {
                OverlayItem item = items.get(index);
                // The else-if chain tests each item only under the first branch its type matches,
                // so the branch order decides which hit test and label apply to a type that
                // matches more than one.
                if (item instanceof PolygonOverlay) {
                    PolygonOverlay polyOverlay = (PolygonOverlay) item;
                    if (showPolygons) {
                        if (polyOverlay.isHit(tapPoint, mapView)) {
                            // Labels are the title plus a type suffix, so a title of Field A
                            // becomes Field A (Polygon); a null or blank title becomes just the
                            // type name.
                            String title = item.getTitle();
                            if (title == null || title.trim().length() < 1)
                                title = "Polygon";
                            else
                                title += " (Polygon)";
                            itemsToDisplay.put(index, title);
                        }
                    }
                } else if (item instanceof MapPolyline) {
                    MapPolyline CadLine = (MapPolyline) item;
                    if (showPolylines) {
                        if (CadLine.hitTestLine(tapPoint, mapView)) {
                            String title = item.getTitle();
                            if (title == null || title.trim().length() < 1)
                                title = "Line";
                            else
                                title += " (Line)";
                            itemsToDisplay.put(index, title);
                        }
                    }
                } else if (item instanceof SprayLineLogger) {
                    // Spray loggers are hit-tested whatever the show flags say.
                    SprayLineLogger sprayLine = (SprayLineLogger) item;
                    if (sprayLine.hitTest(tapPoint, mapView)) {
                        String title = item.getTitle();
                        if (title == null || title.trim().length() < 1)
                            title = "ValnoTo NoSpray";
                        else
                            title += " (NoSpray)";
                        itemsToDisplay.put(index, title);
                    }
                } else if (item instanceof MapItem) {
                    // MapItem drawings can only be hit while showPolylines is on, although draw
                    // paints them regardless.
                    MapItem sprayDrawing = (MapItem) item;
                    if (showPolylines) {
                        if (sprayDrawing.containsPoint(tapPoint)) {

                            String title = item.getTitle();
                            if (title == null || title.trim().length() < 1)
                                title = "Spray";
                            else
                                title += " (Spray)";
                            itemsToDisplay.put(index, title);
                        }
                    }
                } else if (item instanceof com.dorlero.MapItFast.MapObjects.MapItemOverlay) {
                    com.dorlero.MapItFast.MapObjects.MapItemOverlay point = (com.dorlero.MapItFast.MapObjects.MapItemOverlay) item;
                    if (showPoints) {
                        if (point.isHit(tapPoint, mapView)) {

                            String title = item.getTitle();
                            if (title == null || title.trim().length() < 1)
                                title = "Point";
                            else
                                title += " (Point)";
                            itemsToDisplay.put(index, title);

                        }
                    }
                } else if (item instanceof TimedMarker) {
                    TimedMarker deviceMarker = (TimedMarker) item;
                    if (showTimedMarker) {
                        if (deviceMarker.containsPoint(tapPoint, mapView)) {
                            // User and asset labels append the suffix to the title directly, with
                            // no fallback for a missing or blank title.
                            itemsToDisplay.put(index, item.getTitle() + " (User)");
                        }
                    }
                } else if (item instanceof DeviceMarker) {
                    DeviceMarker deviceMarker = (DeviceMarker) item;
                    if (showDeviceMarker) {
                        if (deviceMarker.containsPoint(tapPoint, mapView)) {
                            itemsToDisplay.put(index, item.getTitle() + " (Asset)");
                        }
                    }
                } else if (item instanceof ProjectMarker) {
                    ProjectMarker projMarker = (ProjectMarker) item;
                    if (showProject) {
                        if (projMarker.containsPoint(tapPoint, mapView)) {

                                String title = item.getTitle();
                                if (title == null || title.trim().length() < 1)
                                    title = "Picture";
                                else
                                    title += " (Picture)";
                                itemsToDisplay.put(index, title);

                        }
                    }
                } else if (item instanceof app.map.overlay.PolygonOverlay) {
                    // The app.map.overlay shapes are tested whatever the show flags say, and all
                    // are labelled Shape.
                    app.map.overlay.PolygonOverlay polyShape = (app.map.overlay.PolygonOverlay) item;
                    if (polyShape.containsPoint(tapPoint, mapView)) {
                        String title = item.getTitle();
                        if (title == null || title.trim().length() < 1)
                            title = "Shape";
                        else
                            title += " (Shape)";
                        itemsToDisplay.put(index, title);
                    }
                } else if (item instanceof PolylineOverlay) {
                    PolylineOverlay cadLine = (PolylineOverlay) item;
                    if (cadLine.hitTestLine(tapPoint, mapView)) {
                        String title = item.getTitle();
                        if (title == null || title.trim().length() < 1)
                            title = "Shape";
                        else
                            title += " (Shape)";
                        itemsToDisplay.put(index, title);
                    }
                } else if (item instanceof PointOverlay) {
                    PointOverlay cadPointOverlay = (PointOverlay) item;
                    if (cadPointOverlay.hitTest(tapPoint, mapView)) {
                        String title = item.getTitle();
                        if (title == null || title.trim().length() < 1)
                            title = "Shape";
                        else
                            title += " (Shape)";
                        itemsToDisplay.put(index, title);
                    }
                }
            }

            if (itemsToDisplay.size() == 1) {
                if (itemsToDisplay.size() > 0)
                    openItemDialog(itemsToDisplay.keyAt(0), mapView);
            } else if (itemsToDisplay.size() > 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(true);
                // Each option pairs the item's list index with its label; SparseArray keys iterate
                // in ascending order, so the list follows the order of items.
                final ArrayAdapter<IntOption> adapter = new ArrayAdapter(activity, android.R.layout.simple_list_item_1);
                for (int index = 0; index < itemsToDisplay.size(); ++index) {
                    adapter.add(new IntOption(itemsToDisplay.keyAt(index), itemsToDisplay.valueAt(index)));
                }
                builder.setTitle("Please Select");

                final AlertDialog dialog = builder.create();
                ListView listview = new ListView(this.activity);
                listview.setAdapter(adapter);
                // The stored index is looked up again at click time, and an index past the end of
                // items makes openItemDialog catch the failure and return false.
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        IntOption result = adapter.getItem(position);
                        if (result != null) {
                            openItemDialog(result.id, mapView);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setView(listview);
                dialog.show();
            } else {
                // nothing was hit
                return wasHandled;
            }
            // Reached only when at least one item was hit, whether or not a dialog actually
            // opened.
            wasHandled = true;
        }
        return wasHandled;
    }

    /**
     * Opens nothing while a track is being edited, during a pinch, or for index -1, and an
     * out-of-range index is caught and returns false. The three app.map.overlay shape types get
     * the read-only info dialog, each other type the MapObjectDialog fragment starting on tab 0;
     * returns true when a dialog was shown.
     */
    public boolean openItemDialog(int itemIndex, MapView mapView) {
        if (currentTrackItem == null && multiTouchEnabled == false && itemIndex != -1) {
            OverlayItem item = null;
            try {
                item = items.get(itemIndex);
            } catch (Exception ex) {

            }
            if (item == null) {
                return false;
            }
            if (item instanceof PointOverlay ||
                    item instanceof PolylineOverlay ||
                    item instanceof app.map.overlay.PolygonOverlay) {
                showInfoDialog(item);
                return true;
            } else {
                FragmentManager localFragmentManager = activity.getSupportFragmentManager();
                MapObjectDialog fragment = MapObjectDialog.newInstance("Map Object Dialog", item, this, mapView, 0);
                fragment.show(localFragmentManager, "map_object_dialog");
                return true;
            }
        }
        return false;
    }

    /**
     * Same checks and dispatch as openItemDialog, except that the fragment starts on
     * startingTabIndex; the shape info dialog does not use the index.
     */
    public boolean tryOpenItemDialog(int itemIndex, MapView mapView, int startingTabIndex) {
        if (currentTrackItem == null && multiTouchEnabled == false && itemIndex != -1) {
            OverlayItem item = null;
            try {
                item = items.get(itemIndex);
            } catch (Exception ex) {

            }
            if (item == null) {
                return false;
            }
            if (item instanceof PointOverlay ||
                    item instanceof PolylineOverlay ||
                    item instanceof app.map.overlay.PolygonOverlay) {
                showInfoDialog(item);
                return true;
            } else {
                FragmentManager localFragmentManager = activity.getSupportFragmentManager();
                MapObjectDialog fragment = MapObjectDialog.newInstance("Map Object Dialog", item, this, mapView, startingTabIndex);
                fragment.show(localFragmentManager, "map_object_dialog");
                return true;
            }
        }
        return false;
    }

    /**
     * Returning false means this overlay never snaps to an item.
     */
    @Override
    public boolean onSnapToItem(int x, int y, Point screenPoint, org.osmdroid.api.IMapView mapView) {
        return false;
    }

    /**
     * Handles down, up and move first, then updates the pinch flag and passes the event to the
     * base overlay unless an edit branch returned early. touchPoint is the geographic position
     * under the finger for this event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        final GeoPoint touchPoint = (GeoPoint) mapView.getProjection().fromPixels((int) event.getX(), (int) event.getY());
        int pointerIndex;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The press position is the reference for telling a tap from a drag on release and
                // move.
                touchDownX = event.getX();
                touchDownY = event.getY();

                if (currentTrackItem != null) {
                    // May return null when no vertex is close to the touch; that result decides
                    // between moving a vertex and drawing freehand on later moves.
                    dragVertexIndex = currentTrackItem.findVertexId(touchPoint, mapView);
                }
                break;

            case MotionEvent.ACTION_UP:
                // A release within 20 pixels of the press on both axes, inclusive, counts as a
                // tap; for a press at x 100 and release at x 115, dragX is -15, inside the range.
                double dragX = touchDownX - event.getX();
                double dragY = touchDownY - event.getY();

                if (dragX >= -20.0F && dragX <= 20.0F && dragY >= -20.0F && dragY <= 20.0F) {
                    if (currentTrackItem != null && dragging) {
                        if (dragVertexIndex != null) {
                            // The index is captured now because dragVertexIndex is cleared just
                            // below, before the user answers; the vertex is removed only on Yes.
                            final int index = dragVertexIndex;
                            DialogInterface.OnClickListener sdPopupListener = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            currentTrackItem.removePoint(index);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                    }
                                }
                            };
                            AlertDialog.Builder sdDialog = new AlertDialog.Builder(activity);
                            sdDialog.setMessage("Are you sure you wish to remove this vertex?")
                                    .setPositiveButton("Yes", sdPopupListener)
                                    .setNegativeButton("No", sdPopupListener)
                                    .show();
                        } else {
                            // A tap away from any vertex appends a new vertex at the tapped
                            // position.
                            currentTrackItem.addPoint(touchPoint);
                        }

                        dragVertexIndex = null;
                        dragPrevPt = null;
                        mapView.invalidate();
                        return true;
                    }
                    // Outside track editing, each tap shows the hint panel or restarts its
                    // auto-hide countdown.
                    if (currentTrackItem == null) {
                        showHint();

                    }

                        // Also reached when a track is set but dragging is false. With addingItem
                        // armed, a point is created at the tap with blank title and description,
                        // the current project and the selected form, added to the list and passed
                        // to the naming dialog; otherwise the tapped coordinates appear in a
                        // toast.
                        if (addingItem) {
                            addingItem = false;
                            com.dorlero.MapItFast.MapObjects.MapItemOverlay point = new com.dorlero.MapItFast.MapObjects.MapItemOverlay(touchPoint, touchPoint.getAltitude(), "", "", activity.getCurrentProjectId(), Settings2.selectedFormName, false, activity);
                            addItem(point);
                            NamingDialogs.showNaming(MapItFastMobile.DrawMode.POINT, point, null, null, activity);
                        } else {
                            String[] latLon = GpsStatusActivity.formatCoordinates(touchPoint.getLatitude(), touchPoint.getLongitude());
                            Toast.makeText(activity, latLon[0] + ", " + latLon[1], Toast.LENGTH_LONG).show();
                        }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                double dragX2 = (double) (touchDownX - event.getX());
                double dragY2 = (double) (touchDownY - event.getY());

                // A drag that began on a vertex moves that vertex to the finger and consumes the
                // event, so the map does not pan; this branch does not need dragging to be set.
                if(currentTrackItem != null && dragVertexIndex != null) {
                    currentTrackItem.putPoint(dragVertexIndex, touchPoint);
                    mapView.invalidate();
                    return true;
                }

                if(currentTrackItem != null && dragging) {
                    // In freehand draw mode a point is appended on every move. A point whose
                    // latitude and longitude both equal those of the previous point is skipped, so
                    // a finger held still adds no duplicates.
                    if (dragPrevPt == null || dragPrevPt.getLatitudeE6() != touchPoint.getLatitudeE6() || dragPrevPt.getLongitudeE6() != touchPoint.getLongitudeE6()) {
                        dragPrevPt = touchPoint;
                        currentTrackItem.addPoint(touchPoint);
                    }
                    mapView.invalidate();
                    return true;
                }

                 // Outside editing, a move that reaches 20 pixels on either axis from the press
                 // turns off Settings2.gpsEnabled; the test is strict here, so exactly 20 pixels
                 // counts as moved, while on release it still counts as a tap.
                 if (!(dragX2 > -20.0F && dragX2 < 20.0F && dragY2 > -20.0F && dragY2 < 20.0F)) {
                    Settings2.gpsEnabled = false;
                }
                break;
        }

        // pointerIndex holds the pointer count, not an index; a move with exactly two pointers
        // marks a pinch and the next press clears it, so a three-finger move does not set the
        // flag.
        pointerIndex = event.getPointerCount();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            multiTouchEnabled = false;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE && pointerIndex == 2) {
            multiTouchEnabled = true;
        }

        return super.onTouchEvent(event, mapView);
    }

    public void setTrackingEnabled(boolean trackingControlRunning) {
    }

    /**
     * Loads the two fade animations for the given panel and applies the starting state from
     * Settings2.hideQuickButtons. The constructor calls it after activity is set, because loading
     * the animations needs it; hiding here disarms the timer, while showing arms it and starts the
     * 10-second countdown.
     */
    public void bindHintLayout(TableLayout layout) {
        hintLayout = layout;

        // --- fade out ---
        animFadeOut = AnimationUtils.loadAnimation(activity, R.anim.fadeout);
        animFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                hintLayout.setVisibility(View.INVISIBLE);
            }
            @Override public void onAnimationRepeat(Animation animation) {}
        });

        // --- fade in ---
        animFadeIn = AnimationUtils.loadAnimation(activity, R.anim.fadein);
        animFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
                // make it visible as soon as the fade-in starts
                hintLayout.setVisibility(View.VISIBLE);
            }
            @Override public void onAnimationEnd(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
        });

        if (Settings2.hideQuickButtons) {
            hideHint();
        } else {
            showHint();
        }
    }

    public void showHint() {
        // Only fade in if it isn't already shown; otherwise just restart the auto-hide timer
        if (!autoHideArmed) {
            hintLayout.startAnimation(animFadeIn);
            autoHideArmed = true;
            scheduleAutoHide();
        } else {
            scheduleAutoHide();
        }
    }

    /**
     * Searches launcher activities for the first whose package name matches one of the three
     * listed, ignoring case, and starts its form entry activity for a result. The target path,
     * form name, duplicate flag and, when listener is non-null, the object's title, description,
     * area and length go along as extras. pendingForm is set on the activity before the launch,
     * carrying the id, edring, the table, ediline, action2 and formID.
     */
    public void launchFormEntry(String action, final String geoJSON, String formName, int id, FormTable ft, int edring, int ediline, final String action2, final FormListener listener, Integer formID, boolean copy) {
        try {
            // launch ODK Collect
            Intent i = new Intent("android.intent.action.MAIN");
            i.addCategory("android.intent.category.LAUNCHER");
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            PackageManager pm = activity.getPackageManager();
            // The same intent object is reused for the launch, so after a match its action and
            // data are overwritten below.
            List<ResolveInfo> matches = pm.queryIntentActivities(i, 0);
            boolean found = false;

            for (ResolveInfo resInfo : matches) {
                if (resInfo.activityInfo.packageName.equalsIgnoreCase("org.odk.collect.android")
                        || resInfo.activityInfo.packageName.equalsIgnoreCase("org.odk.collect")
                        || resInfo.activityInfo.packageName.equalsIgnoreCase("com.dorlero.Strider")) {

                    i.putExtra("MapItFast_FormAction", action);
                    // The activity class name is fixed, and only the package differs among the
                    // accepted apps.
                    i.setComponent(new ComponentName(
                            resInfo.activityInfo.packageName,
                            "org.odk.collect.android.activities.FormEntryActivity"));
                    i.putExtra("MIF_XML_Location", formName);
                    i.putExtra("MIF_TargetPath", geoJSON);
                    i.putExtra("MapItFast_DuplicateRecord", copy);
                    if (listener != null) {
                    i.putExtra("MapItFast_Object_Title", listener.title);
                    i.putExtra("MapItFast_Object_Description", listener.description);
                    i.putExtra("MapItFast_Object_Area", listener.area);
                    i.putExtra("MapItFast_Object_Length", listener.distance);
                    }

                    activity.pendingForm = new FormLaunchParams(geoJSON, id, edring, ft, ediline, action2, formID);

                    found = true;

                    // Any action other than the add action edits an instance through the instances
                    // URI, with request code 13 for a copy and 11 otherwise; the add action views
                    // the forms URI with request code 10.
                    if (!action.equals("MapItFast_FormAction_Add")) {
                        Uri uri = Uri.parse("content://org.odk.collect.android.provider.odk.instances/instances");
                        i.setAction(Intent.ACTION_EDIT);
                        i.setData(uri);
                        if (copy == true) {
                            Toast.makeText(activity, "Loading duplicate of form.", Toast.LENGTH_LONG).show();
                            activity.startActivityForResult(i, 13);
                        } else {
                            activity.startActivityForResult(i, 11);
                        }
                    } else {
                        Uri uri = Uri.parse("content://org.odk.collect.android.provider.odk.forms/forms");
                        i.setAction(Intent.ACTION_VIEW);
                        i.setData(uri);
                        activity.startActivityForResult(i, 10);
                    }
                    // Only the first matching app is launched.
                    break;
                }
            }
            // When no launcher entry matches, a dialog with a download link explains that the
            // forms app is missing.
            if (!found) {
                String message = "Strider Forms was not found to be installed on your device." +
                        " Please download it at http://forms.example/Mobile/ to use the forms feature.";
                AppDialogs.showLinkifiedDialog("Strider Forms App Not Found", message, activity);
            }
        } catch (ActivityNotFoundException ex) {
            // If the chosen activity cannot be started, the exception message is logged and the
            // same not-installed dialog is shown.
            String message = ex.getMessage();
            FileLogger.logInfo(message);
            message = "Strider Forms was not found to be installed on your device." +
                    " Please download it at http://forms.example/Mobile/ to use the forms feature.";
            AppDialogs.showLinkifiedDialog("Strider Forms App Not Found", message, activity);
        }
    }
}
