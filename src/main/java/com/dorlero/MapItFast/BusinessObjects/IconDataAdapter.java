/*
 * Feeds a ListView with rows that show an icon's name and a thumbnail decoded from its Base64
 * IconData. getView inflates a row only when no recycled view is given, and caches the row's child
 * views in a ViewHolder stored as the row's tag. Every call then rebinds the name, id and image
 * for the current position. Clicks on the row's table are forwarded to the parent ListView as item
 * clicks.
 */
package com.dorlero.MapItFast.BusinessObjects;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Tools.Base64Utils;
import com.dorlero.MapItFast.Tools.BitmapUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IconDataAdapter extends ArrayAdapter<Be_Icon>{
	
	private final Activity context;
	private final List<Be_Icon> list;	
	public List<Integer> deletedPoints;
	private int textviewrid;
	BitmapFactory.Options options;

	static class ViewHolder {
	    protected TextView iconName;
	    protected ImageView iconImage;
	    protected TableLayout table;
	    protected Integer iconId;
	}
		
	public IconDataAdapter(Activity context, int textviewrid,
			List<Be_Icon> list) {
		super(context, textviewrid, list);
		this.context = context;
		this.list = list;
		this.deletedPoints = new ArrayList<Integer>();		
		this.textviewrid = textviewrid;	
		this.options = new BitmapFactory.Options();
		this.options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		Bitmap iconImage = null;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(this.textviewrid, null, false);
			// configure view holder			
			final ViewHolder viewHolder = new ViewHolder();	
			viewHolder.iconName = (TextView) view.findViewById(R.id.iconName);			
			viewHolder.table =  (TableLayout) view.findViewById(R.id.tlSelectIcon);				
			// The icon is read from iconName's tag at click time, not captured here, because a
			// recycled row gets a new tag. The cast requires the table to be the row's root,
			// sitting directly inside the ListView.
			viewHolder.table.setOnClickListener( new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					ListView listView = (ListView)view.getParent();
					Be_Icon icon = (Be_Icon) viewHolder.iconName.getTag();
					// Reports the first position list.indexOf finds for that icon, or -1 if there
					// is none, and the icon's IconId as the row id.
					listView.performItemClick(view, list.indexOf(icon), icon.IconId);
				}});
			viewHolder.iconName.setTag(list.get(position));
			viewHolder.iconId = list.get(position).IconId;
			viewHolder.iconImage = (ImageView) view.findViewById(R.id.ivIcon);
			
			try {
				iconImage = BitmapUtils.decodeThumbnail(
						Base64Utils.decode(list.get(position).IconData), context);				
			} catch (IOException e) {				
			}

			viewHolder.iconImage.setImageBitmap(iconImage);
			view.setTag(viewHolder);
		}
		else
		{
			((ViewHolder) view.getTag()).iconName.setTag(list.get(position));
			// The thumbnail is decoded again on every reuse. On IOException the bitmap stays null,
			// so the recycled ImageView is cleared instead of keeping the previous row's icon.
			try {
				iconImage = BitmapUtils.decodeThumbnail(
					Base64Utils.decode(list.get(position).IconData), context);				
			} catch (IOException e) {				
			}
			
			((ViewHolder) view.getTag()).iconImage.setImageBitmap(iconImage);
		}
		
		// Both branches leave a ViewHolder in the tag, so this cast holds; the name text and
		// iconId are refreshed here for the current position.
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.iconName.setText(list.get(position).Name);
		holder.iconId= list.get(position).IconId;

		return view;
	}
}
