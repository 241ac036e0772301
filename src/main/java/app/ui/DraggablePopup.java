/*
 * Wraps a content view in an inflated dialog frame and shows it as a wrap-content popup window.
 * create inflates the frame and hands it to the constructor. The constructor inserts the content,
 * sets the title, wires the close button to dismiss, and attaches dragListener to the top bar.
 * showDialog then places the popup at the top-left of the activity's root view, and touches on the
 * top bar move it.
 */
package app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.R;

/**
 * Popup window that puts a content view inside the dorlero_dialog frame, which has a title, a
 * close button and a top bar that drags the popup.
 */
public class DraggablePopup extends PopupWindow  {

    private MapItFastMobile activity;

    public DraggablePopup(MapItFastMobile activity, View layout, View contentLayout, String title) {
        super(layout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        this.activity = activity;

        RelativeLayout topBar = (RelativeLayout) layout.findViewById(R.id.dorlero_dialog_top_bar);
        // dragListener is an instance field initializer, so it is already assigned when the
        // constructor body reaches this line.
        topBar.setOnTouchListener(dragListener);

        RelativeLayout rl_content = (RelativeLayout) layout.findViewById(R.id.dorlero_dialog_content);
        rl_content.addView(contentLayout);

        TextView tv_title = (TextView) layout.findViewById(R.id.dorlero_dialog_title);
        tv_title.setText(title);

        ImageButton closeButton = (ImageButton) layout.findViewById(R.id.dorlero_dialog_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public static DraggablePopup create(MapItFastMobile activity, View contentLayout, String title) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // The frame is inflated with no parent, so its root layout params are not applied; the
        // popup size comes from the WRAP_CONTENT arguments passed to super.
        View frame = inflater.inflate(R.layout.dorlero_dialog, null);
        return new DraggablePopup(activity, frame, contentLayout, title);
    }

    public void showDialog() {
        showAtLocation(activity.mapHolder.rootView, Gravity.NO_GRAVITY, 0, 0);
    }

    // Moves the popup along with the finger while the top bar is dragged
    public View.OnTouchListener dragListener = new View.OnTouchListener() {

        int initX;
        int initY;
        int movedX;
        int movedY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // Stores where the finger landed inside the top bar, so the popup's corner keeps
                // the same distance from the finger while dragging.
                case MotionEvent.ACTION_DOWN:
                    initX = (int) event.getX();
                    initY = (int) event.getY();

                    break;
                case MotionEvent.ACTION_MOVE:
                    // The raw screen position minus the grab offset gives the new popup origin.
                    // For example, grabbing at x 40 and moving to raw x 300 puts the popup at x
                    // 260. Width and height of -1 keep the current size.
                    movedX = (int) event.getRawX() - initX;
                    movedY = (int) event.getRawY() - initY;
                    update(movedX, movedY, -1, -1, true);
                    break;
            }
            // Consumes every event so that the whole gesture stays with the top bar.
            return true;
        }
    };

}
