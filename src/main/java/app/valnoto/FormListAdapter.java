/*
 * Binds a list of form records to list rows that show each form's name and job details, with a
 * menu button on each row. A new row view gets a holder with its child views and menu listener
 * once. Every getView call then rebinds that holder to the record at the current position.
 */
package app.valnoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorlero.MapItFast.R;

import java.util.List;

import app.spray.FormRecord;

public class FormListAdapter extends ArrayAdapter<FormRecord>
{
	Context context;
	private LayoutInflater inflater=null;


	public FormListAdapter(Context context, int resource, List<FormRecord> objects)
	{
		super(context, resource, objects);
		this.context=context;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Removes the record and refreshes the list in one call; ArrayAdapter.remove drops the first
	 * item equal to it.
	 */
	public void removeItem(FormRecord record)
	{
		remove(record);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{		
		View vi = convertView;
		if (vi==null)
		{
			vi = inflater.inflate(R.layout.list_view_item_spray_logger_form, null);

			final FormViewHolder holder=new FormViewHolder();
			// Overwritten a few lines below by the shared rebinding step, which covers both new
			// and reused views.
			holder.form = getItem(position);
			holder.nameView=(TextView)vi.findViewById(R.id.sl_form_name);
			holder.jobDetailsView=(TextView)vi.findViewById(R.id.sl_form_job_details);
			holder.menuButton=(ImageButton)vi.findViewById(R.id.sl_form_menu);
			// The listener keeps the holder, so menu actions apply to holder.form, which is bound
			// each time this row view is shown.
			holder.menuButton.setOnClickListener(new FormMenuClickListener(this, holder));

			vi.setTag(holder);
		}

		FormViewHolder holder = (FormViewHolder)vi.getTag();
		holder.form = getItem(position);
		holder.nameView.setText(holder.form.formName);
		holder.jobDetailsView.setText(holder.form.jobDetails);
		return vi;
	}

	static class FormViewHolder
	{
        protected FormRecord form;
        protected TextView nameView;
		private TextView jobDetailsView;
		ImageButton menuButton;
    }
}
