/*
 * Handles the three buttons of the unsynced-data warning shown before a form is sent. Yes starts a
 * TelvoNexTask for the row's form. The neutral button turns the warning off, both in the static
 * setting and in saved preferences. Any other button does nothing, so the form is not sent.
 */
package app.valnoto;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Settings2;

import app.sync.TelvoNexTask;

class SyncWarningListener implements DialogInterface.OnClickListener
{
    private final FormMenuItemClickListener parent;

    SyncWarningListener(FormMenuItemClickListener parent)
    {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (which)
        {
            case DialogInterface.BUTTON_POSITIVE:
            {
                new TelvoNexTask((MapItFastMobile) parent.parent.adapter.context, parent.parent.adapter)
                        .execute(parent.parent.holder.form);
                break;
            }
            case DialogInterface.BUTTON_NEUTRAL:
                // The static field is checked by the send path, so the warning is skipped from the
                // next send on.
                Settings2.slShowFormNotFullySync = false;
                SharedPreferences.Editor editor = ((MapItFastMobile)parent.parent.adapter.context)
                        .getPrefs().edit();
                editor.putBoolean("slShowFormNotFullySync", false);
                editor.apply();
                break;
            default:
                break;
        }
    }
}
