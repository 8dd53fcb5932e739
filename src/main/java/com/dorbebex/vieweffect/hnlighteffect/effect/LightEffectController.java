/*
 * Runs the fade animation for a single light and writes its state into a shader's uniforms.
 * filterWidgets first picks which hosts sit in the light's square of reach and stores them. start
 * and stop begin the fade in and fade out, and advance steps the fade once per frame, passing its
 * value to every stored host and to the light. refreshShader then either writes the full set of
 * uniforms or zeroes them when the session is over. The methods share running, pressed, startTime,
 * the fade animator and the stored host list.
 */
package com.dorbebex.vieweffect.hnlighteffect.effect;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import app.lighteffect.LightEffectLog;

// <b>LightEffectController</b>主要实现了光效的动画控制
class LightEffectController {
    /**
     * isRecentlyStarted compares against this window, so a session counts as finished 1000 ms
     * after start or resetStartTime, however long the fade is.
     */
    private static final long DURATION_MS = 1000; // 动画播放时长
    private static final String TAG = "o";
    private static final int CANVAS_RECT_LENGTH = 4;

    private final EffectHost light;
    private final LightScene scene;
    /**
     * Set true by start and cleared only by reset; stop leaves it true so the fade out can still
     * play.
     */
    private boolean running = false;
    /**
     * Tracks whether the light is held down; it only lets start log a repeated turn-on.
     */
    private boolean pressed = false;
    /**
     * Holds the fade value that advance steps and refreshShader scales by intensity.
     */
    private final FadeAnimator progress = new FadeAnimator();

    /**
     * Refilled by filterWidgets and read by updateWidgets, advance and removeWidget.
     */
    private List<EffectHost> widgets = new ArrayList<>();
    /**
     * Zero until start; with zero, the elapsed time is far above 1000 ms, so isFinished is true.
     */
    private long startTime = 0L;

    // @param scene 光效场景，提供打光容器和光效样式
    // @param light 光效元素

    public LightEffectController(LightScene scene, EffectHost light) {
        this.light = light;
        this.scene = scene;
    }

    /**
     * Adds to dstList each host whose rect overlaps a square centred on the clamped touch point,
     * unless that rect holds the point, the view is not VISIBLE or its alpha is exactly 0. On any
     * missing scene or light data it returns at once, leaving dstList as the caller passed it.
     */
    private void filterLightCircle(List<EffectHost> srcList, List<EffectHost> dstList) {
        if (scene.getTarget() == null || scene.getStyle() == null || light == null
                || light.getLightParams() == null || light.getTarget() == null) {
            if (LightEffectLog.isLoggable()) {
                LightEffectLog.logWarn(TAG, "filterLightCircle error: invalid light scene params");
            }
            return;
        }
        float w = scene.getTarget().getView().getWidth();
        float h = scene.getTarget().getView().getHeight();
        float lightRadius = scene.getStyle().lightRadius;
        float mouseX = light.getLightParams().mouseX;
        float mouseY = light.getLightParams().mouseY;
        // Clamps the touch point into the light's own rect; for left 100, right 200 and mouseX
        // 250, mx is 200.
        float mx = clamp(light.getTarget().getRect().left, light.getTarget().getRect().right, mouseX);
        float my = clamp(light.getTarget().getRect().top, light.getTarget().getRect().bottom, mouseY);
        // Half the side of the square, scaled by the scene's longer side; for a 1000x400 scene and
        // lightRadius 0.6 it is 1000 * 0.6 / 2 = 300, giving a 600-wide square.
        float lightCircle = Math.max(w, h) * lightRadius / 2.0f;
        if (LightEffectLog.isLoggable()) {
            LightEffectLog.logDebug(TAG, "filterLightCircle: w=" + w + "; h=" + h
                    + "; lightRadius=" + lightRadius + "; mouseX=" + mx + "; mouseY=" + my + "; lightCircle=" + lightCircle);
        }
        RectF lightRect = new RectF(mx - lightCircle, my - lightCircle, mx + lightCircle, my + lightCircle);
        for (EffectHost w1 : srcList) {
            if (w1.getTarget() == null) {
                continue;
            }
            if (w1.getTarget().getView() == null) {
                continue;
            }
            // Either test admits the host, so a rect that only partly overlaps the square still
            // counts.
            if (RectF.intersects(lightRect, w1.getTarget().getRect()) || lightRect.contains(w1.getTarget().getRect())) {
                // Since (mx, my) lies inside the light's rect, any host with that same rect is
                // always skipped here.
                if (isPointInRect(mx, my, w1.getTarget().getRect())) {
                    continue;
                }
                if (LightEffectLog.isLoggable()) {
                    LightEffectLog.logDebug(TAG, w1.getTarget().getId() + " filterLightCircle add view: visible=" + w1.getTarget().getView().getVisibility()
                            + "; rect=" + w1.getTarget().getRect());
                }
                // The debug line above is logged before this check, so hidden hosts are logged
                // too; an alpha of 0.01 still passes.
                if (w1.getTarget().getView().getVisibility() != View.VISIBLE || Float.compare(w1.getTarget().getView().getAlpha(), 0.0f) == 0) {
                    continue;
                }
                dstList.add(w1);
            }
        }
    }

    /**
     * Inclusive: started at t, this is still true at t + 1000 and false at t + 1001.
     */
    private boolean isRecentlyStarted() {
        return System.currentTimeMillis() - startTime <= LightEffectController.DURATION_MS;
    }

    private float clamp(float min, float max, float v) {
        return (v < min) ? min : ((v > max) ? max : v);
    }

    /**
     * Edges count as inside.
     */
    private boolean isPointInRect(float x, float y, RectF rect) {
        return (x >= rect.left) && (x <= rect.right) && (y >= rect.top) && (y <= rect.bottom);
    }

    /**
     * A host with a null target always matches, so removeWidget drops such hosts as well; two null
     * ids also match.
     */
    private static boolean isSameWidget(EffectHost w0, EffectHost w1) {
        if (w1.getTarget() == null) return true;
        return Objects.equals(w0.getTarget().getId(), w1.getTarget().getId());
    }

    /**
     * Zeroes the host count, progress and light switch, so old widget and light data are not
     * applied.
     */
    private void resetShaderUniforms(ShaderWrapper shader) {
        if (shader == null) {
            return;
        }
        shader.setIntUniform("iWidgetCnt", 0);
        shader.setFloatUniform("iProgress", 0.0f);
        shader.setIntUniform("iLightSwitch", 0);
    }

    /**
     * Sends the stored list exactly as filterWidgets left it, with the count beside the packed
     * array so the shader knows how many entries are live.
     */
    private void updateWidgets(ShaderWrapper shader) {
        if (shader == null) {
            if (LightEffectLog.isLoggable()) {
                LightEffectLog.logWarn(TAG, "udpateWidgets: shader is null");
            }
            return;
        }
        List<EffectHost> filtered = widgets;
        if (LightEffectLog.isLoggable()) {
            LightEffectLog.logDebug(TAG, "filtered: " + filtered.size());
        }
        float[] buffer = WidgetBufferBuilder.packWidgets(filtered);
        shader.setFloatArrayUniform("iWidgets", buffer);
        shader.setIntUniform("iWidgetCnt", filtered.size());
    }

    // 写入光效元素的区域及其变换矩阵的逆矩阵
    private void updateLightUniforms(ShaderWrapper shader) {
        if (light == null || light.getTarget() == null || light.getTarget().getView() == null ||
                scene == null || scene.getStyle() == null) {
            return;
        }
        float[] buffer = WidgetBufferBuilder.packLight(light.getTarget());
        shader.setFloatArrayUniform("iLight", buffer);
        View target = light.getTarget().getView();
        if (LightEffectLog.isLoggable()) {
            LightEffectLog.logDebug(TAG, "tx=" + target.getTranslationX() + "; ty=" + target.getTranslationY()
                    + "; matrix: " + target.getMatrix()
                    + "; animation Matrix: " + (target.getAnimationMatrix() == null ? null : target.getAnimationMatrix()));
            LightEffectLog.logDebug(TAG, "iLight=" + light.getTarget().getRect() + "; canvasRect=" + Arrays.toString(scene.getStyle().canvasRect));
        }
        // Copies the view's matrix so the concatenation below does not change the view's own
        // matrix.
        Matrix targetMat = new Matrix(target.getMatrix());
        if (target.getAnimationMatrix() != null) {
            // setConcat(a, b) stores a x b, so the animation matrix is applied after the view's
            // matrix.
            targetMat.setConcat(target.getAnimationMatrix(), targetMat);
        }
        Matrix result = new Matrix();
        // invert returns false for a matrix with no inverse, such as one with scale 0; identity is
        // used then.
        Matrix inverse = targetMat.invert(result) ? result : Matrix.IDENTITY_MATRIX;
        // A 3x3 matrix as nine values in row-major order.
        float[] matValues = new float[9];
        inverse.getValues(matValues);
        if (LightEffectLog.isLoggable()) {
            LightEffectLog.logDebug(TAG, "scaleX=" + target.getScaleX() + "; scaleY=" + target.getScaleY()
                    + "; matrix: " + Arrays.toString(matValues));
        }
        shader.setFloatArrayUniform("iMatrix", matValues);
        shader.setIntUniform("iLightSwitch", 1);
    }

    /**
     * Ends the session: a startTime of 0 makes isRecentlyStarted false and running false makes
     * isFinished true.
     */
    public void reset() {
        startTime = 0L;
        running = false;
        pressed = false;
        progress.stop();
    }

    /**
     * Calling this again while pressed restarts the 1000 ms window. Without light params, running
     * becomes true but no fade in starts.
     */
    public void start() {
        if (pressed) {
            LightEffectLog.logDebug(TAG, "repeat turn on");
        }
        pressed = true;
        running = true;
        startTime = System.currentTimeMillis();
        if (light.getLightParams() != null) {
            progress.startFadeIn(light.getLightParams().fadeInDuration);
        }
    }

    /**
     * Only the fade out starts here; the session ends when the fade finishes, the window runs out
     * or reset runs.
     */
    public void stop() {
        pressed = false;
        if (light.getLightParams() != null) {
            progress.startFadeOut(light.getLightParams().fadeOutDuration);
        }
    }

    public EffectHost getLight() {
        return light;
    }

    /**
     * Any one of the three ends the session: started at t = 0, it is finished at t = 1200 even if
     * the fade is still running.
     */
    public boolean isFinished() {
        return (progress.isFinished() || !running || !isRecentlyStarted());
    }

    public boolean isExpired() {
        return progress.isTimedOut();
    }

    /**
     * Reopens the 1000 ms window without restarting the fade, so a long fade can stay active.
     */
    public void resetStartTime() {
        startTime = System.currentTimeMillis();
    }

    /**
     * A null widget or target is ignored, because isSameWidget reads the first host's target id.
     */
    public void removeWidget(EffectHost widget) {
        if (widget == null || widget.getTarget() == null) {
            return;
        }
        widgets.removeIf(w -> isSameWidget(widget, w));
    }

    /**
     * Checks run in order: data present, then not expired, then not finished; each failure zeroes
     * the uniforms and returns. Expired is tested first only to pick the log message, as both
     * paths do the same.
     */
    public void refreshShader(ShaderWrapper shader) {
        if (scene.getTarget() == null || scene.getStyle() == null || light == null || light.getLightParams() == null
                || light.getTarget() == null || shader == null) {
            if (LightEffectLog.isLoggable()) {
                LightEffectLog.logWarn(TAG, "refreshShader error: invalid light scene params");
            }
            resetShaderUniforms(shader);
            return;
        }
        if (isExpired()) {
            if (LightEffectLog.isLoggable()) {
                LightEffectLog.logWarn(TAG, light.getTarget().getId() + " animation session execeed duration");
            }
            resetShaderUniforms(shader);
            return;
        } else if (isFinished()) {
            if (LightEffectLog.isLoggable()) {
                LightEffectLog.logWarn(TAG, light.getTarget().getId() + " animation session is end");
            }
            resetShaderUniforms(shader);
            return;
        }
        if (LightEffectLog.isLoggable()) {
            LightEffectLog.logDebug(TAG, light.getTarget().getId() + " refreshShader rect: " + light.getTarget().getRect()
                    + "; mouseX=" + light.getLightParams().mouseX + "; mouseY=" + light.getLightParams().mouseY + "; progress=" + progress.getProgress()
            );
        }
        shader.setFloat2Uniform("iResolution", scene.getTarget().getView().getWidth(), scene.getTarget().getView().getHeight());
        shader.setFloat2Uniform("iMouse", light.getLightParams().mouseX, light.getLightParams().mouseY);
        // For progress 0.5 and intensity 0.8 the shader gets 0.4.
        shader.setFloatUniform("iProgress", progress.getProgress() * light.getLightParams().intensity);
        shader.setColorUniform("iBackgroundColor", scene.getStyle().backgroundColor);
        shader.setColorUniform("iHotspotColor", scene.getStyle().hotspotColor);
        shader.setColorUniform("iEdgeColor", scene.getStyle().edgeColor);
        shader.setColorUniform("iIrradiateEdgeColor", scene.getStyle().irradiateEdgeColor);
        shader.setFloatUniform("iLightRadius", scene.getStyle().lightRadius);
        shader.setFloatUniform("iHightlightEdgeWidth", scene.getStyle().highlightEdgeWidth);
        shader.setFloatUniform("iNormalEdgeWidth", scene.getStyle().normalEdgeWidth);
        shader.setFloatUniform("iIrradiateEdgeWidth", scene.getStyle().irradiateEdgeWidth);
        // Written only for exactly four values; otherwise the shader keeps whatever it held
        // before.
        if (scene.getStyle().canvasRect != null && scene.getStyle().canvasRect.length == 4) {
            shader.setFloatArrayUniform("iCanvasRect", scene.getStyle().canvasRect);
        }
        // Light uniforms go last, so iLightSwitch is set to 1 only after host and light data are
        // in place.
        updateWidgets(shader);
        updateLightUniforms(shader);
    }

    /**
     * Called per frame. Once the session is expired or finished it resets and sends 0 to every
     * host and the light. Because reset clears running, later calls keep sending 0 until start
     * runs again.
     */
    public void advance() {
        float value = 0.0f;
        if (isExpired() || isFinished()) {
            reset();
        } else {
            progress.update();
            value = progress.getProgress();
        }
        for (EffectHost w2 : widgets) {
            w2.setProgress(value);
            w2.updateAlpha();
        }
        if (light != null) {
            light.setProgress(value);
            light.updateAlpha();
        }
    }

    // 筛选出光圈范围内、可见且不包含光点的控件
    public void filterWidgets(List<EffectHost> widgets) {
        // Cleared first, so if filterLightCircle returns early the list is left empty.
        this.widgets.clear();
        filterLightCircle(widgets, this.widgets);
    }
}
