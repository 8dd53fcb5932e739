/*
 * Tracks a fade progress between 0 and 1 by wall-clock time. startFadeIn and startFadeOut only
 * record a start time, a duration and a starting point. Each update() call then recomputes
 * progress from the milliseconds elapsed, so callers must call update() before reading
 * getProgress(). An animator idle for three minutes is reset to finished with progress 0.
 */
package com.dorbebex.vieweffect.hnlighteffect.effect;

class FadeAnimator {
    private static final String TAG = "i";
    private long startTime = 0L;
    private long inDuration = 100L;
    private long outDuration = 400L;
    private float startProgress = 0f;
    private float progress = 0f;
    private boolean reversing = false;
    private boolean running = false;

    private void reset() {
        running = false;
        startTime = 0L;
        progress = 0f;
        startProgress = 0f;
        reversing = false;
        inDuration = outDuration = 0L;
    }

    public void stop() {
        running = false;
    }

    public void startFadeIn(int timeMs) {
        running = true;
        startTime = System.currentTimeMillis();
        progress = 0f;
        startProgress = 0f;
        reversing = false;
        inDuration = timeMs;
    }

    public void startFadeOut(int timeMs) {
        reversing = true;
        startTime = System.currentTimeMillis();
        // Capturing the current progress lets the fade-out continue from a partial fade-in instead
        // of jumping to 1.
        startProgress = progress;
        outDuration = timeMs;
    }

    public float getProgress() {
        return progress;
    }

    public boolean isFinished() {
        return (reversing && progress <= 0f) || !running;
    }

    private static final long TIMEOUT_MS = 3 * 60 * 1000L;
    public boolean isTimedOut() {
        return System.currentTimeMillis() - startTime > TIMEOUT_MS;
    }

    public void update() {
        if (isFinished()) {
            return;
        }

        // An animation that has been running too long is dropped entirely.
        if (isTimedOut()) {
            reset();
            return;
        }

        final long now = System.currentTimeMillis();
        if (!reversing) {
            float left = 1f - startProgress;
            if (inDuration <= 0 || left <= 0f) {
                progress = 1f;
                return;
            }

            long pass = now - startTime;
            // The division is done in float. Because startFadeIn sets startProgress to 0, left is
            // 1, so with inDuration 100 and pass 50 progress is 0.5, capped at 1 after 100 ms.
            float f = Math.min(pass / (inDuration * left), 1f);
            progress = startProgress + (left * f);
        } else {
            if (outDuration <= 0 || startProgress <= 0f) {
                progress = 0f;
                return;
            }

            long pass = now - startTime;
            // Fade-out time scales with its starting point: from 0.6 with outDuration 400 it lasts
            // 240 ms, so after 120 ms f is 0.5 and progress is 0.3.
            float f = Math.min(pass / (outDuration * startProgress), 1f);
            progress = startProgress * (1f - f);
        }
    }
}
