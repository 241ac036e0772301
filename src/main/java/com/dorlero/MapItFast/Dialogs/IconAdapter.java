package com.dorlero.MapItFast.Dialogs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.database.Icon;

import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Tools.BitmapUtils;
import com.dorlero.MapItFast.Tools.FileLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of icon thumbnails for one folder. Clicking a cell returns that icon's iconId to
 * SelectIcon.
 */
public class IconAdapter extends RecyclerView.Adapter<IconAdapter.IconViewHolder> {

    private final List<Icon> icons;
    private final Activity activity;
    private LayoutInflater inflater;
    BitmapFactory.Options decodeOptions;
    private SelectIcon selectIcon; // class level reference to SelectIcon class instance

    IconAdapter(Activity activity, List<Icon> icons, SelectIcon selectIcon) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        // Positions index directly into this list, so it must not change while the grid is shown.
        this.icons = icons;                           // in constructor, get the list of Icons
        new ArrayList<String>();
        this.decodeOptions = new BitmapFactory.Options();
        this.decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        this.selectIcon = selectIcon;                // getting reference to SelectIcon class instance from Constructor
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {  // called by Android OS to show the views
        View view = inflater.inflate(R.layout.select_icon_item, parent, false);
        return new IconViewHolder(view);
    }

    @Override
    public void onBindViewHolder(IconViewHolder holder, int position) { // info from specified item put into the view
        // Decodes the thumbnail again on every bind, on the UI thread, using the icon's imageData.
        Bitmap bitmap = BitmapUtils.decodeThumbnail(this.icons.get(position).imageData, activity);
        holder.iconImage.setImageBitmap(bitmap);
    }

    @Override
    public int getItemCount() {
        return this.icons.size();
    }

    public class IconViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconImage;

        IconViewHolder(View itemView) {  // IconViewHolder constructor, passes in a view
            super(itemView);
            iconImage = itemView.findViewById(R.id.rvIconImage);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // get the icon we just clicked on
            Icon icon = getIcon(this.getAdapterPosition());
            // log the click
            FileLogger.logInfo("Item clicked at position: " + this.getAdapterPosition() + "   " + icon.name);
            // call the class level selectIcon.returnResult method, pass in resultcode OK and iconId as an intent value
            selectIcon.returnResult(icon.iconId, Activity.RESULT_OK);
        }

    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    Icon getIcon(int id) {
        return this.icons.get(id);
    }
}
