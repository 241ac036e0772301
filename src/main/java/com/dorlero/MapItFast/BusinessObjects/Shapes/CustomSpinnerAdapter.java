package com.dorlero.MapItFast.BusinessObjects.Shapes;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows plain strings in black text. The adapter uses the caller's list as is, without copying it.
 */
public class CustomSpinnerAdapter extends BaseAdapter {
    private final Context activity;
    private ArrayList<String> asr;

    public CustomSpinnerAdapter(Context context, ArrayList<String> objects) {
        asr = objects;
        activity = context;
    }

    @Override
    public int getCount() {
        return asr.size();
    }

    @Override
    public Object getItem(int i) {
        return asr.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it does not stay with an item if the list changes.
        return i;
    }

    // Here you customize your spinner
    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        TextView tv = new TextView(activity);
        // setPadding takes pixels, while setTextSize(18) is in scaled pixels.
        tv.setPadding(40, 20, 16, 20);
        tv.setTextSize(18);
        tv.setGravity(Gravity.LEFT);
        tv.setText(asr.get(position));
        tv.setTextColor(Color.parseColor("#000000"));

        return tv;
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        // A new TextView is built on every call, and cnvtView is not reused.
        TextView tv = new TextView(activity);
        tv.setGravity(Gravity.LEFT);
        tv.setPadding(30, 0, 0, 0);
        tv.setTextSize(16);
        tv.setText(asr.get(pos));
        tv.setTextColor(Color.parseColor("#000000"));

        return tv;
    }
}
