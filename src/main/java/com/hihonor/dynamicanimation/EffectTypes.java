/*
 * Drives a value frame by frame. start() reads the property's current value and registers with the
 * AnimationHandler. Each doAnimationFrame call then passes the elapsed milliseconds to the
 * subclass's stepAnimation, clamps the result to [minValue, maxValue], writes it back through the
 * PropertyAccess and tells the update callbacks. When stepAnimation reports the end, or
 * endAnimation is called, the animation unregisters itself. The value, velocity and range are
 * package-visible fields that subclasses read and write inside stepAnimation.
 */
package com.hihonor.dynamicanimation;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the frame-driven animations: on every frame of {@link AnimationHandler} a subclass moves
 * {@link #value} and {@link #velocity} one step, the value is kept within the min/max range and
 * written to the animated property, and the update callbacks are told.
 *
 * @param <T> the concrete animation
 */
public abstract class EffectTypes<T extends EffectTypes<T>> implements AnimationHandler.AnimationFrameListener {
    /**
     * The threshold is this share of the smallest visible change, so motion below it is invisible.
     */
    private static final float THRESHOLD_MULTIPLIER = 0.75f;

    /**
     * Smallest visible change of a pixel-based property.
     */
    private static final float MIN_VISIBLE_CHANGE_PIXELS = 1f;

    /**
     * Told of every frame.
     */
    public interface UpdateCallback {
        /**
         * @param animation the animation
         * @param value the new value
         * @param velocity the new velocity
         */
        void onAnimationUpdate(EffectTypes animation, float value, float velocity);
    }

    /**
     * Current animated value; it is seeded from the property on start and clamped after every
     * step.
     */
    float value;

    float velocity;

    /**
     * The default range is the whole float range, so clamping changes nothing until a subclass
     * narrows it.
     */
    float minValue = -Float.MAX_VALUE;

    float maxValue = Float.MAX_VALUE;

    private final Object target;

    private final PropertyAccess<Object> property;

    private final List<UpdateCallback> updateCallbacks = new ArrayList<>();

    private float minimumVisibleChange = MIN_VISIBLE_CHANGE_PIXELS;

    private boolean running;

    /**
     * Zero means no frame has been seen yet; doAnimationFrame uses that to take its time base
     * instead of stepping.
     */
    private long lastFrameTime;

    @SuppressWarnings("unchecked")
    <K> EffectTypes(K object, PropertyAccess<K> property) {
        this.target = object;
        // The cast drops the type parameter so target and property can be stored as Object; the
        // constructor's K still ties them together at the call site.
        this.property = (PropertyAccess<Object>) property;
    }

    /**
     * @param callback told of every frame
     */
    public void addUpdateListener(UpdateCallback callback) {
        // Null and already-registered callbacks are ignored, so each callback is told exactly once
        // per frame.
        if (callback != null && !updateCallbacks.contains(callback)) {
            updateCallbacks.add(callback);
        }
    }

    void setMinimumVisibleChange(float minimumVisibleChange) {
        this.minimumVisibleChange = minimumVisibleChange;
    }

    float getValueThreshold() {
        // With the default visible change of 1 pixel, the threshold is 1 × 0.75 = 0.75.
        return minimumVisibleChange * THRESHOLD_MULTIPLIER;
    }

    /**
     * Starts from the property's current value on the next frame.
     */
    public void start() {
        // Calling start again while running keeps the current value and the existing registration.
        if (running) {
            return;
        }
        running = true;
        value = property.getValue(target);
        lastFrameTime = 0;
        AnimationHandler.getInstance().addAnimationFrameCallback(this, 0);
    }

    /**
     * Stops at the current value.
     */
    public void endAnimation() {
        running = false;
        lastFrameTime = 0;
        AnimationHandler.getInstance().removeAnimationFrameCallback(this);
    }

    @Override
    public boolean doAnimationFrame(long frameTime) {
        if (lastFrameTime == 0) {
            // The first frame only sets the time base.
            lastFrameTime = frameTime;
            return false;
        }
        // Frames at 1000 and 1016 give a delta of 16 ms to stepAnimation.
        long delta = frameTime - lastFrameTime;
        lastFrameTime = frameTime;
        boolean finished = stepAnimation(delta);
        value = Math.max(minValue, Math.min(maxValue, value));
        property.setValue(target, value);
        // The loop runs over a copy, so a callback that adds a listener does not disturb it.
        for (UpdateCallback callback : new ArrayList<>(updateCallbacks)) {
            callback.onAnimationUpdate(this, value, velocity);
        }
        // Ending after the callbacks means they see the final clamped value before the animation
        // unregisters.
        if (finished) {
            endAnimation();
        }
        return finished;
    }

    /**
     * Moves the animation by one frame.
     *
     * @param frameTime time since the last frame, in ms
     * @return true when the animation has ended
     */
    abstract boolean stepAnimation(long frameTime);

    abstract float getAcceleration(float normalizedPosition, float velocity);

    abstract boolean isAtEquilibrium(float position, float velocity);
}
