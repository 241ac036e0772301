/*
 * Shows the boom sections of a spray rig as a list, one row per MapRecord, with its label as the
 * name and its length as the width. Rows come from the layout resource passed to the constructor,
 * which must contain the sl_boom_name and sl_boom_width text views.
 */
package app.valnoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorlero.MapItFast.R;

import java.util.List;

import app.spray.MapRecord;

/**
 * Lists the boom sections of the spray rig. Each row shows the section name and its width.
 */
public class BoomAdapter extends ArrayAdapter<MapRecord>
{
	private final LayoutInflater inflater;
	private final int resource;

	public BoomAdapter(Context context, int resource, List<MapRecord> objects)
	{
		super(context, resource, objects);
		this.resource = resource;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi = convertView;
		// A recycled row is reused as it is. Only a new row is inflated, and it is not attached to
		// the parent because the list attaches it itself.
		if (vi == null)
		{
			vi = inflater.inflate(resource, parent, false);
		}

		MapRecord boom = getItem(position);
		TextView nameView = (TextView) vi.findViewById(R.id.sl_boom_name);
		TextView widthView = (TextView) vi.findViewById(R.id.sl_boom_width);
		nameView.setText(boom.label);
		// A section without a length shows an empty width instead of the text "null".
		widthView.setText(boom.length != null ? String.valueOf(boom.length) : "");
		return vi;
	}
}
