package com.dorlero.MapItFast.Dialogs;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.Icon;

import com.dorlero.MapItFast.Models.MapItFastDatabase;
import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Tools.FileLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Activity is where we display the Dialog box
public class SelectIcon extends Activity implements FolderAdapter.FolderClickListener { // implements interface and implements callback method (this class, itself, is the FolderClickListener)

    /**
     * Used by both the folder grid and the icon grid.
     */
    private static int columnCount = 4;
    private static String uncategorizedFolder = "Uncategorized";
    // class level references
    FolderAdapter folderAdapter;  //RecyclerView Adapter object;
    HashMap<String, List<Icon>> folderMap; //HashMap object with String Folder Names and Lists of Icons
    List<Icon> iconItems; // List of Icons


    // this function takes all the icons from the DB and groups them together into Folders i.e "Uncategorized"
    private HashMap<String, List<Icon>> groupIcons() {
        // Create a new HashMap for the function scope
        HashMap<String, List<Icon>> folderMap = new HashMap<>();

        // iterate through the icon items list for each item
        for (Icon icon : iconItems) {
            // get the folder name from the list item
            String folderName = icon.location; // this is the category of the icon
            if (folderName != null) { // if our folder name is not null
                if (folderMap.containsKey(folderName)) { // if the folderMap already contains the folderName
                    // Add this icon to the existing list for this location
                    folderMap.get(icon.location).add(icon); // get the existing list and add the icon to the list
                } else {
                    // Create a new list for this location
                    List<Icon> icons = new ArrayList<>(); // create a new list
                    icons.add(icon); // add the icon to the new list
                    folderMap.put(icon.location, icons); // add the folderName and the list of Icons to the Hashmap
                }
            } else { // no category available, so we add it to the uncategorized folder
                if (folderMap.containsKey(uncategorizedFolder)) {
                    // Add this icon to the existing list for this location
                    folderMap.get(uncategorizedFolder).add(icon);
                } else {
                    // Create a new list for this location
                    List<Icon> icons = new ArrayList<>();
                    icons.add(icon);
                    folderMap.put(uncategorizedFolder, icons);
                }
            }

        }
        return folderMap;
    }

    // loads all icons from the DB
    private void loadIcons(MapItFastDatabase db) {
        try {
            // Get the list of icons from the database
            iconItems = db.getIconDao().getAll();
        } catch (Exception ex) {
            // log any database error and keep going
            FileLogger.logException(ex);
        }
    }

    // shows a List of available Icon Folder Names (Categories)
    private void showFolders() {
        // get a new list of Icons 
        iconItems = new ArrayList<>();

        MapItFastDatabase db = MapItFastDatabase.getDatabaseWithFallback(this.getApplicationContext());
        // load all icons found in the DB inside a database transaction
        db.runInTransaction(() -> this.loadIcons(db));

        // group these icons into folders by category
        this.folderMap = groupIcons();

        // With no folders at all, the else branch shows an icon grid that is empty, because the
        // map has no keys.
        if (this.folderMap.keySet().size() >= 1) { // if we have more than 0 folders (categories)
            // inflate the folder layout
            View view = getLayoutInflater().inflate(R.layout.select_icon_folder, null);
            // get the RecyclerView from our inflated view
            RecyclerView recyclerView = view.findViewById(R.id.rvIconFolders);
            // set the layout manager for this RecyclerView to a grid with the desired number of columns to display
            recyclerView.setLayoutManager(new GridLayoutManager(this, columnCount));
            // create a new FolderAdapter with the current Activity (SelectIcon.this) and list of icons and list of keys (Folder Names)
            this.folderAdapter = new FolderAdapter(this, iconItems, new ArrayList<>(this.folderMap.keySet()));
            // assign this class (SelectIcon) to be the ClickListener for the RecyclerView.  Allows this class to be hit when we click an item in the grid
            this.folderAdapter.setClickListener(this);
            // assign the adapter to the recyclerview
            recyclerView.setAdapter(folderAdapter);

            // connect the close button

            Button iconFolderCloseBtn = view.findViewById(R.id.folderCloseBtn);
            iconFolderCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // -1 with RESULT_CANCELED tells the caller that no icon was chosen.
                    returnResult(-1, RESULT_CANCELED);
                }
            });

            // assign this View to the contentView of this view?
            setContentView(view);
        }else{ // no categories, show the uncategorized icons
            showIconGrid(uncategorizedFolder, false);
        }
    }

    // when a Folder in the grid is clicked.
    @Override
    public void onItemClick(View view, int position) {
        String folderName = this.folderAdapter.getFolderName(position);
        showIconGrid(folderName, true);
    }

    /**
     * Passes the result back under the "IconId" extra and closes this activity.
     */
    public void returnResult(int iconId, int resultCode) {
        Intent intent = new Intent();
        intent.putExtra("IconId", iconId);
        setResult(resultCode, intent);
        finish();
    }

    public void showIconGrid(String folderName, boolean showBackBtn) {
        // inflate the layout
        View view = getLayoutInflater().inflate(R.layout.select_icon, null);
        // find the recycler view
        RecyclerView recyclerView = view.findViewById(R.id.rvIcons);
        // set the layout manager for this RecyclerView to a grid with the desired number of columns to display
        recyclerView.setLayoutManager(new GridLayoutManager(this, columnCount));
        List<Icon> iconList = new ArrayList<>();
        // A folder name that is not in the map shows an empty grid.
        if (this.folderMap.containsKey(folderName)) { // make sure  the folder/category is valid, should always be, set to uncategorizedFolder up at the top
            iconList = this.folderMap.get(folderName);
        }


        // set the adapter to the recyclerview
        recyclerView.setAdapter(new IconAdapter(this, iconList, this));

        // connect back button
        Button backBtn = view.findViewById(R.id.iconBackBtn);
        backBtn.setVisibility(showBackBtn ? View.VISIBLE : View.GONE);

        // connect back button click listener here

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // call the location folder selection function
                showFolders();
            }
        });

        // connect close button
        Button closeBtn = view.findViewById(R.id.iconCloseBtn);
        // connect close button click listener here
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This control doesn't make use of any data so we'll just return blank intent
                returnResult(-1, RESULT_CANCELED);
            }
        });
        // assign this View to the contentView of this view?
        setContentView(view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this only for changes the activity declares it handles. Otherwise the
        // activity is recreated and onCreate rebuilds the folder view.
        FileLogger.writeLog("I","si","onConfigurationChanged Triggered.");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.showFolders();
    }
}
