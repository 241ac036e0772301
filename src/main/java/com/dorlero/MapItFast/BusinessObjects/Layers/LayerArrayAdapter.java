package com.dorlero.MapItFast.BusinessObjects.Layers;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorlero.MapItFast.R;

import java.util.List;

/**
 * Each row shows one Layer with a checkbox. Checking or unchecking any row first clears IsViewing
 * on every layer in the list, so at most one layer is marked as viewing.
 */
public class LayerArrayAdapter extends ArrayAdapter<Layer> {
    private final Activity context;
    private final List<Layer> list;

    public LayerArrayAdapter(Activity context, List<Layer> list) {
        super(context, R.layout.layers, list);
        this.context = context;
        this.list = list;
    }

    public static class ViewHolder {
        public TextView title;
        public CheckBox show;
        public TextView desc;
        public Integer layerId;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.layers, null, false);

            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) rowView.findViewById(R.id.layertitle);
            holder.desc = (TextView) rowView.findViewById(R.id.layerdesc);
            holder.show = (CheckBox) rowView.findViewById(R.id.viewlayer);
            // The checkbox tag holds the Layer this row currently shows. Recycled rows are
            // retagged in the else branch, so the listener reads the tag instead of relying on the
            // position from when the row was inflated.
            holder.show.setTag(list.get(position));
            holder.show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A row shown again for a layer whose flag already matches changes nothing.
                    if (Boolean.TRUE.equals(((Layer)holder.show.getTag()).IsViewing) == isChecked)
                        return;
                    // Clearing every flag before setting one keeps the flags exclusive. Unchecking
                    // leaves no layer viewing.
                    for (Layer l : list) {
                        l.IsViewing = false;
                    }
                    Layer element = (Layer)holder.show.getTag();
                    element.IsViewing = buttonView.isChecked();
                    // Redraws the rows, so the boxes of the cleared layers are unchecked too.
                    notifyDataSetChanged();
                }
            });
            rowView.setTag(holder);
        } else {
            ((ViewHolder) rowView.getTag()).show.setTag(list.get(position));
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        // This runs after the tag is set, so a listener call triggered by setChecked finds this
        // row's layer already matching and changes nothing. A layer whose flag was never set is not
        // viewing.
        holder.show.setChecked(Boolean.TRUE.equals(list.get(position).IsViewing));
        holder.title.setText(list.get(position).Title);
        holder.layerId = list.get(position).LayerId;
        holder.desc.setText(list.get(position).Description);
        return rowView;
    }
}
