/*
 * Supplies the rows of a list from DataDictionaryItem objects. The array adapter holds the items,
 * and getView inflates a row from the layout given to the constructor, or reuses one, then fills
 * its title and description views.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorlero.MapItFast.R;

import java.util.List;

import app.database.DataDictionaryItem;

/**
 * Rows of the naming dialog's pick list: each shows the item's title, and its description for
 * items with complex naming enabled.
 */
public class NameListAdapter extends ArrayAdapter<DataDictionaryItem> {
    private final int layoutRes;

    public NameListAdapter(Context context, int layoutRes, List<DataDictionaryItem> items) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps whatever the previous item set, so both views are set on every
        // call; the else branch hides a description that an earlier item may have left visible.
        View row = convertView;
        if (row == null)
            row = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        DataDictionaryItem item = getItem(position);
        TextView title = row.findViewById(R.id.pointadmin_title);
        TextView description = row.findViewById(R.id.pointadmin_description);
        // A null item gets an empty title and a hidden description rather than failing.
        title.setText(item == null ? "" : item.title);
        if (item != null && item.complexNamingEnabled && item.description != null && item.description.length() > 0) {
            description.setText(item.description);
            description.setVisibility(View.VISIBLE);
        } else {
            description.setVisibility(View.GONE);
        }
        return row;
    }
}
