// Stand-in for the UI kit's column grid (com.hihonor.uikit.hwcolumnsystem.widget.HwColumnSystem),
// which the tree holds under no name: 4/8/12 columns by window width, with margins and gutters.
package com.hihonor.uikit.hwcolumnsystem.widget;

import android.content.Context;
import android.util.DisplayMetrics;

/** Stand-in for the UI kit's column grid: widths that fit the window's column layout. */
public class HwColumnSystem {
    private static final int MARGIN_DP = 24;

    private static final int GUTTER_DP = 16;

    private int columnCount;

    private float columnWidth;

    private float gutter;

    private int columnType;

    public HwColumnSystem(Context context) {
        this(context, 0);
    }

    public HwColumnSystem(Context context, int columnType) {
        this.columnType = columnType;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        update(dm.widthPixels, dm.density);
    }

    public void setColumnType(int columnType) {
        this.columnType = columnType;
    }

    /** Recomputes the grid for a window of the given width in pixels. */
    public void updateConfigation(Context context, int width, int height, float density) {
        int w = width > 0 ? width : context.getResources().getDisplayMetrics().widthPixels;
        update(w, density > 0 ? density : 1f);
    }

    private void update(int widthPx, float density) {
        float widthDp = widthPx / density;
        columnCount = widthDp < 600 ? 4 : (widthDp < 840 ? 8 : 12);
        gutter = GUTTER_DP * density;
        float content = widthPx - 2 * MARGIN_DP * density;
        columnWidth = Math.max(0f, (content - (columnCount - 1) * gutter) / columnCount);
    }

    private int span(int columns) {
        return Math.round(columns * columnWidth + (columns - 1) * gutter);
    }

    public int getTotalColumnCount() {
        return columnCount;
    }

    public int getMinColumnWidth() {
        return span(1);
    }

    public int getMaxColumnWidth() {
        return span(columnCount);
    }

    /** Width for the component type: all columns on a phone, fewer on wider windows. */
    public int getDefultColumnWidth() {
        if (columnCount == 4 || columnType < 0) {
            return span(columnCount);
        }
        return span(columnCount == 8 ? 6 : 8);
    }

    public int getSuggestWidth() {
        return getDefultColumnWidth();
    }
}
