/*
 * Builds a themed alert dialog around a caller-supplied content view by placing it in an inflated
 * background layout that holds a title, a close button and up to three action buttons. Callers
 * create it through one of the two factory methods and may then change buttons or the exposed
 * builder before it is shown. onCreateDialog reads everything those calls stored. All
 * configuration lives only in instance fields and not in the fragment arguments.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.R;

/**
 * Every field is filled by the factory methods or the setters and read once in onCreateDialog, so
 * changes made after the dialog is created have no effect on it.
 */
public class MapItDialog extends DialogFragment {
    private int titleResId;
    private View content;
    private MapItFastMobile activity;
    private AlertDialog.Builder dialogBuilder;
    private View.OnClickListener negativeListener;
    private View.OnClickListener positiveListener;
    private int negativeTextRes;
    private int positiveTextRes;

    /**
     * The defaults are cancel text on the negative button, save text on the positive and neutral
     * buttons, and no listeners. With no listener set, no action button is switched to visible.
     * titleResId is used as the title only while title stays null.
     */
    public static MapItDialog newInstance(MapItFastMobile activity, int titleResId, View content) {
        MapItDialog dialog = new MapItDialog();
        Bundle args = new Bundle();
        dialog.activity = activity;
        dialog.titleResId = titleResId;
        dialog.content = content;
        dialog.dialogBuilder = new AlertDialog.Builder(activity, R.style.map_it_fast_dialog_theme);
        dialog.negativeListener = null;
        dialog.negativeTextRes = R.string.cancel;
        dialog.positiveListener = null;
        dialog.positiveTextRes = R.string.save;
        dialog.neutralListener = null;
        dialog.neutralTextRes = R.string.save;
        dialog.title = null;
        dialog.negativeHidden = false;
        return dialog;
    }

    /**
     * Passes -1 as the resource id. When title is non-null, onCreateDialog uses the string and
     * never reads that id.
     */
    public static MapItDialog newTitledInstance(MapItFastMobile activity,
                                                String title,
                                                View content,
                                                boolean negativeHidden) {
        MapItDialog dialog = MapItDialog.newInstance(activity, -1, content);
        dialog.title = title;
        dialog.negativeHidden = negativeHidden;
        return dialog;
    }

    /**
     * Lets callers adjust the builder before onCreateDialog, which then sets its view and creates
     * the dialog from it.
     */
    public AlertDialog.Builder getBuilder() {
        return dialogBuilder;
    }

    /**
     * The same listener also drives the close button, so a null listener leaves both without a
     * click action and the negative button in its layout visibility.
     */
    public void setNegativeButton(int negativeTextRes, View.OnClickListener listener) {
        this.negativeTextRes = negativeTextRes;
        this.negativeListener = listener;
    }

    /**
     * The positive button is made visible only when this listener is non-null.
     */
    public void setPositiveButton(int positiveTextRes, View.OnClickListener listener) {
        this.positiveTextRes = positiveTextRes;
        this.positiveListener = listener;
    }
    /**
     * Read only in onCreateDialog; the neutral button is shown only when neutralListener is
     * non-null.
     */
    private View.OnClickListener neutralListener;
    private int neutralTextRes;
    private String title;
    /**
     * When true, the negative button still gets its text and listener but is not switched to
     * visible, so it keeps the visibility from the layout.
     */
    private boolean negativeHidden;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog that the system recreates has lost its content and listeners, so it closes.
        if (content == null) {
            // A dialog must still be returned, so the superclass dialog is used because no layout
            // can be built without content.
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        if (activity == null)
            activity = (MapItFastMobile) MapItFastMobile.getAppContext();

        // Inflated with a null parent, so the layout stays detached until it becomes the builder's
        // view.
        View backgroundContent = activity.
                getLayoutInflater().
                inflate(R.layout.dialog_content_background, null);
        TextView dialogTitle = (TextView)backgroundContent.findViewById(R.id.custom_dialog_title);
        // A non-null string title takes precedence over titleResId.
        if (title != null)
            dialogTitle.setText(title);
        else
            dialogTitle.setText(titleResId);
        ((ImageButton)backgroundContent.findViewById(R.id.custom_dialog_close_btn)).
                setOnClickListener(negativeListener);

        ((LinearLayout)backgroundContent.findViewById(R.id.inner_layout_placeholder)).
                addView(content, 0 );

        // The negative button is configured only when it has a listener, and negativeHidden only
        // decides whether it is made visible.
        if (negativeListener != null) {
            Button button = ((Button) backgroundContent.findViewById(R.id.custom_dialog_negative));
            if (!negativeHidden)
                button.setVisibility(View.VISIBLE);
            button.setText(negativeTextRes);
            button.setOnClickListener(negativeListener);
        }
        if (positiveListener != null) {
            Button button = ((Button) backgroundContent.findViewById(R.id.custom_dialog_positive));
            button.setVisibility(View.VISIBLE);
            button.setText(positiveTextRes);
            button.setOnClickListener(positiveListener);
        }
        if (neutralListener != null) {
            Button button = ((Button) backgroundContent.findViewById(R.id.custom_dialog_neutral));
            button.setVisibility(View.VISIBLE);
            button.setText(neutralTextRes);
            button.setOnClickListener(neutralListener);
        }

        // The whole background layout, with the content view inside it, becomes the view of the
        // dialog created next.
        dialogBuilder.setView(backgroundContent);

        return dialogBuilder.create();
    }
}
