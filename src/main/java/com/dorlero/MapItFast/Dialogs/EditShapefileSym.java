/*
 * Lets the user recolour a shapefile layer's features by the unique values of one attribute, then
 * writes those colours to the database on a background thread. onCreate reads the shape id from
 * the launching intent, binds the views, fills the attribute spinners and wires the listeners.
 * Picking an attribute rebuilds the filters list with one entry per unique value. The filters list
 * is the shared state: the Randomize, Pick Color and Make All Same modes change its colours,
 * buildFilterRows draws it as rows of colour buttons, and Save copies it and updates point,
 * polyline and polygon colours for each filter.
 */
package com.dorlero.MapItFast.Dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.AppDialogs;

import com.dorlero.MapItFast.BusinessObjects.Be_Shape_File_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.Shapes.Be_Shape_Filter;
import com.dorlero.MapItFast.BusinessObjects.Shapes.CustomSpinnerAdapter;
import com.dorlero.MapItFast.BusinessObjects.Views.MapLayerListAdapter;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Tools.ColorPickerDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class EditShapefileSym extends AppCompatActivity {
    String shapeId;
    /**
     * One filter per unique value of the selected attribute, each with a Column, Value, id,
     * #AARRGGBB colour and Type "Filter"; ids come from nextFilterId, which keeps them distinct so
     * setFilterColor finds exactly one match.
     */
    List<Be_Shape_Filter> filters;
    ArrayList<String> attributeNames;
    LinearLayout uniqueValuesList;
    Spinner attrSpinner, attrSpinner2, filterTypeSpinner;
    /**
     * Set in onCreate; new filters and every non-random reassignment take this colour.
     */
    String defaultColor;
    LinearLayout randomColorHolder, forAllColorHolder;
    ScrollView uniqueValuesScroll;
    TextView randomColorLabel;
    LinearLayout randomColorList;
    Button cancelButton;
    Button saveButton;
    Button forAllColorButton;
    String selectedAttribute;
    /**
     * Set to this at the end of onCreate; it owns the progress dialog and is the source of the
     * cancel intent.
     */
    Context mainContext;
    Context context = this;
    Be_Shape_File_Data_Access dataAccess;
    /**
     * Non-null only while a save is running, which is how the save button refuses a second save.
     */
    ProgressDialog progressDialog;
    CustomSpinnerAdapter spinnerAdapter;

    /**
     * Gives every filter a fresh id and a colour chosen by the current mode: Randomize gives each
     * its own random colour, while any other mode resets it to defaultColor, so entering Pick
     * Color discards earlier picks.
     */
    private void assignFilterColors() {
        String filterType = filterTypeSpinner.getSelectedItem().toString();
        for (Be_Shape_Filter filter : filters) {
            // nextFilterId is recomputed for each filter, so ids keep climbing: with ids 2, 3, 4
            // the loop assigns 5, then 6, then 7.
            filter.id = nextFilterId();
            if (!filterType.equals("Randomize"))
                filter.Color = defaultColor;
            else
                filter.Color = randomColor();

            filter.Type = "Filter";
        }
    }

    /**
     * Alpha is fixed at 175 and each channel is drawn from 0 to 255. %08X prints the int as eight
     * uppercase hex digits in #AARRGGBB order, so red 255, green 0, blue 16 becomes "#AFFF0010".
     */
    private String randomColor() {
        Random random = new Random();
        return String.format("#%08X", (Color.argb(175, random.nextInt(256) + 0, random.nextInt(256) + 0, random.nextInt(256) + 0) & 0xFFFFFFFF));
    }

    private void clearUniqueValues() {
        //remove the current pick buttons
        uniqueValuesList.removeAllViews();
        uniqueValuesList.removeAllViewsInLayout();
    }

    /**
     * Sorts filters in place by Be_Shape_Filter's own ordering, so the save loop later walks the
     * same order. It builds new views on every call because a view can have only one parent, and
     * the unique-values list and the random list each need their own rows.
     */
    private List<LinearLayout> buildFilterRows() {
        List<LinearLayout> layouts = new ArrayList<>();

        Collections.sort(this.filters);
        for (final Be_Shape_Filter filter : this.filters) {
            //create a layout
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            Button button = new Button(this);
            // Color.parseColor throws on a string it cannot parse, so every filter must already
            // hold a colour in #RRGGBB or #AARRGGBB form.
            button.setBackgroundColor(Color.parseColor(filter.Color));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ColorPickerDialog colorPickerDialog = new ColorPickerDialog(context, Color.parseColor(filter.Color));
                    colorPickerDialog.setShowAlpha(true);
                    colorPickerDialog.setColorChangeListener(new ColorPickerDialog.ColorChangeListener() {
                        @Override
                        public void onColorChanged(int pickedColor) {
                            // The picked colour is stored by id, and then both lists are rebuilt
                            // so this button shows the new colour.
                            setFilterColor(filter.id, String.format("#%08X", (pickedColor & 0xFFFFFFFF)));
                            showUniqueValues();
                            showRandomColors();
                        }
                    });
                    colorPickerDialog.setShowAlpha(true);
                    colorPickerDialog.show();
                }
            });
            linearLayout.addView(button);

            TextView textView = new TextView(this);
            textView.setText(filter.Value);
            textView.setPadding(20, 5, 5, 5);
            linearLayout.addView(textView);

            linearLayout.setPadding(0, 0, 0, 10);
            layouts.add(linearLayout);
        }

        // An empty row with a 200-pixel minimum height follows the last filter, leaving blank
        // space at the end of the list.
        LinearLayout filler = new LinearLayout(this);
        filler.setMinimumHeight(200);
        layouts.add(filler);

        return layouts;
    }

    /**
     * Also creates dataAccess on first use. loadUniqueValues and the save thread rely on it, so
     * setupSpinners must run first, as onCreate does. Headers are appended to the list, not
     * swapped in.
     */
    private void loadAttributeNames() {
        if (dataAccess == null)
            dataAccess = new Be_Shape_File_Data_Access(this, false);

        String[] fields = dataAccess.GetAttrHeaders(this.shapeId);
        for (int i = 0; i < fields.length; i++) {
            this.attributeNames.add(fields[i]);
        }
    }

    /*
     * returns a list of unique values from the selected field
     * @param column name of the column you want values for
     */
    private List<String> loadUniqueValues(String column) {
        if (column == null)
            return new ArrayList<>();

        List<String> values = dataAccess.GetUniqueValuesOfField(this.shapeId, column);

        // More than 32 values shows a dialog and returns an empty list, so no filters get built;
        // exactly 32 are still accepted.
        if (values.size() > 32) {
            AppDialogs.showSingleDialog("Too Many Items", "The attribute selected contains more than 32 unique values, please select a different attribute.", this);
            values = new ArrayList<>();
        }

        return values;
    }

    private void setupSpinners() {
        if (this.attributeNames == null || this.attributeNames.isEmpty()) { // if we don't have attribute names, load them
            this.loadAttributeNames();
        }

        // If the shape has no headers the spinners get no adapter and offer nothing to pick.
        if (this.attributeNames != null && !this.attributeNames.isEmpty()) {
            // One adapter instance serves both attribute spinners.
            if (spinnerAdapter == null)
                this.spinnerAdapter = new CustomSpinnerAdapter(this, this.attributeNames);

            this.attrSpinner.setAdapter(this.spinnerAdapter);
            this.attrSpinner2.setAdapter(this.spinnerAdapter);
        }
    }

    /**
     * Changes only the first filter whose id matches; an unknown id changes nothing.
     */
    final void setFilterColor(int id, String color) {
        for (Be_Shape_Filter filter : this.filters) {
            if (filter.id == id) {
                filter.Color = color;
                break;
            }
        }
    }

    /**
     * Every filter gets the same colour in the same #AARRGGBB format that randomColor produces.
     */
    private void setAllFilterColors(int color) {
        for (Be_Shape_Filter filter : this.filters) {
            filter.Color = String.format("#%08X", (color & 0xFFFFFFFF));
        }
    }

    /**
     * Clearing the field after dismissing is what lets the save button accept the next save.
     */
    private void dismissProgress() {
        this.progressDialog.dismiss();
        this.progressDialog = null;
    }

    private void incrementProgress() {
        this.progressDialog.incrementProgressBy(1);
    }

    private void bindListeners() {
        attrSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The attribute name is read from the selected row's view, so the adapter's rows
                // must be TextViews.
                selectedAttribute = ((TextView) view).getText().toString();
                String filterType = filterTypeSpinner.getSelectedItem().toString();
                loadUniqueValues(selectedAttribute);
                // reloadFilters replaces every filter with one in defaultColor, so the current
                // mode's colouring has to be reapplied below.
                reloadFilters(selectedAttribute);
                // The ColorDrawable cast holds because onCreate set this button's background with
                // setBackgroundColor.
                if (filterType.equals("Make All Same"))
                    setAllFilterColors(((ColorDrawable) forAllColorButton.getBackground()).getColor());
                randomColorLabel.setText("We'll assign a color to each unique value within the attribute " + selectedAttribute);
                // Randomize redraws the random list; the other modes redraw the unique-values
                // list, whose panel is visible only in Pick Color.
                if (filterType.equals("Randomize")) {
                    assignFilterColors();
                    showRandomColors();
                }else
                    showUniqueValues();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (progressDialog != null)
                    return;
                showSaveProgress("Saving Details", filters.size());
                // The thread walks a copy of the list, so a later clear on a new attribute or a
                // sort during a redraw does not change which filters this save visits; the filter
                // objects themselves are still shared.
                final List<Be_Shape_Filter> toSave = new ArrayList<>(filters);
                Thread saveThread = new Thread() {
                    public void run() {
                        try {
                            for (Be_Shape_Filter filter : toSave) {

                                // Each filter commits in its own transaction. If one throws, the
                                // loop stops, earlier filters stay saved and the catch below
                                // reports the message.
                                dataAccess.beginTransaction();
                                try {
                                    // Progress advances once per filter before its updates, so a
                                    // full save brings the bar to the maximum set from
                                    // filters.size().
                                    incrementProgress();
                                    dataAccess.Update_Point_Color(shapeId, filter);
                                    dataAccess.Update_Polyline_Color(shapeId, filter);
                                    dataAccess.Update_Polygon_Color(shapeId, filter);
                                    dataAccess.setTransactionSuccessful();
                                } finally {
                                    dataAccess.endTransaction();
                                }
                            }
                            // The main screen's map shows the layer again in its new colours.
                            runOnUiThread(() -> MapLayerListAdapter.showShapefiles((MapItFastMobile) MapItFastMobile.getAppContext()));
                        } catch (Exception e) {
                            final String message = e.getMessage();
                            runOnUiThread(() -> AppDialogs.showSingleDialog("Save Failed", message, context));
                        } finally {  // any code in this block will always run
                            // runOnUiThread posts in order, so dismissal comes after any refresh
                            // or error dialog queued above, whether the save succeeded or failed.
                            runOnUiThread(() -> dismissProgress());
                        }

                    }
                };
                saveThread.start();
            }
        });

        forAllColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This cast relies on the background that onCreate set with setBackgroundColor.
                ColorDrawable colorDrawable = (ColorDrawable) forAllColorButton.getBackground();
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(context, colorDrawable.getColor());
                colorPickerDialog.setShowAlpha(true);
                colorPickerDialog.setColorChangeListener(new ColorPickerDialog.ColorChangeListener() {
                    @Override
                    public void onColorChanged(int pickedColor) {
                        forAllColorButton.setBackgroundColor(pickedColor);
                        // The pick applies to the current filters. Filters rebuilt later by an
                        // attribute change get it again through the attribute listener.
                        setAllFilterColors(pickedColor);
                    }
                });
                ;
                colorPickerDialog.show();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the main activity with a new intent; this activity is not finished here.
                Intent mapItFast = new Intent(mainContext, MapItFastMobile.class);
                startActivity(mapItFast);
            }
        });

        filterTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // All three panels are hidden first, so only the chosen mode's panel ends up
                // visible.
                hideColorPanels();
                Object selectedItem = filterTypeSpinner.getSelectedItem();
                if (selectedItem != null) {

                    String selected = selectedItem.toString();
                    if (selected.equals("Randomize")) {
                        randomColorHolder.setVisibility(View.VISIBLE);
                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
                        // Colours are assigned before the list is drawn, because the rows take
                        // their button colours from the filters.
                        assignFilterColors();
                        showRandomColors();
                        randomColorHolder.startAnimation(animation);
                    } else if (selected.equals("Pick Color")) {
                        uniqueValuesScroll.setVisibility(View.VISIBLE);
                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
                        // The mode here is not Randomize, so assignFilterColors resets every
                        // filter to defaultColor.
                        assignFilterColors();
                        showUniqueValues();
                        uniqueValuesScroll.startAnimation(animation);
                    } else if (selected.equals("Make All Same")) {
                        // Make All Same leaves the filters' colours alone until a colour is picked
                        // or an attribute is selected.
                        forAllColorHolder.setVisibility(View.VISIBLE);
                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
                        forAllColorHolder.startAnimation(animation);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void showSaveProgress(String description, int maxProgress) {
        // Built on mainContext, which onCreate sets last, so this works only after onCreate has
        // returned.
        this.progressDialog = new ProgressDialog(mainContext);
        this.progressDialog.setMax(maxProgress);
        this.progressDialog.setMessage(description);
        this.progressDialog.setTitle("Saving Symbology");
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // FLAG_NOT_TOUCHABLE keeps touches from reaching the dialog window and lets them pass to
        // the screen behind it; the progressDialog check in the save listener turns away repeat
        // taps meanwhile.
        this.progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        this.progressDialog.show();
    }

    /**
     * Clears every existing filter, then adds one per unique value with defaultColor and
     * increasing ids (2, 3, 4 and so on, starting from an empty list). A null attribute or one
     * with too many values leaves the list empty.
     */
    private void reloadFilters(String selectedAttribute) {
        // Clear out the current filters
        this.filters.clear();

        List<String> entries = loadUniqueValues(selectedAttribute);
        for (String entry : entries) {
            Be_Shape_Filter newFilter = new Be_Shape_Filter();
            newFilter.Column = selectedAttribute;
            newFilter.Value = entry;
            newFilter.id = nextFilterId();
            newFilter.Color = this.defaultColor;
            newFilter.Type = "Filter";
            filters.add(newFilter);
        }
    }

    /**
     * Returns one more than the largest id present and never less than 2: an empty list yields 2,
     * and ids 2 and 5 yield 6.
     */
    public Integer nextFilterId() {
        int nextId = 1;
        for (Be_Shape_Filter filter : filters) {
            nextId = Math.max(filter.id, nextId);
        }

        return nextId + 1;
    }

    /**
     * Replaces the rows in the Pick Color panel with freshly built ones.
     */
    public void showUniqueValues() {
        this.clearUniqueValues();
        List<LinearLayout> layouts = this.buildFilterRows();
        for (LinearLayout el : layouts) {
            this.uniqueValuesList.addView(el);
        }
    }

    /**
     * Same as showUniqueValues, but fills the Randomize panel's list.
     */
    public void showRandomColors() {
        randomColorList.removeAllViews();
        randomColorList.removeAllViewsInLayout();
        List<LinearLayout> layouts = this.buildFilterRows();
        for (LinearLayout el : layouts) {
            this.randomColorList.addView(el);
        }
    }

    public void hideColorPanels() {
        uniqueValuesScroll.setVisibility(View.GONE);
        randomColorHolder.setVisibility(View.GONE);
        forAllColorHolder.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // defaultColor and both lists must exist before setupSpinners and the listeners below use
        // them; the colour is in #AARRGGBB form for Color.parseColor.
        this.defaultColor = "#bb00ff00";
        this.filters = new ArrayList<>();
        this.attributeNames = new ArrayList<>();
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without a shapeID extra, shapeId stays null and is passed as is to the data-access
            // calls.
            this.shapeId = extras.getString("shapeID");
        }

        setContentView(R.layout.activity_edit_shapefile_sym);

        uniqueValuesList = (LinearLayout) findViewById(R.id.UniqueValuesList);
        attrSpinner = (Spinner) findViewById(R.id.AttrSpinner);
        attrSpinner2 = (Spinner) findViewById(R.id.AttrSpinner1);
        filterTypeSpinner = (Spinner) findViewById(R.id.FilterTypeSpinner);
        forAllColorHolder = (LinearLayout) findViewById(R.id.ForAllColorPickerHolder);
        randomColorHolder = (LinearLayout) findViewById(R.id.RandomColorPickerHolder);
        uniqueValuesScroll = (ScrollView) findViewById(R.id.UniqueValuesHolder);
        randomColorLabel = (TextView) findViewById(R.id.RandomColorPickerTextView);
        randomColorList = (LinearLayout) findViewById(R.id.UniqueValuesRandomColors);
        cancelButton = (Button) findViewById(R.id.MainCancelBtn);
        saveButton = (Button) findViewById(R.id.MainSaveBtn);
        forAllColorButton = (Button) findViewById(R.id.ForAllColorPickerBtn);
        // Giving the button a colour background here makes it a ColorDrawable, which both
        // listeners later cast to.
        forAllColorButton.setBackgroundColor(Color.parseColor(defaultColor));
        // The spinners get their adapter before the listeners are bound. Android reports a
        // spinner's initial selection after layout, so the attribute listener still builds the
        // first filter list.
        setupSpinners();
        bindListeners();
        MapItFastMobile.getAppContext();
        mainContext = this;
    }


}
