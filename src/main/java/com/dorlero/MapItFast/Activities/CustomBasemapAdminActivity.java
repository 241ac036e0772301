/*
 * Lists the file basemaps stored in the layers database and lets the user add, edit or delete
 * them. onCreate loads every row sorted by name into a BasemapAdapter, whose delete and edit
 * buttons call ListView.performItemClick with id -1 or 0, so all row actions reach one item
 * listener. That listener either confirms and deletes, or opens showBasemapDialog, which also
 * serves the Add button. The dialog's Browse button starts a folder picker, and onActivityResult
 * writes the chosen folder into selectedPath, which Save later copies into the record. Each
 * database use opens a writable database, runs in a transaction, and ends and closes it in a
 * finally block.
 */
package com.dorlero.MapItFast.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlero.MapItFast.BusinessObjects.Layers.FileBasemap;
import com.dorlero.MapItFast.BusinessObjects.Layers.FileBasemapDataAccess;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.FileUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.database2.LayersDatabase;

public class CustomBasemapAdminActivity extends Activity {

    /**
     * Created in onCreate over the loaded list. The Save and delete handlers call it after each
     * database change so the visible list matches the table without a reload.
     */
    private BasemapAdapter adapter;
    /**
     * Folder path shared between the dialog and onActivityResult. The dialog resets it to "" for a
     * new basemap or seeds it with the stored Files value when editing, the picker result
     * overwrites it, and Save reads it at click time, so a folder picked while the dialog is open
     * is the one saved.
     */
    private String selectedPath;

    /**
     * isEdit true loads the basemap with id basemapId before building the dialog; isEdit false
     * ignores basemapId and starts from blank defaults. The same dialog is used for both, and Save
     * picks Update or Insert from isEdit and the loaded id.
     */
    protected void showBasemapDialog(boolean isEdit, int basemapId) {
        final FileBasemap basemap = new FileBasemap();
        final LayersDatabase layersDb = LayersDatabase.getInstance(this);
        final EditText nameInput;

        // Seed values for a basemap without stored settings. Save assigns its own fixed tile size
        // and zoom range, so these never reach the database.
        final Integer tileWidth = 256;
        final Integer minZoom  = 1;
        final Integer maxZoom  = 22;

        if (isEdit) {
            SQLiteDatabase db = null;
            try {
                // Even this read runs in a transaction. endTransaction in the finally block
                // commits only if setTransactionSuccessful was reached, and closeDatabase releases
                // the shared instance.
                db = layersDb.getWritableDatabase();
                db.beginTransaction();
                FileBasemapDataAccess dataAccess = new FileBasemapDataAccess(db);
                StringBuilder errorMessages = new StringBuilder();

                // GetForKey reports failure through its return value and errorMessages; throwing
                // here sends that text to the log and shows the toast.
                if (!dataAccess.GetForKey(basemapId, basemap, errorMessages))
                    throw new Exception(errorMessages.toString());

                // A lookup that succeeds but leaves FileBasemapId null gets the same kind of
                // defaults as a new basemap, so the dialog still opens. Save then takes the insert
                // branch because the id is null.
                if (basemap.FileBasemapId == null) {
                    basemap.BasemapName = "base";
                    basemap.Files = "(Tap to select)";
                    selectedPath = "";
                    basemap.TileSizePixels = tileWidth;
                    basemap.Minimum = minZoom;
                    basemap.Maximum = maxZoom;
                    basemap.InternalRootFolder = "";
                    basemap.ImageFileExtension = ".png";
                } else {
                    // Keeps the stored path so that saving an edit without browsing again does not
                    // clear Files.
                    this.selectedPath = basemap.Files;
                }


                db.setTransactionSuccessful();
            } catch (Exception e) {
                FileLogger.logException(e);
                Toast.makeText(this, "There was an issue while getting the Custom Basemap", Toast.LENGTH_LONG).show();
                // Returning skips building the dialog; the finally block still ends the
                // transaction and closes the database.
                return;
            } finally {
                // db stays null only if getWritableDatabase threw, and then there is no
                // transaction to end.
                if (db != null) {
                    db.endTransaction();
                    layersDb.closeDatabase();
                }
            }
        } else {
            // Files shows a placeholder, but selectedPath is "", so a new basemap saved without
            // browsing is stored with an empty Files value.
            basemap.BasemapName = "";
            basemap.Files = "(Tap to select)";
            selectedPath = "";
            basemap.TileSizePixels = tileWidth;
            basemap.Minimum = minZoom;
            basemap.Maximum = maxZoom;
            basemap.InternalRootFolder = "base";
            basemap.ImageFileExtension = ".png";

        }

        // Create the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);


        if (isEdit) {
            builder.setTitle("Edit Custom Basemap");
        } else {
            builder.setTitle("Add Custom Basemap");
        }

        // Each setting is one TableRow of label plus control, and the table sits in a ScrollView
        // so the dialog can scroll on small screens.
        final TableLayout tableLayout = new TableLayout(this);

        {
            TableRow tr = new TableRow(this);
            TextView label = new TextView(this);
            // COMPLEX_UNIT_SP makes the size scale with the user's font setting.
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
            label.setText("Zip File(s): ");
            tr.addView(label);


            Button filesButton = new Button(this);
            filesButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
            filesButton.setText("Browse...");
            filesButton.setClickable(true);
            filesButton.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   // Let the user pick a folder through the storage access framework
                                                   Intent target = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                                   target.addCategory(Intent.CATEGORY_DEFAULT);
                                                   // Request code 9 is the value onActivityResult
                                                   // matches for this picker. The result arrives while
                                                   // the dialog stays open, and the button text is not
                                                   // changed.
                                                   startActivityForResult(Intent.createChooser(target, getString(R.string.choose_file)), 9);
                                               }
                                           }
            );

            tr.addView(filesButton);
            tableLayout.addView(tr);
        }

        {
            TableRow tr = new TableRow(this);
            TextView label = new TextView(this);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
            label.setText("Name for Basemap: ");
            tr.addView(label);
            // nameInput is a final local assigned only here so the Save listener below can read
            // it.
            nameInput = new EditText(this);
            nameInput.setSelectAllOnFocus(true);
            nameInput.setText(basemap.BasemapName);
            nameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            nameInput.setSingleLine();
            tr.addView(nameInput);
            tableLayout.addView(tr);
        }



        final ScrollView scrollView = new ScrollView(this);

        scrollView.addView(tableLayout);
        builder.setView(scrollView);

        // Set up the buttons
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Name and path are read when Save is tapped, not when the dialog was built.
                basemap.BasemapName = nameInput.getText().toString();

                basemap.Files = selectedPath;
                FileLogger.writeLog("D","MifBusinessObjects", "Files: "+ selectedPath);


                // These fixed values replace whatever was loaded or seeded. For example, an edited
                // basemap with Minimum 5 is saved with Minimum 0, Maximum 22, tile size 256 and
                // extension ".png".
                basemap.ImageFileExtension = ".png";
                basemap.InternalRootFolder = "";
                basemap.Maximum = 22;
                basemap.Minimum = 0;
                basemap.TileSizePixels = 256;


                SQLiteDatabase db = null;
                try {
                    db = layersDb.getWritableDatabase();
                    db.beginTransaction();
                    FileBasemapDataAccess dataAccess = new FileBasemapDataAccess(db);
                    StringBuilder errorMessages = new StringBuilder();
                    // Only an edit with a positive stored id updates. Any other case inserts,
                    // including an edit whose lookup left the id null.
                    if (isEdit && basemap.FileBasemapId != null && basemap.FileBasemapId > 0) {
                        dataAccess.Update(basemap, errorMessages);
                        // updateBasemap removes the old entry and appends this object, so the
                        // edited row moves to the end of the list until the activity reloads it
                        // sorted by name.
                        adapter.updateBasemap(basemap);
                    } else {
                        // The return value of Insert is not checked, and the same object is added
                        // to the list right after.
                        dataAccess.Insert(basemap, errorMessages);

                        adapter.addBasemap(basemap);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    FileLogger.logException(e);
                    Toast.makeText(CustomBasemapAdminActivity.this,
                            "There was an issue while inserting/updating the Custom Basemap", Toast.LENGTH_LONG).show();
                } finally {
                    if (db != null) {
                        db.endTransaction();
                        layersDb.closeDatabase();
                    }
                }
                // The dialog closes whether the save worked or not; on failure only the toast
                // reports it.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FileLogger.writeLog("V", "CustomBasemapAdminActivity", "onActivityResult");
        switch (requestCode) {
            case 8: // directory selection
                if (resultCode == Activity.RESULT_OK) {
                    Bundle b = data.getExtras();
                    // The path arrives as the "Files" extra of the returned intent.
                    if (b.containsKey("Files")) {
                        this.selectedPath = b.getString("Files");
                    }
                }
                break;
            case 9: // folder picked through the storage access framework
                if (resultCode == Activity.RESULT_OK) {
                    // URI of the selected folder
                    Uri selected =  data.getData();
                    if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.M) {
                        Log.e("MapItFast", "Storage URI" + selected.getPath());
                        FileLogger.writeLog("D","Basemap", selected.getPath());
                        // FileUtils.getStoragePath is tried first. A null result means it could
                        // not resolve the URI, and the text rewrite below is used instead.
                        String path1 = FileUtils.getStoragePath(this, selected);
                        if (path1 == null) {
                            path1 = selected.getPath();
                            // This fallback only rewrites the URI path. For example,
                            // "/tree/ABCD-1234:Maps" becomes "/storage/ABCD-1234/Maps".
                            path1 = path1.replace("/tree/", "/storage/");
                            path1 = path1.replace("/document/", "/storage/");
                            path1 = path1.replace(':', '/');
                        }

                        this.selectedPath = path1;
                    }
                    else { // older API: derive the path from the encoded URI on secondary storage
                        Log.e("MapItFast", "Storage URI" + selected.getPath());
                        String path = FileUtils.getStoragePath(this, selected);
                        if (path == null) {
                            String uriString = selected.toString();
                            // Takes the text after the last "%3A", the URL-encoded colon between
                            // volume and folder, decodes it and prefixes the SECONDARY_STORAGE
                            // environment value. For example, ".../tree/ABCD-1234%3AMaps%2FTiles"
                            // gives "Maps%2FTiles", then "Maps/Tiles", then SECONDARY_STORAGE +
                            // "/Maps/Tiles".
                            path = uriString.substring(uriString.lastIndexOf("%3A")+3);
                            try {
                                path = URLDecoder.decode(path,"UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                // If decoding fails, the still-encoded text is kept and used
                                // below.
                                e.printStackTrace();
                            }
                            path =  System.getenv("SECONDARY_STORAGE")+ File.separator+path;
                        }
                        this.selectedPath = path;
                    }

                }
                break;
        }
        // The superclass handler runs for every request code, after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only logs the change and hands it to the superclass. No layout or state is rebuilt here.
     */
    @Override public void onConfigurationChanged(Configuration configuration) {
        FileLogger.writeLog("I", "CustomBasemapAdminActivity", "onConfigurationChanged Triggered.");
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_basemap_main);

        final ListView listView = (ListView)findViewById(R.id.cbm_listview);



        Button addButton = (Button) findViewById(R.id.cbm_addbutton);
        addButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                // -1 is only a placeholder id; with isEdit false the dialog never uses it.
                showBasemapDialog(false, -1);
            }
        });

        final LayersDatabase layersDb = LayersDatabase.getInstance(this);
        // The adapter keeps this same list, so its later add and remove calls change it. If the
        // query throws, the error is only logged and the screen opens with whatever rows were
        // read, possibly none.
        ArrayList<FileBasemap> baseItems = new ArrayList<FileBasemap>();
        {
            SQLiteDatabase db = null;
            try {
                db = layersDb.getWritableDatabase();
                db.beginTransaction();
                FileBasemapDataAccess dataAccess = new FileBasemapDataAccess(db);
                StringBuilder errorMessages = new StringBuilder();
                // SelectionSort, SortObject and SelectionFilter are inner classes, so they are
                // created through the dataAccess instance. This sort orders by BasemapName
                // ascending, and the filter is created with no conditions set here.
                FileBasemapDataAccess.SelectionSort selectionSort = dataAccess.new SelectionSort();
                selectionSort.SortList.add(dataAccess.new SortObject(FileBasemapDataAccess.Column.BasemapName, FileBasemapDataAccess.SortDirection.Asc));
                dataAccess.Get(selectionSort, dataAccess.new SelectionFilter(), baseItems, errorMessages);

                db.setTransactionSuccessful();
            } catch (Exception e) {
                FileLogger.logException(e);
            } finally {
                if (db != null) {
                    db.endTransaction();
                    layersDb.closeDatabase();
                }
            }
        }
        adapter = new BasemapAdapter(baseItems, CustomBasemapAdminActivity.this);
        listView.setAdapter(adapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The holder is the tag set in getView. Its basemapId is the id of the basemap
                // most recently bound to this row.
                ViewHolder holder = (ViewHolder)view.getTag();
                // The delete button sends id -1 and the edit button sends 0. A tap on the row
                // itself sends getItemId, the FileBasemapId. Any id other than -1 opens the edit
                // dialog.
                if (id == -1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CustomBasemapAdminActivity.this);
                    builder.setTitle("Are you sure?")
                            .setMessage("Are you sure you wish to delete this basemap? Note: This will not delete the files on your SD card.")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SQLiteDatabase db = null;
                            try {
                                db = layersDb.getWritableDatabase();
                                db.beginTransaction();
                                FileBasemapDataAccess dataAccess = new FileBasemapDataAccess(db);
                                StringBuilder errorMessages = new StringBuilder();
                                FileBasemap basemap = new FileBasemap();
                                // Delete needs only the id, so a blank FileBasemap carries just
                                // that.
                                basemap.FileBasemapId = holder.basemapId;
                                if (!dataAccess.Delete(basemap, errorMessages))
                                    throw new Exception(errorMessages.toString());
                                db.setTransactionSuccessful();
                                // The row leaves the list only after Delete succeeded and the
                                // transaction was marked successful. On failure the list is
                                // unchanged and a toast is shown.
                                adapter.removeBasemapById(holder.basemapId);
                            } catch (Exception e) {
                                FileLogger.logException(e);
                                Toast.makeText(CustomBasemapAdminActivity.this,
                                        "There was an issue while deleting the Custom Basemap", Toast.LENGTH_LONG).show();
                            } finally {
                                if (db != null) {
                                    db.endTransaction();
                                    layersDb.closeDatabase();
                                }
                            }

                            dialog.dismiss();
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    // Edits always reload the basemap by id from the database instead of using the
                    // list entry.
                    showBasemapDialog(true, holder.basemapId);
                }
            }
        });
    }


    /**
     * Keeps its own reference to the list also given to ArrayAdapter and changes it directly.
     * getCount and getItem read that list, and notifyDataSetChanged after each change makes the
     * ListView redraw.
     */
    public class BasemapAdapter extends ArrayAdapter<FileBasemap> {

        private List<FileBasemap> items;
        private Context context;

        public BasemapAdapter(List<FileBasemap> objects, Context ctx) {
            super(ctx, R.layout.custom_basemap_itemrow, objects);
            this.items = objects;
            this.context = ctx;
        }

        public void addBasemap(FileBasemap item) {
            this.items.add(item);
            this.notifyDataSetChanged();
        }

        @Override
        public FileBasemap getItem(int position)
        {
            return items.get(position);
        }

        /**
         * Removes the first entry whose id matches by a linear scan. An unknown id removes
         * nothing, but the list is still refreshed.
         */
        public void removeBasemapById(int id) {
            FileBasemap removeItem = null;
            for (final FileBasemap item : items) {
                if (item.FileBasemapId == id) {
                    removeItem = item;
                    break;
                }
            }
            if (removeItem != null) {
                this.items.remove(removeItem);
            }
            this.notifyDataSetChanged();
        }
        /**
         * Matches by id with equals, so the passed object replaces the old entry even when it is a
         * different instance. It is appended even if no match is found.
         */
        public void updateBasemap(FileBasemap basemap) {
            FileBasemap removeItem = null;
            for (final FileBasemap item : items) {
                if (item.FileBasemapId.equals(basemap.FileBasemapId)) {
                    removeItem = item;
                    break;
                }
            }
            if (removeItem != null) {
                this.items.remove(removeItem);
            }
            this.items.add(basemap);
            this.notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            // This id is what a plain tap on a row passes to the item listener, so it must not be
            // -1 or a tap would be treated as delete.
            return items.get(position).FileBasemapId;
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        /**
         * Rows are recycled, so the button listeners are wired once when a row is inflated and
         * never capture position. They look up the row's current index at click time from the
         * FileBasemap stored as the name view's tag, which is refreshed on every bind.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent)
        {
            if (convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.custom_basemap_itemrow, null, false);
                final ViewHolder holder = new ViewHolder();

                final View row = convertView;

                holder.nameView = (TextView)convertView.findViewById(R.id.cbm_name);
                holder.nameView.setTag(this.items.get(position));

                holder.deleteButton = (Button)convertView.findViewById(R.id.cbm_btnDelete);
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ListView) parent).performItemClick(row, items.indexOf(holder.nameView.getTag()), -1);
                    }
                });

                holder.editButton = (Button)convertView.findViewById(R.id.cbm_btnEdit);
                holder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ListView) parent).performItemClick(row, items.indexOf(holder.nameView.getTag()), 0);
                    }
                });

                holder.basemapId = this.items.get(position).FileBasemapId;

                convertView.setTag(holder);
            }
            else
            {
                ((ViewHolder)convertView.getTag()).nameView.setTag(this.items.get(position));
            }
            ViewHolder holder = (ViewHolder)convertView.getTag();
            holder.nameView.setText(this.items.get(position).BasemapName);
            // Refreshed on every bind, so a recycled row reports the id of its current basemap
            // rather than its first one.
            holder.basemapId = this.items.get(position).FileBasemapId;

            return convertView;
        }
    }

    /**
     * Cached child views of one list row plus the id of the basemap bound to it. It is stored as
     * the row's tag so getView and the click listener can reach them without findViewById.
     */
    public static class ViewHolder {
        public TextView nameView;
        public Button editButton;
        public Button deleteButton;
        public Integer basemapId;
    }
}
