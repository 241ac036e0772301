/*
 * RecyclerView adapter that shows one row per folder name, each with the same folder drawable and
 * the name at that position. Rows are inflated in onCreateViewHolder and filled in
 * onBindViewHolder. Each holder handles its own row's clicks and passes the adapter position to
 * the FolderClickListener set through setClickListener; getFolderName turns that position back
 * into a name.
 */
package com.dorlero.MapItFast.Dialogs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.colors.ColorResources;
import app.database.Icon;

import com.dorlero.MapItFast.R;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    private List<String> folderNames;
    private final List<Icon> icons;
    private final Activity activity;
    private LayoutInflater inflater;
    BitmapFactory.Options decodeOptions;
    private FolderAdapter.FolderClickListener clickListener;

    FolderAdapter(Activity activity, List<Icon> icons, List<String> folderNames) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.icons = icons;                           // in constructor, get the list of Icons
        this.folderNames = new ArrayList<String>(); // this is the list of Folder Names, initialize to blank array
        this.decodeOptions = new BitmapFactory.Options();
        this.decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // This replaces the empty list made above, so the item count and every position follow the
        // caller's list object itself.
        this.folderNames = folderNames; // set this folderNames var to the list of Folder Names passed in to the Constructor
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {  // called by Android OS to show the views
        View view = inflater.inflate(R.layout.select_icon_folder_item, parent, false);
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) { // info from specified item put into the view
        // Every row gets the same folder drawable; only the text depends on the position.
        holder.folderImage.setImageDrawable(ColorResources.loadDrawable(activity, R.drawable.select_folder_sel));
        holder.folderName.setText(folderNames.get(position));
    }

    @Override
    public int getItemCount() {
        return this.folderNames.size();
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView folderImage;
        TextView folderName;

        FolderViewHolder(View itemView) {  // FolderViewHolder constructor, passes in a view
            super(itemView);
            folderImage = itemView.findViewById(R.id.rvFolderImage);
            folderName = itemView.findViewById(R.id.rvFolderNameView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Clicks are ignored until setClickListener supplies a listener, and again if it is
            // given null.
            if (clickListener != null) {
                clickListener.onItemClick(view, this.getAdapterPosition());
            }
        }

    }

    /**
     * Takes an adapter position as delivered to onItemClick; a position outside the list throws
     * IndexOutOfBoundsException.
     */
    String getFolderName(int id) {
        return this.folderNames.get(id);
    }

    void setClickListener(FolderAdapter.FolderClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Callback for row taps; position is the adapter position of the tapped row.
     */
    public interface FolderClickListener {
        void onItemClick(View view, int position);
    }


}
