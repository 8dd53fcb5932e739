/*
 * Fixes the SeekBar's range at 0 to 100 and, only when a touch drag ends, rounds the position to
 * the nearest of maxRate evenly spaced stops and reports it; moves during the drag and setProgress
 * from code report nothing.
 */
package com.hihonor.nps.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A rating bar over 0 to 100 per cent that stops on its rate steps: with n steps, the stops are
 * 0, 100/(n-1), ... 100. The listener hears the per cent where the user left it.
 */
public class NpsRateBar extends SeekBar {
    private static final int FULL = 100;

    private int maxRate = 1;

    private OnProgressChangeListener listener;

    public interface OnProgressChangeListener {
        void onProgressChange(float progress);
    }

    public NpsRateBar(Context context) {
        this(context, null);
    }

    public NpsRateBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(FULL);
        // This is the SeekBar's only change listener; a later setOnSeekBarChangeListener call
        // replaces it, and snapping and reporting stop.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                snapToStep();
            }
        });
    }

    public void setMaxRate(int maxRate) {
        this.maxRate = maxRate;
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Moves to the nearest rate step and tells the listener.
     */
    void snapToStep() {
        // With maxRate 1 or less there are no stops, so the raw progress is reported as is.
        if (maxRate > 1) {
            float step = (float) FULL / (maxRate - 1);
            // E.g. maxRate 4 gives a step of 33.33; progress 70 becomes 70 / 33.33 = 2.1, rounded
            // to 2, times 33.33 = 66.67, rounded to 67.
            setProgress(Math.round(Math.round(super.getProgress() / step) * step));
        }
        if (listener != null) {
            listener.onProgressChange(super.getProgress());
        }
    }
}
