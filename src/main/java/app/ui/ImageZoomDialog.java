/*
 * Shows a bitmap full screen in a zoomable PhotoView inside a dialog, with a close button that a
 * tap on the photo hides or shows. newInstance builds the fragment and keeps the image in a field.
 * onCreateView then styles the window, binds the image and wires the tap and close handlers.
 */
package app.ui;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.github.chrisbanes.photoview.OnPhotoTapListener;

import com.dorlero.MapItFast.R;
import com.github.chrisbanes.photoview.PhotoView;

public class ImageZoomDialog extends DialogFragment {
    /**
     * The only source of the displayed image; it stays null for any instance not made by
     * newInstance.
     */
    private BitmapDrawable image;

    /**
     * The image is held only in a field and is not put in the fragment's arguments, so a recreated
     * dialog closes.
     */
    public static ImageZoomDialog newInstance(BitmapDrawable image){

        ImageZoomDialog imageZoomDialog = new ImageZoomDialog();
        // setStyle runs before the dialog exists, so the custom theme applies when DialogFragment
        // creates it.
        imageZoomDialog.setStyle(STYLE_NORMAL, R.style.Theme_CustomDialog);

        imageZoomDialog.image = image;

        return imageZoomDialog;
    }


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.image_zoom_dialog, container);

        final Dialog dialog = getDialog();
        dialog.getWindow().setBackgroundDrawableResource(R.color.kylers_background_color);
        // requestFeature must come before the window gets its content, which DialogFragment sets
        // from the view this method returns, so it is allowed here.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getDecorView().setBackground(getResources().getDrawable(R.drawable.custom_layout_corners));

        PhotoView photoView = (PhotoView)view.findViewById(R.id.photo_view);
        photoView.setImageDrawable(image);
        // A dialog that the system recreates has lost its image, so it closes.
        if (image == null)
            dismissAllowingStateLoss();
        // Copies the window's current attributes first so that only width and height change when
        // they are widened to fill the screen.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);

        final ImageButton closeButton = (ImageButton)view.findViewById(R.id.close_photo_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses through the Dialog captured above rather than the fragment.
                dialog.dismiss();
            }
        });
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                // A tap on a hidden button fades it in and shows it, and a tap on a visible one
                // hides it and fades it out; an INVISIBLE button matches neither branch and stays
                // as it is.
                if(closeButton.getVisibility() == View.GONE) {
                    Animation fade = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
                    closeButton.startAnimation(fade);
                    closeButton.setVisibility(View.VISIBLE);
                }else if(closeButton.getVisibility() == View.VISIBLE){
                    closeButton.setVisibility(View.GONE);
                    Animation fade = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
                    closeButton.startAnimation(fade);
                }
            }
        });


        return view;
    }
}
