/*
 * Builds the information tab for one map item inside a parent dialog: it renders the item's HTML,
 * shows or downloads its picture, and wires the navigation, buffer, forms, edit and delete
 * buttons. newInstance stores everything in fields, and onCreateView picks a layout by
 * orientation. onViewCreated then loads the HTML, binds the picture, hides buttons by item type
 * and attaches handlers. The buffer, edit and delete handlers find the live map object by itemId
 * through activity.mapHolder.layerOverlay, call its type-specific method and close the parent
 * dialog. The iconId, defaultIconId and thumbnailImage fields link the edit dialog's icon picker
 * to onActivityResult and onResume.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dorlero.MapItFast.BusinessObjects.Forms.FormTable;
import com.dorlero.MapItFast.Dialogs.SelectIcon;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.MapObjects.MapPolyline;
import com.dorlero.MapItFast.MapObjects.PolygonOverlay;
import com.dorlero.MapItFast.MapObjects.ProjectMarker;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.Models.MapItemType;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Settings2;
import com.dorlero.MapItFast.Tools.Base64Utils;
import com.dorlero.MapItFast.Tools.BitmapUtils;
import com.dorlero.MapItFast.Tools.ColorPickerDialog;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.FileUtils;

import app.database.Icon;
import app.forms.FormListener;
import app.forms.FormRecord;
import app.talnobex.PictureFormRow;
import app.geoline.Photo;
import app.geoline.TrackRecord;
import app.geoline.TrackRecord2;
import app.geoline.Waypoint;
import app.map.MapItemOverlay;
import app.tasks.DownloadPictureTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Holds one map item's identity (itemType, itemId), its permissions, and the views that the
 * picture and icon flows update after the layout exists. newInstance fills the fields directly,
 * not through an arguments bundle.
 */
public class InfoTabFragment extends Fragment  {

    /**
     * Selects which form table deleteForms edits. Only PointForm rows are changed there; for other
     * values, deleteForms removes only the form folders.
     */
    protected FormTable formTable = null;
    protected MapItemType itemType = null;

    /**
     * Overlay that deleteItems removes the item from; it is also passed on to the available-forms
     * dialog.
     */
    private MapItemOverlay overlayManager;
    private MapView mapView;

    /**
     * Cast from MapItFastMobile.getAppContext() in newInstance. The dialogs, database access and
     * map-layer lookups all go through it.
     */
    private MapItFastMobile activity;
    private List<FormRecord> items;
    private boolean canDelete;
    private String infoHtml;
    private boolean canEdit;
    private int itemId;
    /**
     * Marker whose download the user can start from this tab. It is set only when the download
     * prompt is shown, and onDownloadResult clears its busy flag on failure.
     */
    private ProjectMarker downloadingPicture;
    /**
     * Looked up in bindPicture and null until then, so showPictureFile, showPictureBytes and
     * onDownloadResult must run after onViewCreated.
     */
    private ImageButton thumbnailButton;
    private ProgressBar progressBar;
    /**
     * Passed through unchanged to the available-forms dialog.
     */
    private FormListener listener;

    /**
     * These are static, so every instance shares the paints copied by the latest newInstance call.
     * showEditDialog derives fallback colors from them.
     */
    public static Paint defaultPolygonPaint;
    public static Paint defaultLinePaint;
    /**
     * Icon drawn by refreshThumbnail on resume. onActivityResult sets it to the chosen icon or
     * back to defaultIconId.
     */
    private int iconId;
    /**
     * Image view inside a point's edit dialog. It becomes non-null only after such a dialog opens,
     * and that is what makes onResume refresh it.
     */
    private ImageView thumbnailImage;
    private ImageButton downloadIconButton;
    /**
     * Latitude and longitude both at zero mean no location, and bindNavigationButton then leaves
     * the navigation button unbound.
     */
    private double latitude;
    private double longitude;
    /**
     * Icon id read from the point's record in loadIcon. onActivityResult falls back to it when no
     * icon was picked.
     */
    private int defaultIconId;


    /**
     * Creates the tab and copies each argument into a field. It also overwrites the static default
     * paints from MapItemOverlay and resets the picture state, so the thumbnail and download flows
     * start from nothing.
     */
    public static InfoTabFragment newInstance(MapItemType itemType,
                                              MapItemOverlay mapItemOverlay,
                                              MapView mapView, List<FormRecord>items,
                                              boolean canDelete, boolean canEdit,
                                              String html, int itemId,
                                              FormTable formTable,
                                              FormListener listener, double latitude, double longitude) {
        InfoTabFragment tab = new InfoTabFragment();
        tab.listener = listener;
        tab.itemType = itemType;
        tab.activity = (MapItFastMobile) MapItFastMobile.getAppContext();
        tab.overlayManager = mapItemOverlay;
        tab.mapView = mapView;
        defaultPolygonPaint = MapItemOverlay.polygonFillPaint;
        defaultLinePaint = MapItemOverlay.highlightPaint;
        tab.items = items;
        tab.canDelete = canDelete;
        tab.infoHtml = html;
        tab.canEdit = canEdit;
        tab.itemId = itemId;
        tab.formTable = formTable;
        tab.thumbnailButton = null;
        tab.downloadingPicture = null;
        // Initial icon id; it holds until onActivityResult replaces it.
        tab.iconId = 3;
        tab.latitude = latitude;
        tab.longitude = longitude;

        return tab;
    }

    /**
     * Shows a point's current icon in the given image view. The icon id is read from the point
     * record's photoCount and also kept as defaultIconId. If no point with itemId is on the layer,
     * nothing loads and defaultIconId keeps its previous value. The local iconId shadows the
     * field, so this shows the stored icon, not one picked earlier.
     */
    private void loadIcon(ImageView thumbnailImage) {
        int iconId;
        com.dorlero.MapItFast.MapObjects.MapItemOverlay pointMarker = activity.mapHolder.layerOverlay.findPointById(itemId);
        if (pointMarker != null) {
            iconId =  pointMarker.getRecord().photoCount;
            defaultIconId = iconId;
        }
        else{
            return;
        }
        MapItFastDatabase db = MapItFastDatabase.getDatabaseWithFallback(MapItFastMobile.getAppContext().getApplicationContext());
        // The lambda can capture the local iconId because it is assigned exactly once before this
        // line.
        db.runInTransaction(() -> {
            loadThumbnail(db, iconId, thumbnailImage);
        });
    }

    /**
     * Shows the picture stored at filePath on the thumbnail button. The progress bar is hidden
     * first, so it goes away even when neither decoder can read the picture.
     */
    private void showPictureFile(String filePath) {
        progressBar.setVisibility(View.GONE);
        // The path is tried as a URI first, and as a plain file only when that decode returns
        // null.
        Bitmap pictureBitmap = BitmapUtils.decodeUri(Uri.parse(filePath), activity, null);
        if (pictureBitmap == null)
            pictureBitmap = BitmapUtils.decodeFile(new File(filePath));

        if (pictureBitmap != null) {
            BitmapDrawable drawable = new BitmapDrawable(getResources(), pictureBitmap);
            ImageView thumbnail = new ImageView(activity);
            thumbnail.setBackground(drawable);

            //add a click listener to open a zoom dialog
            thumbnailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageZoomDialog imageZoomDialog = ImageZoomDialog.newInstance(drawable);
                    imageZoomDialog.show(activity.getSupportFragmentManager(), "fragment image zoom");
                }
            });

            // The button shows the same bitmap the zoom dialog opens. It becomes visible only
            // after a successful decode; otherwise it keeps the visibility that bindPicture or
            // onViewCreated left.
            thumbnailButton.setImageBitmap(drawable.getBitmap());
            thumbnailButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the same display path as showPictureFile, but decodes in-memory image bytes such as
     * Photo.imageData.
     */
    private void showPictureBytes(byte[] imageData) {
        progressBar.setVisibility(View.GONE);
        Bitmap pictureBitmap =  BitmapUtils.decodeByteArray(imageData, null);

        if (pictureBitmap != null) {
            BitmapDrawable drawable = new BitmapDrawable(getResources(), pictureBitmap);
            ImageView thumbnail = new ImageView(activity);
            thumbnail.setBackground(drawable);

            //add a click listener to open a zoom dialog
            thumbnailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageZoomDialog imageZoomDialog = ImageZoomDialog.newInstance(drawable);
                    imageZoomDialog.show(activity.getSupportFragmentManager(), "fragment image zoom");
                }
            });

            thumbnailButton.setImageBitmap(drawable.getBitmap());
            thumbnailButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the dialog hosting this tab. This assumes the parent fragment is a DialogFragment, so
     * the tab must be added as that dialog's child.
     */
    private void dismissParentDialog() {
        DialogFragment parent = ((DialogFragment) this.getParentFragment());
        parent.dismiss();
    }

    /**
     * Starts fetching the picture with the given file id. With no sync engine it only shows the
     * error dialog and marks nothing busy. Otherwise it swaps the download icon for the progress
     * bar and marks the marker busy before the task runs. bindPicture reads that busy flag, so a
     * tab opened mid-download shows progress instead of a second prompt. The task is handed this
     * fragment and the marker.
     */
    private void startDownload(ProjectMarker finalOverlay, int fileId, View btnView) {
        if (activity.syncEngine == null) {
            showDownloadError();
            return;
        }
        downloadIconButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        finalOverlay.setBusy(true);
        (new DownloadPictureTask(fileId, this, finalOverlay)).execute();
    }

    /**
     * Redraws thumbnailImage with the icon in the iconId field, which onActivityResult may have
     * changed. Any failure, such as a missing icon row, is logged with its message and leaves the
     * image as it was.
     */
    private void refreshThumbnail(MapItFastDatabase db) {
        try {
            Icon i = db.getIconDao().get(iconId);
            // Icon images are stored as Base64 text and are decoded to bytes before the thumbnail
            // is made.
            byte[] imageData = Base64Utils.decode(i.imageData);
            Bitmap thumbnail = BitmapUtils.decodeThumbnail(imageData, activity);
            thumbnailImage.setImageBitmap(thumbnail);
        }catch (Exception e) {
            FileLogger.logInfo("Error getting bitmap InfoTabFragment resume: " + e.getMessage());
        }
    }

    /**
     * Loads the icon with the given id into imageView. A RuntimeException from the thumbnail
     * decode is swallowed and leaves the bitmap null, which clears the view. Lookup or Base64
     * errors are logged instead, and a null imageView skips only the drawing.
     */
    private void loadThumbnail(MapItFastDatabase db, int iconId, ImageView imageView) {
        try {
            Icon i = db.getIconDao().get(iconId);
            byte[] imageData = Base64Utils.decode(i.imageData);
            Bitmap thumbnail = null;
            try {
                thumbnail = BitmapUtils.decodeThumbnail(imageData, activity);
            } catch (RuntimeException e) {
            }
            if (imageView != null) {
                imageView.setImageBitmap(thumbnail);
            }
        }catch (Exception e) {
            FileLogger.logThrowable(e);
        }
    }

    /**
     * Deletes each form's folder on disk, then handles its database row. A failure removing the
     * folder is logged and the row step still runs. Any other failure stops the loop, is logged
     * and shows a toast; earlier records stay deleted and later ones are left as they are.
     */
    private void deleteForms(List<FormRecord> forms, MapItFastDatabase db) {
        try {
            for (FormRecord rec: forms) {
                File f = new File(rec.fileLocation);
                try {
                    // Removes the whole parent directory of fileLocation, not just the file
                    // itself.
                    FileUtils.deleteRecursive(f.getParentFile());
                }catch(Exception ex) {
                    FileLogger.logThrowable(ex);
                }
                switch (formTable) {
                    case PointForm:
                        PictureFormRow row = db.getPointFormDao().findByFormInfoIdLocalIdMapObjectId(rec.formInfoId, rec.localId, rec.mapObjectId);
                        // A rowId of 1 or more takes the update path below. A null or smaller
                        // rowId, e.g. 0, deletes the row outright.
                        if (rec.rowId != null && rec.rowId >= 1) {
                            //Mark as deleted instead of removing the row
                            row.isDirty = true;
                            row.operation = "D";
                            row.fileLocation = "";
                            db.getPointFormDao().update(row);
                        }
                        else
                            db.getPointFormDao().delete(row);
                        break;
                }
            }
        }catch(Exception ex) {
            FileLogger.logThrowable(ex);
            Toast.makeText(activity, "Problem deleting form. Please try again later. Brightacre will be notified of this issue.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs after the user confirms. Form records are handled first in one transaction. Then the
     * map object is found by item type, removed through its own delete method, dropped from
     * overlayManager, and the map is redrawn. Both dialogs close even when no object matches
     * itemId.
     */
    private void deleteItems(List<FormRecord> formRecords, MapItDialog deleteConfirmAlert, View view) {
        if (formRecords != null && formRecords.size() > 0) {
            MapItFastDatabase db = MapItFastDatabase.getDatabaseWithFallback(activity.getApplicationContext());
            db.runInTransaction(() -> {
                deleteForms(formRecords, db);
            });
        }

        OverlayItem mapItem = null;
        if (itemType == MapItemType.POINT)
        {
            mapItem = activity.mapHolder.layerOverlay.findPointById(itemId);
        }
        else if (itemType == MapItemType.PICTURE)
        {
            mapItem = activity.mapHolder.layerOverlay.findPictureById(itemId);
        }
        else if (itemType == MapItemType.LINE)
        {
            mapItem = activity.mapHolder.layerOverlay.findLineById(itemId);
        }
        else if (itemType == MapItemType.POLYGON)
        {
            mapItem = activity.mapHolder.layerOverlay.findPolygonById(itemId);
        }

        if (mapItem != null) {
            // Each finder returns one of these classes, so the item type decides the branch:
            // points use remove, pictures use deleteProject, and polygons and lines use
            // deleteTrack.
            if (mapItem instanceof com.dorlero.MapItFast.MapObjects.MapItemOverlay)
                ((com.dorlero.MapItFast.MapObjects.MapItemOverlay)mapItem).remove(activity);
            else if (mapItem instanceof ProjectMarker)
                ((ProjectMarker)mapItem).deleteProject(activity);
            else if (mapItem instanceof PolygonOverlay)
                ((PolygonOverlay)mapItem).deleteTrack(activity);
            else if (mapItem instanceof MapPolyline)
                ((MapPolyline)mapItem).deleteTrack(activity);

            // The item is also removed from overlayManager, and the invalidate makes it disappear
            // from the map at once.
            overlayManager.removeItem(mapItem);
            mapView.invalidate();
        }
        dismissParentDialog();
        deleteConfirmAlert.dismiss();
    }

    /**
     * Asks before deleting. The builder is set non-cancelable, so one of the two buttons must
     * close it, and either button also closes the parent dialog.
     */
    private void showDeleteConfirm(List<FormRecord> forms, View view) {
        LayoutInflater factory = activity.getLayoutInflater();
        TextView textEntryView = (TextView)factory.inflate(R.layout.delete_message, null);
        textEntryView.setText(R.string.delete_message);
        final MapItDialog deleteConfirmAlert = MapItDialog.newInstance(activity, R.string.delete_item ,textEntryView);
        deleteConfirmAlert.getBuilder().setCancelable(false);

        deleteConfirmAlert.setPositiveButton(R.string.yes, (v) -> {
            deleteItems(forms, deleteConfirmAlert, v);
        });
        deleteConfirmAlert.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissParentDialog();
                deleteConfirmAlert.dismiss();
            }
        });
        deleteConfirmAlert.show(activity.getSupportFragmentManager(), "MapItFastAlertDialog");
    }

    /**
     * Opens the edit dialog for the current item. It reads the stored name, description and
     * styling from the matching DAO and shows only the controls that fit the item type. On save it
     * pushes the values to the live map object. A failed read is logged, and the dialog opens with
     * the defaults below.
     */
    private void showEditDialog(View view) {
        String itemServiceKey = "";
        String description ="";
        // Opaque red is kept for points and pictures and when no record is found. An empty or null
        // stored color is replaced further down by the layer's default paint.
        String backColor="#FFFF0000";
        String outlineColor = "#FFFF0000";
        String lineStyle = null;
        // These stay empty until the user picks a color. They are StringBuilders so the picker
        // callbacks can change them while the save handler reads them, and save treats a length of
        // 5 or less as no choice.
        StringBuilder fillColor = new StringBuilder();
        StringBuilder lineColor = new StringBuilder();
        Double width = 0.0;
        MapItFastDatabase db = MapItFastDatabase.getDatabaseWithFallback(activity.getApplicationContext());
        try {
            if (itemType == MapItemType.POINT) {
                Waypoint waypoint = db.getPointDao().get(itemId);
                if (waypoint != null) {
                    itemServiceKey = waypoint.name;
                    description = waypoint.note;
                }
            }
            else if (itemType == MapItemType.PICTURE) {
                Photo photo = db.getPictureDao().get(itemId);
                if (photo != null){
                    itemServiceKey = photo.title;
                    description = photo.description;
                }
            }
            else if (itemType == MapItemType.POLYGON) {
                TrackRecord2 polygon = db.getGeoPolygonDao().get(itemId);
                if (polygon != null) {
                    itemServiceKey = polygon.name;
                    description = polygon.description;
                    // Polygon records keep the fill color in fillColor and the outline color in color.
                    backColor = polygon.fillColor;
                    outlineColor = polygon.color;
                }
            }
            else if (itemType == MapItemType.LINE) {
                TrackRecord polygon = db.getGeoLineDao().get(itemId);
                if (polygon != null) {
                    itemServiceKey = polygon.name;
                    description = polygon.description;
                    // A line has a single stored color, and it goes into backColor, which drives
                    // the color button.
                    backColor = polygon.color;
                    lineStyle = polygon.style;
                    width = polygon.width;
                }
            }
        }catch(Exception ex) {
            FileLogger.logThrowable(ex);
        }

        LayoutInflater factory = activity.getLayoutInflater();
        View textEntryView = factory.inflate(R.layout.edit_tool, null);
        final EditText serviceKeyInput = (EditText)textEntryView.findViewById(R.id.edit_tool_name_input);
        serviceKeyInput.setText(itemServiceKey);
        final EditText descInput = (EditText)textEntryView.findViewById(R.id.edit_tool_desc_input);
        descInput.setText(description);

        final MapItDialog editAlert = MapItDialog.newInstance(activity, R.string.edit_item ,textEntryView);

            //-----------------
            //show fill color
            //-----------------
            final Button colorButton = (Button) textEntryView.findViewById(R.id.edit_tool_color_input);
            if (itemType == MapItemType.POLYGON || itemType == MapItemType.LINE) {
                // A missing color falls back to the layer's paint with its alpha replaced by FF.
                // For example, a paint color of 0x4000FF00 becomes #FF00FF00.
                if (backColor == null || backColor.length() == 0) {
                    if (itemType == MapItemType.POLYGON) {
                        backColor = "#FF" + String.format("%06X", (0xFFFFFF & InfoTabFragment.this.defaultPolygonPaint.getColor()));
                    }
                    if (itemType == MapItemType.LINE)
                        backColor = "#FF" + String.format("%06X", (0xFFFFFF & InfoTabFragment.this.defaultLinePaint.getColor()));

                }
                // The picker always opens at the color loaded here, not at the last color picked
                // in this dialog.
                final String initialColor = backColor;
                TextView colorTitle = (TextView) textEntryView.findViewById(R.id.edit_tool_color_title);
                colorTitle.setVisibility(View.VISIBLE);
                colorButton.setVisibility(View.VISIBLE);
                colorButton.setTextColor(ColorStateList.valueOf(Color.parseColor(backColor)));
                colorButton.setBackgroundColor(Color.parseColor(backColor));
                colorButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final ColorPickerDialog colorPickerDialog = new ColorPickerDialog(InfoTabFragment.this.activity, Color.parseColor(initialColor));
                        colorPickerDialog.setShowAlpha(true);
                        colorPickerDialog.setColorChangeListener(new ColorPickerDialog.ColorChangeListener() {
                            @Override
                            public void onColorChanged(int color) {
                                colorButton.setTextColor(ColorStateList.valueOf(color));
                                colorButton.setBackgroundColor(color);
                                // #%08X yields '#' plus eight hex digits, nine characters; e.g.
                                // 0x80FF0000 becomes #80FF0000. An end index of 10 is clamped to
                                // the builder's length, so this overwrites any earlier choice and
                                // also works on the empty builder.
                                fillColor.replace(0, 10, String.format("#%08X", color));
                            }
                        });
                        colorPickerDialog.show();
                    }
                });
            }

            //------------------
            //show outline color
            //------------------
            final Button outlineButton = (Button) textEntryView.findViewById(R.id.edit_tool_outline_color_input);
            // Only polygons get a separate outline color, which defaults in the same way from the
            // polygon paint.
            if (itemType == MapItemType.POLYGON) {
                if (outlineColor == null || outlineColor.length() == 0) {
                    outlineColor = "#FF" + String.format("%06X", (0xFFFFFF & InfoTabFragment.this.defaultPolygonPaint.getColor()));
                }
                String initialColor = outlineColor;
                TextView colorTitle = (TextView) textEntryView.findViewById(R.id.edit_tool_outline_color_title);
                colorTitle.setVisibility(View.VISIBLE);
                outlineButton.setVisibility(View.VISIBLE);
                outlineButton.setTextColor(ColorStateList.valueOf(Color.parseColor(initialColor)));
                outlineButton.setBackgroundColor(Color.parseColor(initialColor));
                outlineButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final ColorPickerDialog colorPickerDialog = new ColorPickerDialog(InfoTabFragment.this.activity, Color.parseColor(initialColor));
                        colorPickerDialog.setShowAlpha(true);
                        colorPickerDialog.setColorChangeListener(new ColorPickerDialog.ColorChangeListener() {
                            @Override
                            public void onColorChanged(int color) {
                                outlineButton.setTextColor(ColorStateList.valueOf(color));
                                outlineButton.setBackgroundColor(color);
                                // Uses the same nine-character format as fillColor, and save reads
                                // it as the polygon outline.
                                lineColor.replace(0, 10, String.format("#%08X", color));
                            }
                        });
                        colorPickerDialog.show();
                    }
                });
            }

            //----------------
            //show line style
            //----------------
            Spinner lineStyleSpinner = (Spinner) textEntryView.findViewById(R.id.edit_tool_spinner_input);
            // Solid sits at index 0 and Dashed at index 1. Any stored style other than Dashed,
            // including null, selects Solid, and save passes the selected label text.
            if (itemType == MapItemType.LINE) {
                TextView colorTitle = (TextView) textEntryView.findViewById(R.id.edit_tool_spinner_title);
                colorTitle.setVisibility(View.VISIBLE);
                lineStyleSpinner.setVisibility(View.VISIBLE);
                List<String> lineStyles = new ArrayList<String>();
                lineStyles.add("Solid");
                lineStyles.add("Dashed");
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, lineStyles);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                lineStyleSpinner.setAdapter(dataAdapter);
                if ("Dashed".equals(lineStyle))
                    lineStyleSpinner.setSelection(1);
                else
                    lineStyleSpinner.setSelection(0);
            }

            //--------------
            //show stroke width
            //--------------
            EditText strokeInput = (EditText) textEntryView.findViewById(R.id.edit_tool_width_input);
            // A width of null or -1 is shown as 5. The field shows only the integer part, e.g. 2.7
            // appears as 2.
            if (itemType == MapItemType.LINE) {
                TextView widthTitle = (TextView) textEntryView.findViewById(R.id.edit_tool_width_title);
                widthTitle.setVisibility(View.VISIBLE);
                strokeInput.setVisibility(View.VISIBLE);
                if (width == null || width == -1)
                    width = 5.0;
                strokeInput.setText(Integer.valueOf(width.intValue()).toString());
            }

            //-----------------
            //show point icon
            //-----------------
            if (itemType == MapItemType.POINT) {
                // Points get an icon picker in place of the color and line controls.
                Button iconButton = (Button) textEntryView.findViewById(R.id.edit_tool_icon_input);
                TextView iconTitle = (TextView) textEntryView.findViewById(R.id.edit_tool_icon_title);
                ImageView imageView = (ImageView) textEntryView.findViewById(R.id.edit_tool_icon_image);

                iconTitle.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);

                iconButton.setVisibility(View.VISIBLE);

                iconButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, SelectIcon.class);
                        // Request code 12 is matched in the activity's onActivityResult, which keeps
                        // the icon for consumeSelectedIcon.
                        activity.startActivityForResult(intent, 12);
                    }
                });

                // Storing the dialog's image view in thumbnailImage lets onResume redraw it after
                // the icon picker returns.
                thumbnailImage = imageView;
                loadIcon(imageView);
            }

        editAlert.getBuilder().setCancelable(false);
        editAlert.setPositiveButton(R.string.save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save looks the object up again by item type, so it acts on whatever is on the
                // layer at that moment.
                OverlayItem mapItem = null;
                if (itemType == MapItemType.POINT)
                {
                    mapItem = activity.mapHolder.layerOverlay.findPointById(itemId);
                }
                else if (itemType == MapItemType.PICTURE)
                {
                    mapItem = activity.mapHolder.layerOverlay.findPictureById(itemId);
                }
                else if (itemType == MapItemType.LINE)
                {
                    mapItem = activity.mapHolder.layerOverlay.findLineById(itemId);
                }
                else if (itemType == MapItemType.POLYGON)
                {
                    mapItem = activity.mapHolder.layerOverlay.findPolygonById(itemId);
                }

                // Points also receive activity.consumeSelectedIcon(), while pictures are only
                // renamed.
                if (mapItem instanceof com.dorlero.MapItFast.MapObjects.MapItemOverlay)
                    ((com.dorlero.MapItFast.MapObjects.MapItemOverlay) mapItem).update(serviceKeyInput.getText().toString(),
                            descInput.getText().toString(), activity.consumeSelectedIcon(), false, activity);
                else if (mapItem instanceof ProjectMarker)
                    ((ProjectMarker) mapItem).rename(serviceKeyInput.getText().toString(),
                            descInput.getText().toString(), false, activity);
                else if (mapItem instanceof PolygonOverlay) {
                    // Each color is passed as null unless a picker set it (length above 5). The
                    // outline goes in the lcolor slot and the fill in fcolor.
                    String fcolor = null;
                    if (fillColor.toString().length() > 5)
                        fcolor = fillColor.toString();
                    String lcolor = null;
                    if (lineColor.toString().length() > 5)
                        lcolor = lineColor.toString();
                    ((PolygonOverlay) mapItem).createTrack(serviceKeyInput.getText().toString(),
                            descInput.getText().toString(),
                            lcolor,
                            fcolor, null, null, activity);
                }
                else if (mapItem instanceof MapPolyline) {
                    // Width text that does not parse, such as an empty field, becomes 0.0.
                    double strokeWidth;
                    try {
                        strokeWidth = Double.parseDouble(strokeInput.getText().toString());
                    } catch(Exception ex) {
                        strokeWidth = 0.0d;
                    }

                    // A line has one color, so a picked color fills both color slots, and both are
                    // null when none was picked.
                    if (fillColor.toString().length() > 5) {
                        ((MapPolyline) mapItem).createTrack(serviceKeyInput.getText().toString(),
                                descInput.getText().toString(),
                                fillColor.toString(),
                                fillColor.toString(), lineStyleSpinner.getSelectedItem().toString(), strokeWidth, activity);
                    }
                    else {
                        ((MapPolyline) mapItem).createTrack(serviceKeyInput.getText().toString(),
                                descInput.getText().toString(), //description
                                null,
                                null, lineStyleSpinner.getSelectedItem().toString(), strokeWidth, activity);
                    }
                }
                dismissParentDialog();
                editAlert.dismiss();
                // Redrawing after the dialogs close shows the edited name, color or style on the
                // map.
                mapView.invalidate();
            }
        });
        editAlert.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editAlert.dismiss();
                dismissParentDialog();
            }
        });
        // This uses getFragmentManager, unlike the other dialogs here, which use the activity's
        // support fragment manager.
        editAlert.show(getFragmentManager(), "MapItFastAlertDialog");
    }

    /**
     * Closes the parent dialog first, then opens the forms list for this item's form table and id.
     */
    private void showForms(View view) {
        dismissParentDialog();
        AppDialogs.showAvailableForms(activity, formTable, itemId, overlayManager, listener, null);
    }

    /**
     * Handles the outcome of a picture download. On failure it shows the error dialog, clears the
     * busy flag of the marker this tab prompted for, and restores the download icon so the user
     * can retry. On success a file path takes precedence over in-memory bytes. If both are null,
     * nothing is drawn and the progress bar stays visible.
     */
    public void onDownloadResult(boolean isSuccessful, Photo message) {
        if (!isSuccessful) {
            showDownloadError();
            if (downloadingPicture != null)
                downloadingPicture.setBusy(false);
            progressBar.setVisibility(View.INVISIBLE);
            downloadIconButton.setVisibility(View.VISIBLE);
            return;
        }
        String filePath = message.filePath;
        if (filePath != null) {
            showPictureFile(filePath);
        }
        else {
            byte[] imageData = message.imageData;
            if (imageData != null) {
                showPictureBytes(imageData);
            }
        }
    }

    /**
     * Looks up the picture views for every item type, because the display and download paths use
     * them. For pictures it then picks what to show: a stored file, stored bytes, a running
     * download or a download prompt.
     */
    public void bindPicture(View view) {
        progressBar = (ProgressBar)view.findViewById(R.id.picture_download_progress);
        thumbnailButton = view.findViewById(R.id.picture_thumbnail);
        downloadIconButton = view.findViewById(R.id.picture_download_icon);

        if (itemType == MapItemType.PICTURE) {
            MapItFastDatabase db = MapItFastDatabase.getDatabaseWithFallback(activity.getApplicationContext());
            Photo photo = null;
            // If the DAO read throws, a bare Photo for this item is built with bytes from
            // readImageBytes, so any stored image can still be shown.
            try {
                 photo = db.getPictureDao().get(itemId);
            }catch(Exception ex) {
                photo = new Photo();
                photo.parentId = itemId;
                photo.imageData = photo.readImageBytes(db);
            }
            ProjectMarker mapItem= activity.mapHolder.layerOverlay.findPictureById(itemId);
            mapItem.setFragment(this);
            if (photo != null) {
                String filePath = photo.filePath;
                if (filePath != null) {
                    showPictureFile(filePath);
                }
                else {
                    byte[] imageData = photo.imageData;
                    if (imageData != null) {
                        showPictureBytes(imageData);
                    }
                    else {
                        //not downloaded
                        if (!Settings2.autoDownloadPics) {
                            // The busy flag is set by startDownload and cleared by
                            // onDownloadResult on failure.
                            if (mapItem.getBusy()) {
                                //download has been initiated
                                thumbnailButton.setVisibility(View.INVISIBLE);
                                downloadIconButton.setVisibility(View.INVISIBLE);
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            else {
                                //prompt user to download
                                downloadIconButton.setVisibility(View.VISIBLE);
                                // The photo's sortOrder is what gets passed as the file id to
                                // download.
                                int fileId = photo.sortOrder;
                                final ProjectMarker finalOverlay = mapItem;
                                downloadingPicture = finalOverlay;
                                downloadIconButton.setOnClickListener((v) -> startDownload(finalOverlay, fileId, v));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds the buffer button for points, pictures, lines and polygons only. Its dialog takes a
     * distance in meters or feet and applies it through the matching map object's buffer method.
     */
    public void bindBufferButton(View view) {
        //only points, pictures, lines and polygons can be buffered
        if (itemType != MapItemType.POINT && itemType != MapItemType.PICTURE &&
                itemType != MapItemType.LINE && itemType != MapItemType.POLYGON)
            return;

        ImageButton buttonBuffer = view.findViewById(R.id.on_tap_buffer);
        buttonBuffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LayoutInflater factory = activity.getLayoutInflater();
                final View textEntryView = factory.inflate(R.layout.buffer_tool, null);
                final EditText distanceInput = (EditText)textEntryView.findViewById(R.id.buffer_distance);
                final RadioButton feetInput = (RadioButton) textEntryView.findViewById(R.id.buffer_feet);

                final MapItDialog bufferAlert = MapItDialog.newInstance(activity, R.string.buffer_item, textEntryView);

                bufferAlert.getBuilder().setCancelable(false);
                bufferAlert.setPositiveButton(R.string.buffer, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (distanceInput != null) {
                            String strBuffer = distanceInput.getText().toString();
                            double buffer;
                            try {
                                buffer = Double.parseDouble(strBuffer);
                            } catch(Exception ex) {
                                buffer = 0.0;
                            }
                            // Zero or unparsable input closes both dialogs without buffering.
                            // Negative numbers are passed on unchanged.
                            if (buffer == 0.0) {
                                bufferAlert.dismiss();
                                dismissParentDialog();
                                return;
                            }
                            // For example, 100 feet becomes 30.48 meters.
                            if (feetInput.isChecked())
                                buffer = buffer * 0.3048; //convert distance value to meters if user selected feet


                            // If no object with itemId is found for the type, nothing is buffered,
                            // but the dialogs still close.
                            if (itemType == MapItemType.POINT) {
                                com.dorlero.MapItFast.MapObjects.MapItemOverlay item = activity.mapHolder.layerOverlay.findPointById(itemId);
                                if (item != null)
                                    item.addBuffer(activity, buffer);
                            }
                            else if (itemType == MapItemType.PICTURE) {
                                ProjectMarker item = activity.mapHolder.layerOverlay.findPictureById(itemId);
                                if (item != null)
                                    item.createBuffer(activity, buffer);
                            }
                            else if (itemType == MapItemType.POLYGON) {
                                PolygonOverlay item = activity.mapHolder.layerOverlay.findPolygonById(itemId);
                                if (item != null)
                                    item.buffer(activity, buffer);
                            }
                            else if (itemType == MapItemType.LINE) {
                                MapPolyline item = activity.mapHolder.layerOverlay.findLineById(itemId);
                                if (item != null)
                                    item.createBuffer(activity, buffer);
                            }
                        }
                        dismissParentDialog();
                        bufferAlert.dismiss();
                    }
                });
                bufferAlert.setNegativeButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissParentDialog();
                        bufferAlert.dismiss();
                    }
                });
                bufferAlert.show(activity.getSupportFragmentManager(), "MapItFastAlertDialog");
            }
        });
    }

    /**
     * Leaves the delete button unbound for user, spray, no-spray and asset items, and when
     * canDelete is false. Otherwise a tap opens the confirmation with the item's forms.
     */
    public void bindDeleteButton(List<FormRecord> forms, View view) {
        if (itemType == MapItemType.USER || itemType == MapItemType.SPRAY || itemType == MapItemType.NO_SPRAY || itemType == MapItemType.ASSET)
            return;

        if (canDelete) {
            ImageButton buttonDelete = (ImageButton)view.findViewById(R.id.on_tap_delete);
            buttonDelete.setOnClickListener((v) -> showDeleteConfirm(forms, v));
        }
    }

    /**
     * Uses the same type exclusions as delete, gated by canEdit.
     */
    public void bindEditButton(View view) {
        if (itemType == MapItemType.USER || itemType == MapItemType.ASSET || itemType == MapItemType.NO_SPRAY || itemType == MapItemType.SPRAY)
            return;

        if (canEdit) {
            ImageButton buttonEdit = (ImageButton)view.findViewById(R.id.on_tap_edit);
            buttonEdit.setOnClickListener((v) -> showEditDialog(v));
        }
    }

    public void bindFormsButton(List<FormRecord> forms, View view) {
        // Binds the button only when a forms list was given and Settings2.showScaleBar is true;
        // otherwise it stays without a handler.
        if (forms == null || !Settings2.showScaleBar)
            return;

        ImageButton buttonForms = (ImageButton)view.findViewById(R.id.on_tap_forms);
        buttonForms.setOnClickListener((v) -> showForms(v));
    }

    public void bindNavigationButton(View view) {
        // A location of exactly 0,0 counts as missing, so an item at that point cannot be
        // navigated to.
        if (latitude == 0.0 && longitude == 0.0)
            return; //no data
        // This local shadows the thumbnailButton field, so the picture button is untouched.
        ImageButton thumbnailButton = (ImageButton)view.findViewById(R.id.on_tap_navigation);
        thumbnailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // For example, latitude 45.5 and longitude -122.6 give
                    // google.navigation:q=45.5,-122.6. The intent opens it with ACTION_VIEW in a
                    // new task.
                    Uri navUrl = Uri.parse("google.navigation:q=" + latitude + "," + longitude);
                    Intent intent = new Intent(Intent.ACTION_VIEW, navUrl);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }catch(ActivityNotFoundException ex) {
                    AppDialogs.showDialog("No Software Installed",
                            "GPS Navigation software was not found on the device. Please install 3rd party navigation software to use this feature.",
                            activity);
                }
                // The parent dialog closes whether navigation started or the no-software message
                // was shown.
                dismissParentDialog();
            }
        });
    }

    /**
     * Shows the download error with a single Cancel button, which also closes the parent dialog.
     */
    public void showDownloadError() {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.image_download_error)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissParentDialog();
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Handles the icon picker's result, request code 12. The chosen IconId is stored in iconId for
     * onResume to draw. A missing extra, an id of 0, a cancelled picker or any other request
     * resets iconId to defaultIconId.
     */
    public void onActivityResult (int requestCode, int resultCode, Intent actionResult) {
        super.onActivityResult(requestCode, resultCode, actionResult);
        Integer selectedIconId = null;
        if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            Bundle extra = actionResult.getExtras();
            if (extra.containsKey("IconId")) {
                selectedIconId = extra.getInt("IconId");
                if (selectedIconId == 0)
                    selectedIconId = null;
            }
            iconId = (selectedIconId != null) ? selectedIconId : defaultIconId;
        }
        else {
            iconId = defaultIconId;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the landscape or portrait layout and sizes the notes scroll area in dp, converted
     * to pixels with rounding. For example, 140 dp at density 2.0 gives (int)(280 + 0.5) = 280 px.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        View view = null;
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            view = inflater.inflate(R.layout.landscape_info_tab_fragment, container, false);
            androidx.core.widget.NestedScrollView notesView = view.findViewById(R.id.scrollView2);
            androidx.constraintlayout.widget.ConstraintLayout.LayoutParams params = (androidx.constraintlayout.widget.ConstraintLayout.LayoutParams)notesView.getLayoutParams();
            params.height = (int)(140 * scale + 0.5f); //set the height of the notes scroll
            notesView.setLayoutParams(params);
            //adjust width of graphic info
            if (itemType != MapItemType.PICTURE) {
                // For items other than pictures, guideline2 moves to 0%, so the graphic column
                // gets no width.
                androidx.constraintlayout.widget.Guideline guideline =  view.findViewById(R.id.guideline2);
                guideline.setGuidelinePercent(0.0f);
            }
        } else {
            view = inflater.inflate(R.layout.portrait_info_tab_fragment, container, false);
            androidx.core.widget.NestedScrollView notesView = (androidx.core.widget.NestedScrollView)view.findViewById(R.id.scrollView2);
            androidx.constraintlayout.widget.ConstraintLayout.LayoutParams params = (androidx.constraintlayout.widget.ConstraintLayout.LayoutParams)notesView.getLayoutParams();
            // The portrait notes area is 160 dp, or 240 dp for pictures.
            int height = 160;
            if (itemType == MapItemType.PICTURE)
                height = 240;
            params.height = (int)(height * scale + 0.5f);
            notesView.setLayoutParams(params);
        }

        return view;
    }

    public void onResume()
    {
      super.onResume();
      // Once a point's edit dialog has set thumbnailImage, each resume redraws it from the current
      // iconId, e.g. on returning from the icon picker.
      if (thumbnailImage != null) {
          MapItFastDatabase db = MapItFastDatabase.getDatabaseWithFallback(MapItFastMobile.getAppContext().getApplicationContext());
          db.runInTransaction(() -> {
              refreshThumbnail(db);
          });
      }
    }

    /**
     * Fills the view in a fixed order: the HTML, then the picture views that later code relies on,
     * then visibility by item type, then the button handlers. Hiding a button does not stop its
     * bind method from attaching a handler where that method's own checks allow it.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //----------------
        //bind info pane
        //----------------
      WebView info = view.findViewById(R.id.info_tab_text);
      String encodedDataString;
      // The HTML is Base64-encoded so loadData takes it as raw bytes and characters such as # or %
      // need no escaping. A null infoHtml loads an empty page.
      if (infoHtml != null)
        encodedDataString = Base64.encodeToString(infoHtml.getBytes(), Base64.NO_PADDING);
      else
        encodedDataString = "";
      info.loadData(encodedDataString, "text/html; charset=utf-8", "base64");

        //----------------
        //bind thumbnail
        //----------------
        this.bindPicture(view);

        //Hide buttons according to item type
        if (itemType == MapItemType.ASSET) {
            // Assets keep the navigation and forms buttons.
            view.findViewById(R.id.on_tap_buffer).setVisibility(View.GONE);
            view.findViewById(R.id.on_tap_edit).setVisibility(View.GONE);
            view.findViewById(R.id.on_tap_delete).setVisibility(View.GONE);
        }

        // Users keep only the navigation button.
        if (itemType == MapItemType.USER) {
            view.findViewById(R.id.on_tap_buffer).setVisibility(View.GONE);
            view.findViewById(R.id.on_tap_edit).setVisibility(View.GONE);
            view.findViewById(R.id.on_tap_forms).setVisibility(View.GONE);
            view.findViewById(R.id.on_tap_delete).setVisibility(View.GONE);
        }

        // Spray and no-spray items show none of the action buttons.
        if (itemType == MapItemType.NO_SPRAY || itemType == MapItemType.SPRAY) {
            view.findViewById(R.id.on_tap_navigation).setVisibility(View.GONE);
            view.findViewById(R.id.on_tap_edit).setVisibility(View.GONE);
            view.findViewById(R.id.on_tap_forms).setVisibility(View.GONE);
            view.findViewById(R.id.on_tap_buffer).setVisibility(View.GONE);
            view.findViewById(R.id.on_tap_delete).setVisibility(View.GONE);
        }

        // Only PICTURE items show the thumbnail.
        if (itemType != MapItemType.PICTURE) {
            view.findViewById(R.id.picture_thumbnail).setVisibility(View.GONE);
        }
        this.bindNavigationButton(view);
        this.bindBufferButton(view);
        this.bindFormsButton(items, view);
        this.bindEditButton(view);
        this.bindDeleteButton(items, view);
    }
}
