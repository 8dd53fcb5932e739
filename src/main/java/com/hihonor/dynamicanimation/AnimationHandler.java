package com.hihonor.dynamicanimation;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Choreographer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This custom, static handler handles the timing pulse that is shared by all active
 * animations. This approach ensures that the setting of animation values will happen on the
 * same thread that animations start on, and that all animations will share the same times for
 * calculating their values, which makes synchronizing animations possible.
 *
 * The handler uses the Choreographer by default for doing periodic callbacks. A custom
 * FrameScheduler can be supplied instead.
 */
class AnimationHandler {

    /**
     * The per-thread AnimationHandler instance.
     */
    public static final ThreadLocal<AnimationHandler> CURRENT = new ThreadLocal<>();

    /**
     * The duration in milliseconds between each frame scheduled by the handler-based scheduler.
     */
    private static final long FRAME_DELAY_MS = 10;

    /**
     * Maps a callback to the uptime in ms after which it may run. Entries exist only for positive
     * delays and are dropped once due.
     */
    private final HashMap<AnimationFrameListener, Long> startTimes = new HashMap<>();

    /**
     * 用于不断接受收到的callback消息
     */
    private final ArrayList<AnimationFrameListener> callbacks = new ArrayList<>();

    /**
     * 建议延迟后，给callbacks发送Msg的实例
     */
    private final FrameTicker frameTicker = new FrameTicker();

    private FrameScheduler scheduler;

    /**
     * 记录上一次的frame的时刻点
     */
    private long lastFrameTime = 0;

    /**
     * 清除Null的Callback
     */
    private boolean needsCleanup = false;

    /**
     * This interface exposes a per-frame callback from a
     * {@link FrameScheduler}. FrameScheduler callbacks provide
     * the frame time in milliseconds.
     */
    interface AnimationFrameListener {
        /**
         * Run animation based on the frame time.
         *
         * @param frameTime The frame time in milliseconds.
         */
        boolean doAnimationFrame(long frameTime);
    }

    /**
     * This class is used by AnimationHandler for controlling and scheduling the current listeners.
     */
    class FrameTicker {
        void tick() {
            // Uptime is read here rather than the Choreographer frame time, so both schedulers
            // report frame times in the same clock.
            lastFrameTime = SystemClock.uptimeMillis();
            dispatchFrame(lastFrameTime);
            // dispatchFrame has already purged removed slots, so the loop stops once every
            // callback is gone.
            if (callbacks.size() > 0) {
                getScheduler().scheduleNextFrame();
            }
        }
    }

    /**
     * This class manages the execution of the current listeners, including the
     * scheduling of the running of those listeners and delaying them when necessary.
     */
    abstract static class FrameScheduler {
        final FrameTicker ticker;

        FrameScheduler(FrameTicker ticker) {
            this.ticker = ticker;
        }

        abstract void scheduleNextFrame();
    }

    /**
     * Implementation that schedules frames using a {@link Handler} and
     * {@link SystemClock#uptimeMillis()}.
     */
    private static class HandlerFrameScheduler extends FrameScheduler {

        private static final long UNSET_TIME = -1;

        private long lastRunTime = UNSET_TIME;

        private final Handler handler;

        private final Runnable tickRunnable = new Runnable() {
            @Override
            public void run() {
                lastRunTime = SystemClock.uptimeMillis();
                ticker.tick();
            }
        };

        HandlerFrameScheduler(FrameTicker ticker) {
            super(ticker);
            // Must be constructed on a thread that has a Looper; ticks then run on that thread.
            handler = new Handler(Looper.myLooper());
        }

        @Override
        void scheduleNextFrame() {
            /*
                The predict time of next frame is the latest predicted frame time + the FRAME_DELAY_MS.
                Then the actual delay time we need is the predict time - current time.
             */
            long delay = Math.max(FRAME_DELAY_MS - (SystemClock.uptimeMillis() - lastRunTime), 0);
            handler.postDelayed(tickRunnable, delay);
        }
    }

    /**
     * Implementation on top of {@link Choreographer} with
     * {@link Choreographer#postFrameCallback(Choreographer.FrameCallback)}, which uses
     * interframe delays (that can be unpredictable) instead of fixed-time delays.
     */
    private static class ChoreographerFrameScheduler extends FrameScheduler {

        private final Choreographer choreographer;
        private final Choreographer.FrameCallback frameCallback;

        ChoreographerFrameScheduler(FrameTicker ticker) {
            super(ticker);
            // Choreographer instances are per thread and need a Looper on the calling thread.
            choreographer = Choreographer.getInstance();
            frameCallback = new Choreographer.FrameCallback() {
                @Override
                public void doFrame(long frameTimeNanos) {
                    ticker.tick();
                }
            };
        }

        @Override
        void scheduleNextFrame() {
            // Frame callbacks fire once, so tick reposts this callback each frame while callbacks
            // remain.
            choreographer.postFrameCallback(frameCallback);
        }
    }

    private void cleanUpCallbacks() {
        if (needsCleanup) {
            // Walking backwards keeps the indices of slots not yet visited valid while removing.
            for (int i = callbacks.size() - 1; i >= 0; i--) {
                if (callbacks.get(i) == null) {
                    callbacks.remove(i);
                }
            }
            needsCleanup = false;
        }
    }

    private void dispatchFrame(long frameTime) {
        // One timestamp is shared by all callbacks, so they are all judged due against the same
        // instant.
        final long delay = SystemClock.uptimeMillis();
        // The size is re-read each pass, so callbacks added during dispatch run in this frame.
        // Removal only nulls a slot, which keeps indices stable.
        for (int i = 0; i < callbacks.size(); i++) {
            final AnimationFrameListener animationFrameListener = callbacks.get(i);
            if (animationFrameListener != null && isCallbackDue(animationFrameListener, delay)) {
                // The return value is ignored; a callback keeps firing until
                // removeAnimationFrameCallback is called.
                animationFrameListener.doAnimationFrame(frameTime);
            }
        }
        cleanUpCallbacks();
    }

    /**
     * A utility method to get the frame time of the current animation.
     * With this frame time,  animation can be in sync with each other.
     */
    public static long getFrameTime() {
        // Returns 0 when this thread has no handler, and before its first tick.
        if (CURRENT.get() == null) {
            return 0;
        }
        return CURRENT.get().lastFrameTime;
    }

    /**
     * Return the per-thread instance of this class. Note that only the thread that the AnimationHandler
     * instance is created on can set the callbacks to receive events.
     * Observers who have set a callback on a non-animation thread will not be notified of animation events.
     *
     * @return The AnimationHandler instance that is associated with the thread.
     */
    public static AnimationHandler getInstance() {
        if (CURRENT.get() == null) {
            CURRENT.set(new AnimationHandler());
        }
        return CURRENT.get();
    }

    /**
     * By default, the Choreographer is used to provide timing for frame callbacks. A custom
     * FrameScheduler can be supplied instead.
     *
     * @param scheduler The scheduler that provides timing for frame callbacks.
     */
    public void setScheduler(FrameScheduler scheduler) {
        // Takes effect on the next scheduling; a frame already posted by the previous scheduler
        // still fires.
        this.scheduler = scheduler;
    }

    private FrameScheduler getScheduler() {
        if (scheduler == null) {
            scheduler = new ChoreographerFrameScheduler(frameTicker);
        }
        return scheduler;
    }

    /**
     * Start callback delay and main thread callbacks judge
     */
    private boolean isCallbackDue(AnimationFrameListener callback, long currentTime) {
        // No entry means no delay was requested.
        if (startTimes.get(callback) == null) {
            return true;
        }
        // Strictly after: a callback added at 1000 with delay 50 first runs on a dispatch later
        // than 1050.
        if (startTimes.get(callback) < currentTime) {
            startTimes.remove(callback);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Register to get a callback on the next frame after the delay.
     */
    public void addAnimationFrameCallback(final AnimationFrameListener callback, long delay) {
        // Only an empty list means no frame is pending; otherwise the running tick loop picks the
        // new callback up.
        if (callbacks.size() == 0) {
            getScheduler().scheduleNextFrame();
        }
        // Duplicates are ignored, but a repeated add still updates the delay below.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }

        // A delay of 0 or less leaves any earlier start time in place.
        if (delay > 0) {
            startTimes.put(callback, (SystemClock.uptimeMillis() + delay));
        }
    }

    /**
     * Remove the callback from the list, so it will no longer be called for frame-related callbacks.
     *
     * @param callback The callback to remove from the list.
     */
    public void removeAnimationFrameCallback(AnimationFrameListener callback) {
        startTimes.remove(callback);
        int id = callbacks.indexOf(callback);
        if (id >= 0) {
            // Avoid callbacks.remove(id) since it will move subsequent elements to fill the empty slot.
            // We decide null the slot now and clean it lately when animation completes
            callbacks.set(id, null);
            needsCleanup = true;
        }
    }
}
