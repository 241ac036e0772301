/*
 * Opens the forms popup menu, anchored on a row's menu button, when the button is tapped. Menu
 * choices go to a FormMenuItemClickListener, which reaches back through this object to the adapter
 * and the row's holder.
 */
package app.valnoto;

import android.view.View;
import android.widget.PopupMenu;

import com.dorlero.MapItFast.R;

class FormMenuClickListener implements View.OnClickListener
{
    final FormListAdapter adapter;
    final FormListAdapter.FormViewHolder holder;

    FormMenuClickListener(FormListAdapter parent, FormListAdapter.FormViewHolder holder)
    {
        this.adapter = parent;
        this.holder = holder;
    }

    @Override
    public void onClick(View view)
    {
        PopupMenu popup = new PopupMenu(adapter.context, holder.menuButton);
        popup.getMenuInflater().inflate(R.menu.spray_logger_forms_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new FormMenuItemClickListener(this));
        popup.show();
    }
}
