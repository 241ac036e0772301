/*
 * Shows a location-permission prompt as an alert inside its own Activity, and the Activity
 * finishes as soon as either button is pressed. onCreate opens the alert through the older
 * showDialog/onCreateDialog pair, and the Request button asks for location access only when it is
 * not yet held.
 */
package com.dorlero.MapItFast.Dialogs.MenuDialogs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dorlero.MapItFast.MapItFastMobile;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Deprecation is suppressed because showDialog and onCreateDialog are deprecated in Activity.
 */
@SuppressWarnings({ "deprecation" })
public class PermissionsDialog extends Activity
{
	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			extras.getInt("AlarmID", -1);
		}
		// The id 0 has no effect on the result, since onCreateDialog builds the same dialog for
		// any id.
		showDialog(0);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		super.onCreateDialog(id);
		AlertDialog.Builder builder = new AlertDialog.Builder(PermissionsDialog.this);
		builder.setTitle("Permissions needed");
		builder.setMessage(
			"MapItFast needs your permission to use the device's location. We use this permission for mapping using your current location.");
		// Back presses and outside taps can't close the alert, so only the two buttons end the
		// Activity.
		builder.setCancelable(false);
		builder.setPositiveButton(
			"Request",new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog,int id)
				{
					// A request is made only when both fine and coarse are ungranted; if either is
					// already held, the click just closes the Activity.
					if (ContextCompat.checkSelfPermission(
							PermissionsDialog.this,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
							&& ContextCompat.checkSelfPermission(PermissionsDialog.this,
									Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
					{
						// The request is issued on the MapItFastMobile instance from
						// getAppContext, so the answer is delivered to that activity, not to this
						// one.
						ActivityCompat.requestPermissions(
								(MapItFastMobile) MapItFastMobile.getAppContext(),
								new String[] 
								{ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION },
								36865);
					}
					// finish runs right after the request call, without waiting for the user's
					// answer.
					finish();
				}
			});
		builder.setNegativeButton(
			"Dismiss",
			new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						finish();
					}
				});
			return builder.create();
		}
}
