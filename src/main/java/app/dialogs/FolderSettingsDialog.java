/*
 * Shows a non-cancelable dialog with the stored basemap, overlay and picture folder locations,
 * read from MapItFastMobile's preferences. Each of the three change buttons opens the system
 * folder picker inside a chooser, using its own request code, and then closes the dialog. The
 * chosen folder comes back through the activity result of the passed MapItFastMobile under that
 * request code, so handling of the result depends on those codes staying in step. The Close button
 * only dismisses the dialog.
 */
package app.dialogs;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.ui.MapItDialog;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.R;

public class FolderSettingsDialog {
    public static void showFolderSettings(MapItFastMobile mobile) {
        // Inflates through the application context cast to MapItFastMobile, not through the passed
        // activity, so the cast throws ClassCastException unless the app context is a
        // MapItFastMobile.
        View v = ((MapItFastMobile)MapItFastMobile.getAppContext()).getLayoutInflater().inflate(R.layout.preferences_folder_setup, null);
        TextView tvOverlayLocation = v.findViewById(R.id.tvOverlayLocation);
        TextView tvBasemapLocation = v.findViewById(R.id.tvBasemapLocation);
        TextView tvPictureLocation = v.findViewById(R.id.tvPictureLocation);
        // A missing key returns null, which the branches below use to choose placeholder text
        // instead of a path.
        String locationBasemaps = mobile.getPrefs().getString("locationBasemaps", null);
        String locationOverlays = mobile.getPrefs().getString("locationOverlays", null);
        String locationPictures = mobile.getPrefs().getString("locationPictures", null);
        if (locationBasemaps != null) {
            tvBasemapLocation.setText(locationBasemaps);
        } else {
            tvBasemapLocation.setText(R.string.none);
        }
        if (locationOverlays != null) {
            tvOverlayLocation.setText(locationOverlays);
        } else {
            tvOverlayLocation.setText(R.string.none);
        }
        // Unlike the other two locations, an unset picture folder shows the default-location text
        // rather than "none".
        if (locationPictures != null) {
            tvPictureLocation.setText(locationPictures);
        } else {
            tvPictureLocation.setText(R.string.default_location);
        }

        MapItDialog dialog = MapItDialog.newInstance((MapItFastMobile)MapItFastMobile.getAppContext(), R.string.folder_preferences_title,v);
        // The dialog is not cancelable, so back and outside taps leave it open; only Close or a
        // folder button dismisses it.
        dialog.getBuilder().setCancelable(false);

        // request codes: 48 = overlays, 49 = basemaps, 50 = pictures
        Button btnChooseFolderOverlay = v.findViewById(R.id.btnChangeFolderOverlay);
        btnChooseFolderOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_OPEN_DOCUMENT_TREE asks the user to pick a directory; createChooser wraps
                // it so the picker shows the choose_dir title.
                Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                mobile.startActivityForResult(Intent.createChooser(i, mobile.getString(R.string.choose_dir)), 48);
                // Dismisses right after starting the picker, so the dialog is gone by the time the
                // result arrives.
                dialog.dismiss();
            }
        });
        Button btnChooseFolderBasemap = v.findViewById(R.id.btnChangeFolderBasemap);
        btnChooseFolderBasemap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                mobile.startActivityForResult(Intent.createChooser(i, mobile.getString(R.string.choose_dir)), 49);
                dialog.dismiss();
            }
        });
        Button btnChooseFolderPictures = v.findViewById(R.id.btnChangeFolderPictures);
        btnChooseFolderPictures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                mobile.startActivityForResult(Intent.createChooser(i, mobile.getString(R.string.choose_dir)), 50);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.close, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Shown as a fragment through the activity's support fragment manager under a fixed tag.
        dialog.show(mobile.getSupportFragmentManager(), "MapItFastAlertDialog");
    }
}
