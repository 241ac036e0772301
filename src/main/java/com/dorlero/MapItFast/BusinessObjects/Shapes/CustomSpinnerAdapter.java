/*
 * Spinner adapter over a list of strings. It builds a fresh left-aligned, black TextView for the
 * closed field and for each dropdown row, with larger padding and text in the dropdown. The list
 * is the caller's own object, held without copying, and each item's position doubles as its id.
 */
package com.dorlero.MapItFast.BusinessObjects.Shapes;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomSpinnerAdapter extends BaseAdapter {
    private final Context activity;
    private ArrayList<String> items;

    public CustomSpinnerAdapter(Context context, ArrayList<String> objects) {
        items = objects;
        activity = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids change if the list is reordered.
        return position;
    }

    // Here you customize your spinner
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView tv = new TextView(activity);
        // Padding is in pixels (left, top, right, bottom) and the text size is in scaled pixels.
        tv.setPadding(40, 20, 16, 20);
        tv.setTextSize(18);
        tv.setGravity(Gravity.LEFT);
        tv.setText(items.get(position));
        tv.setTextColor(Color.parseColor("#000000"));

        return tv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new TextView is built on every call, and convertView is not reused.
        TextView tv = new TextView(activity);
        tv.setGravity(Gravity.LEFT);
        // The closed view gets only a 30-pixel left inset and 16sp text.
        tv.setPadding(30, 0, 0, 0);
        tv.setTextSize(16);
        tv.setText(items.get(position));
        tv.setTextColor(Color.parseColor("#000000"));

        return tv;
    }
}
