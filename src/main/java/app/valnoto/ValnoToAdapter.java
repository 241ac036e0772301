/*
 * Shows Bluetooth connection entries, one row each, with the last message, start and end times, a
 * status text, an auto-connect check box and a connect button. getView builds each row view once
 * with its child views and listeners, then rebinds reused views to the entry at the current
 * position. The check box stores its state on the entry and saves it to the database, and the
 * button asks the ConnectionStateListener to connect to the entry's device address. findById and
 * setConnecting find entries by device address.
 */
package app.valnoto;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlero.MapItFast.R;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.Tools.GeoUtils;

import java.util.List;

import app.database2.BaseDatabase;
import app.database2.ValnoToDatabase;
import app.spray.BluetoothConnection;

import callbacks.ConnectionStateListener;

public class ValnoToAdapter extends ArrayAdapter<BluetoothConnection>
{
	/**
	 * Receives the connect request from each row's button.
	 */
	private ConnectionStateListener controller;
	private Context context;
	private LayoutInflater inflater = null;

	public ValnoToAdapter(Context context, int resource, List<BluetoothConnection> objects, ConnectionStateListener controller)
	{
		super(context, resource, objects);
		this.controller = controller;
		this.context=context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Matches on deviceAddress and returns the first match, or null when none matches or id is null.
	 */
	public BluetoothConnection findById(String id)
	{
		for (int i = 0; i < this.getCount(); i++)
		{
			if (this.getItem(i).deviceAddress.equals(id))
				return this.getItem(i);
		}
		return null;
	}

	/**
	 * Updates every entry with that device name, not just the first. Starting a connection also
	 * stamps endTime with a new DateTime.
	 */
	public void setConnecting(String id, boolean connecting) {
		for (int i = 0; i < this.getCount(); i++)
		{
			if (this.getItem(i).deviceAddress.equals(id)) {
				// active drives the status text and swaps the button for the progress bar in
				// getView. Nothing here calls notifyDataSetChanged, so rows on screen keep their
				// old state until the list is redrawn.
				this.getItem(i).active = connecting;
				if (connecting)
					this.getItem(i).endTime = new org.joda.time.DateTime();
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi = convertView;
		if (vi == null)
		{
			vi = inflater.inflate(R.layout.list_view_item_spray_logger, null);

			final ValnoToViewHolder holder = new ValnoToViewHolder();
			holder.valnoTo = getItem(position);
			holder.nameView = (TextView) vi.findViewById(R.id.sl_valnoToName);
			holder.lastActiveView = (TextView) vi.findViewById(R.id.sl_lastActive);
			holder.lcaValueView = (TextView) vi.findViewById(R.id.sl_lca_value);
			holder.statusView = (TextView) vi.findViewById(R.id.sl_tvStatus);
			holder.actionButton = (Button) vi.findViewById(R.id.sl_lvi_button);
			holder.progressBar = (ProgressBar) vi.findViewById(R.id.sl_lvi_progressBar);

			holder.autoConnectCheckBox = (CheckBox) vi.findViewById(R.id.sl_lvi_autoConnect);
            holder.autoConnectCheckBox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// The listeners read holder.valnoTo when they fire, so they act on the
							// entry the row is bound to at that moment. setChecked in getView also
							// fires this listener when the state changes, which writes the newly
							// bound entry's own value back to the database.
							holder.valnoTo.connected = isChecked;
							BaseDatabase bdb = ValnoToDatabase.getInstance(context);
							StringBuilder errorBuilder = new StringBuilder();
							SQLiteDatabase db = null;
							try {
								db = bdb.getWritableDatabase();
								// The save runs in its own transaction. A failure is only logged,
								// so the in-memory connected flag keeps its new value even if the
								// save fails.
								db.beginTransaction();
								app.spray.ValnoToDatabase slDB = new app.spray.ValnoToDatabase(db);
								slDB.update(holder.valnoTo, errorBuilder);
								db.setTransactionSuccessful();
							} catch (Exception e) {
								FileLogger.logThrowable(e);
							} finally {
								if (null != db) {
									db.endTransaction();
									bdb.isPendingWrite();
								}
							}
						}
					});
			holder.actionButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					controller.connect(holder.valnoTo.deviceAddress);
				}
			});

			vi.setTag(holder);
		}

		ValnoToViewHolder holder = (ValnoToViewHolder) vi.getTag();
		// This rebinding runs for new and reused views alike, so the creation step only sets up
		// views and listeners.
		holder.valnoTo = getItem(position);

		holder.nameView.setText(holder.valnoTo.lastMessage);
		if (holder.valnoTo.startTime != null)
			holder.lastActiveView.setText(GeoUtils.formatDateTime(holder.valnoTo.startTime));
		if (null != holder.lcaValueView)
			holder.lcaValueView.setText(GeoUtils.formatDateTime(holder.valnoTo.endTime));

		String connectedStatus;
		// The order matters. An open socket shows Connected even while active is still true.
		// Otherwise active shows Connecting..., and neither shows Not Connected.
		if (holder.valnoTo.socket != null)
			connectedStatus = "Connected";
		else if (holder.valnoTo.active)
			connectedStatus = "Connecting...";
		else
			connectedStatus = "Not Connected";

		holder.statusView.setText(connectedStatus);
		holder.autoConnectCheckBox.setChecked(holder.valnoTo.connected);
		// While connecting, the progress bar takes the button's place. INVISIBLE rather than GONE
		// keeps the row the same size.
		if (holder.valnoTo.active)
		{
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.actionButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.actionButton.setVisibility(View.VISIBLE);
		}
		// Enabled only when a device is known and no worker is attached. For example, a device
		// with a null worker enables the button, and a running worker disables it.
		holder.actionButton.setEnabled(!(holder.valnoTo.device == null || holder.valnoTo.worker != null));
		return vi;
	}

	/**
	 * Caches a row's child views and the entry it shows. It is stored as the view tag, so reused
	 * views skip the findViewById lookups.
	 */
	static class ValnoToViewHolder
	{
		protected BluetoothConnection valnoTo;
		protected TextView nameView;
        protected TextView statusView;
		protected TextView lastActiveView;
		protected TextView lcaValueView;
		protected Button actionButton;
		protected ProgressBar progressBar;
		protected CheckBox autoConnectCheckBox;
	}
}
