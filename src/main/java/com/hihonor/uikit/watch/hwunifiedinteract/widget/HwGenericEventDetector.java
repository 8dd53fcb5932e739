/*
 * Watch detector that sends rotary-encoder events through an HwRotaryEventTracker, whose begin,
 * middle and end callbacks feed one of two extended listeners. A progress listener receives signed
 * crown deltas summed into pendingProgress and converted to whole steps. A scroll listener
 * receives each raw delta. A listener must be set through one of the setters for the tracker
 * callback to be registered. getVelocity scales the tracker's velocity by the vertical scroll
 * factor.
 */
package com.hihonor.uikit.watch.hwunifiedinteract.widget;

import android.content.Context;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * 手表HwGenericEventDetector类，用于手表统一交互中的滚轮事件处理。
 * <p>主要提供统一交互事件，包括{@link OnChangeProgressListener}和{@link OnScrollListener}。
 */
public class HwGenericEventDetector
        extends com.hihonor.uikit.hwunifiedinteract.widget.HwGenericEventDetector {
    private final HwRotaryEventTracker rotaryTracker;
    /**
     * Signed sum of crown deltas not yet turned into whole steps; it keeps the remainder between
     * events.
     */
    private float pendingProgress = 0.0f;
    /**
     * Sign of the previous delta, used to detect a change of rotation direction.
     */
    private float lastDelta = 0.0f;
    private OnChangeProgressListener2 progressListener = null;
    private OnScrollListener2 scrollListener = null;

    // scroll begin, update and end listener dispatcher
    private HwRotaryEventTracker.OnRotaryListener rotaryListener =
            new HwRotaryEventTracker.OnRotaryListener() {
        @Override
        public boolean onMiddleScroll(@NonNull MotionEvent ev) {
            // The scroll axis value is negated and scaled by the vertical scroll factor before
            // reaching either listener.
            float delta = -ev.getAxisValue(MotionEvent.AXIS_SCROLL) * getVerticalScrollFactor();
            if (progressListener != null) {
                // Deltas of the same sign, or zero, are added. On reversal the leftover is
                // dropped: pendingProgress 0.6 followed by delta -0.4 becomes -0.4.
                if (lastDelta * delta >= 0) {
                    pendingProgress += delta;
                } else {
                    pendingProgress = delta;
                }
                lastDelta = delta;
                return dispatchProgressChange(ev);
            } else if (scrollListener != null) {
                return scrollListener.onScrollBy(0, delta, ev);
            }
            return false;
        }

        @Override
        public boolean onEndScroll(@NonNull MotionEvent ev) {
            float delta = -ev.getAxisValue(MotionEvent.AXIS_SCROLL) * getVerticalScrollFactor();
            if (progressListener != null) {
                pendingProgress += delta;
                lastDelta = delta;
                // onEnd fires before the final step count is dispatched.
                progressListener.onEnd(getVelocity());
                return dispatchProgressChange(ev);
            } else if (scrollListener != null) {
                return scrollListener.onEnd(getVelocity());
            }
            return false;
        }

        @Override
        public boolean onBeginScroll(@NonNull MotionEvent ev) {
            float delta = -ev.getAxisValue(MotionEvent.AXIS_SCROLL) * getVerticalScrollFactor();
            if (progressListener != null) {
                // A new gesture discards any leftover and starts summing from this delta.
                pendingProgress = delta;
                lastDelta = delta;
                progressListener.onBegin();
                return dispatchProgressChange(ev);
            } else if (scrollListener != null) {
                scrollListener.onBegin();
                return scrollListener.onScrollBy(0, delta, ev);
            }
            return false;
        }
    };

    public HwGenericEventDetector(@NonNull Context context) {
        super(context);
        rotaryTracker = new HwRotaryEventTracker(context);
    }

    @Override
    public float getVelocity() {
        if (rotaryTracker != null) {
            rotaryTracker.computeCurrentVelocity();
            // The tracker's velocity is computed, then scaled the same way as the deltas.
            return rotaryTracker.getVelocity() * getVerticalScrollFactor();
        }
        return 0.0f;
    }

    @Override
    public boolean onGenericMotionEvent(@NonNull MotionEvent ev) {
        // rotary event
        if (ev.isFromSource(InputDevice.SOURCE_ROTARY_ENCODER)
                && rotaryTracker != null && rotaryTracker.onGenericMotionEvent(ev)) {
            return true;
        }
        return super.onGenericMotionEvent(ev);
    }

    @Override
    public void setOnChangeProgressListener(@NonNull View object,
            OnChangeProgressListener l) {
        if (l instanceof OnChangeProgressListener2) {
            rotaryTracker.setOnRotaryListener(object, rotaryListener);
            progressListener = (OnChangeProgressListener2) l;
        } else {
            // The rotary callback stays registered; with this field null, it falls through to the
            // scroll listener or returns false.
            progressListener = null;
        }
        super.setOnChangeProgressListener(object, l);
    }

    @Override
    public void setOnScrollListener(@NonNull View object, OnScrollListener l) {
        if (l instanceof OnScrollListener2) {
            rotaryTracker.setOnRotaryListener(object, rotaryListener);
            scrollListener = (OnScrollListener2) l;
        } else {
            scrollListener = null;
        }
        super.setOnScrollListener(object, l);
    }

    private boolean dispatchProgressChange(@NonNull MotionEvent ev) {
        if (progressListener == null) {
            return false;
        }
        boolean isUp = pendingProgress > 0;
        // Falls back to the vertical scroll factor when the step value is zero, and gives up when
        // both are zero.
        float progress = getStepValue();
        float delta = isUp ? progress : -progress;

        // if the step value is zero, use vertical factor as default.
        if (Float.compare(delta, 0.0f) == 0) {
            delta = getVerticalScrollFactor();
            if (Float.compare(delta, 0.0f) == 0) {
                return false;
            }
        }

        float pending = isUp ? pendingProgress : -pendingProgress;
        // Example: step 1.0 and pendingProgress -2.7. Then delta is -1, the remainder is -0.7,
        // count is round(-2.0 / -1) = 2, the listener receives -2, and -0.7 carries over.
        if (Float.compare(pending, progress) >= 0) {
            float remainder = pendingProgress % delta;
            int count = Math.round((pendingProgress - remainder) / delta);
            pendingProgress = remainder;
            return progressListener.onChangeProgress(0, isUp ? count : -count, ev);
        }
        return false;
    }
}
