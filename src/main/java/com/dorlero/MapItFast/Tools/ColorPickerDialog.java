/*
 * Builds a colour picker in code, with no layout resource: a preview strip, a five-column swatch
 * grid, an optional alpha slider and Cancel/OK buttons. The current choice lives in color; swatch
 * taps and slider moves both go through setColor, which also repaints the preview. onCreate reads
 * showAlpha and extendedMode only when it builds the views, so their setters must be called before
 * the dialog is first shown.
 */
package com.dorlero.MapItFast.Tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Colour chooser: a grid of swatches (more of them in extended mode), an optional alpha slider and
 * OK / Cancel. The first swatch is the starting colour. OK hands the chosen colour to the
 * ColorChangeListener.
 */
public class ColorPickerDialog extends Dialog {
    /**
     * Fully opaque colours added after the starting swatch, so with five columns the first row
     * holds the starting colour and the first four of these.
     */
    private static final int[] BASIC_COLORS = {
            Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE,
            Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.GRAY, 0xFFFF8000
    };
    /**
     * Added only in extended mode, giving 21 swatches in all instead of 11.
     */
    private static final int[] EXTENDED_COLORS = {
            0xFF800000, 0xFF008000, 0xFF000080, 0xFF808000, 0xFF800080,
            0xFF008080, 0xFFC0C0C0, 0xFFFFC0CB, 0xFFA52A2A, 0xFF4B0082
    };

    public interface ColorChangeListener {
        void onColorChanged(int color);
    }

    /**
     * Changes on every swatch tap or slider move, so getColor after Cancel returns the last pick
     * rather than the starting colour.
     */
    private int color;
    private boolean showAlpha;
    private boolean extendedMode;
    private ColorChangeListener colorChangeListener;
    private View preview;

    public ColorPickerDialog(Context context, int color) {
        super(context);
        this.color = color;
    }

    public void setShowAlpha(boolean showAlpha) {
        this.showAlpha = showAlpha;
    }

    public void setExtendedMode(boolean extendedMode) {
        this.extendedMode = extendedMode;
    }

    public void setColorChangeListener(ColorChangeListener colorChangeListener) {
        this.colorChangeListener = colorChangeListener;
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        // Swatch and preview size of 40 density-independent pixels turned into pixels; at density
        // 2.0 this is 80 px.
        int size = (int) (40 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        preview = new View(context);
        preview.setBackgroundColor(color);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size));

        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(5);
        // Wrapping the starting colour in a one-element array makes it the first swatch, so it can
        // be picked back after trying others.
        addSwatches(grid, new int[]{color}, size);
        addSwatches(grid, BASIC_COLORS, size);
        if (extendedMode)
            addSwatches(grid, EXTENDED_COLORS, size);
        root.addView(grid);

        if (showAlpha) {
            SeekBar alphaBar = new SeekBar(context);
            alphaBar.setMax(255);
            alphaBar.setProgress(Color.alpha(color));
            alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Replaces only the alpha byte and keeps the red, green and blue of the
                    // current colour; progress 128 on 0xFF336699 gives 0x80336699.
                    setColor((progress << 24) | (color & 0x00FFFFFF));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            root.addView(alphaBar);
        }

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> dismiss());
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        // Only OK reports the colour; Cancel dismisses without calling the listener.
        ok.setOnClickListener(v -> {
            if (colorChangeListener != null)
                colorChangeListener.onColorChanged(color);
            dismiss();
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(buttons);

        setContentView(root);
    }

    private void addSwatches(GridLayout grid, int[] colors, int size) {
        for (final int c : colors) {
            View swatch = new View(getContext());
            swatch.setBackgroundColor(c);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(2, 2, 2, 2);
            // Without the alpha slider a tap forces full opacity by setting the top byte; with it,
            // the swatch's colour is used unchanged, alpha included.
            swatch.setOnClickListener(v -> setColor(showAlpha ? c : (c | 0xFF000000)));
            grid.addView(swatch, params);
        }
    }

    private void setColor(int newColor) {
        color = newColor;
        // preview is created in onCreate, so it is null until the dialog has been built.
        if (preview != null)
            preview.setBackgroundColor(color);
    }
}
