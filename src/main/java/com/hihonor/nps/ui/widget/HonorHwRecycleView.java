/*
 * Adds nothing to RecyclerView; the two-argument constructor is the one layout inflation calls,
 * and there is no defStyle constructor.
 */
package com.hihonor.nps.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The list of a matrix question's rows.
 */
public class HonorHwRecycleView extends RecyclerView {
    public HonorHwRecycleView(Context context) {
        super(context);
    }

    public HonorHwRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
