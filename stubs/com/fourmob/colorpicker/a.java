/*
 * Stand-in (stubs/) for the colour picker library's dialog, which no registry serves: a support
 * DialogFragment that shows the given colours as round swatches in the given number of columns
 * under the title, the current colour marked with a ring; a tap hands that colour to the listener
 * and closes the dialog.
 */
package com.fourmob.colorpicker;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridLayout;

public class a extends DialogFragment {
    private int title;
    private int[] colors;
    private int selectedColor;
    private int columns;
    private int size;
    private com.fourmob.colorpicker.b.a listener;

    /** size is the swatch size in steps of 24dp */
    public void a(int title, int[] colors, int selectedColor, int columns, int size) {
        this.title = title;
        this.colors = colors;
        this.selectedColor = selectedColor;
        this.columns = columns;
        this.size = size;
    }

    public void a(com.fourmob.colorpicker.b.a listener) {
        this.listener = listener;
    }

    public void a(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int side = (int) (24 * size * getResources().getDisplayMetrics().density);
        GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(columns);
        for (final int color : colors) {
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(GradientDrawable.OVAL);
            swatch.setColor(color);
            if (color == selectedColor) swatch.setStroke(side / 8, Color.DKGRAY);
            View view = new View(getContext());
            ViewCompat.setBackground(view, swatch);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    listener.a(color);
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = side;
            params.height = side;
            params.setMargins(side / 4, side / 4, side / 4, side / 4);
            grid.addView(view, params);
        }
        return new AlertDialog.Builder(getContext()).setTitle(title).setView(grid).create();
    }
}
