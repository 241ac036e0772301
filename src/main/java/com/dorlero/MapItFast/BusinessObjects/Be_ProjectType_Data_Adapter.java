/*
 * Spinner adapter over a caller-supplied list of Be_ProjectType that shows each item's
 * ProjectTypeName. getView inflates the platform simple_spinner_item layout only when no view is
 * recycled. It caches the text view in a ViewHolder stored as the view's tag and fills it from
 * list on every call. Drop-down rows come from the base ArrayAdapter, using the
 * simple_spinner_dropdown_item layout passed to its constructor.
 */
package com.dorlero.MapItFast.BusinessObjects;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class Be_ProjectType_Data_Adapter extends ArrayAdapter<Be_ProjectType> {

    private final List<Be_ProjectType> list;
    private final Activity context;

    public Be_ProjectType_Data_Adapter(Activity context, List<Be_ProjectType> list) {
        super(context, android.R.layout.simple_spinner_dropdown_item, list);
        this.context = context;
        this.list = list;

    }


    /**
     * Kept as the view's tag so a recycled view reuses its text view without calling findViewById
     * again. projectTypeId is rewritten on every getView.
     */
    static class ViewHolder {
        protected  TextView projectTypeName;
        protected Integer projectTypeId;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;
        if (convertView == null) {
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflator.inflate(android.R.layout.simple_spinner_item, null,false);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.projectTypeName = (TextView) view.findViewById(android.R.id.text1);


            view.setTag(viewHolder);
        } else {
            view = convertView;
            ((ViewHolder) view.getTag()).projectTypeName.setTag(list.get(position));
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.projectTypeName.setText(list.get(position).ProjectTypeName);
        holder.projectTypeId = list.get(position).ProjectTypeId;

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return super.getDropDownView(position, convertView, parent);

    }

}
