/*
 * Shows target pests in a list and narrows it as the user types. filter rebuilds the shown items
 * each time from a full copy kept aside. Rows come from the given layout, which must hold an
 * sl_pest_name text view.
 */
package app.valnoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorlero.MapItFast.R;

import java.util.ArrayList;
import java.util.List;

import app.spray.TargetPest;

/**
 * Lists the target pests. filter keeps only the pests whose name contains the given text.
 */
public class PestAdapter extends ArrayAdapter<TargetPest>
{
	private final LayoutInflater inflater;
	private final int resource;
	/**
	 * The full list that filter always starts from; it is not changed after construction.
	 */
	private final List<TargetPest> allPests;

	public PestAdapter(Context context, int resource, List<TargetPest> objects)
	{
		// The adapter gets its own copy, separate from allPests. As a result, clear in filter
		// empties only the shown items, and the caller's list is left alone.
		super(context, resource, new ArrayList<TargetPest>(objects));
		this.resource = resource;
		this.allPests = new ArrayList<TargetPest>(objects);
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * text is compared lower-case; an empty text shows every pest again.
	 */
	public void filter(String text)
	{
		clear();
		for (TargetPest pest : allPests)
		{
			// A pest is kept when the text is null or empty, or when its lower-cased name contains
			// the text. A pest without a name shows only for an empty text. Example: text "aph"
			// keeps "Green Aphid", because "green aphid" contains it.
			if (text == null || text.length() == 0
					|| (pest.targetPestName != null && pest.targetPestName.toLowerCase().contains(text)))
			{
				add(pest);
			}
		}
		// Tells the list to redraw once the rebuilt items are in place.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi = convertView;
		if (vi == null)
		{
			vi = inflater.inflate(resource, parent, false);
		}

		TargetPest pest = getItem(position);
		TextView nameView = (TextView) vi.findViewById(R.id.sl_pest_name);
		nameView.setText(pest.targetPestName);
		return vi;
	}
}
