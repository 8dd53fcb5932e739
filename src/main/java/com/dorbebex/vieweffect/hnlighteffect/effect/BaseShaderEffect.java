/*
 * Draws one light source as a shader-filled circle or rounded rectangle over its host bounds, and
 * tracks its touch state. onDrag marks the source as on and lighting and uploads the touch point;
 * reset clears only the on flag. onRelease turns lighting off once the source is off and its
 * progress is 0 or less, then posts a redraw. On each draw the shader receives the geometry, the
 * lighting switch and, when a scene listener is set, colours and positions taken from the scene's
 * style and target.
 */
package com.dorbebex.vieweffect.hnlighteffect.effect;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.lighteffect.LightEffectLog;

import ui.shadow.AnimationTiming;
import ui.shadow.OutlineBounds;

abstract class BaseShaderEffect implements EffectHost {
    private static final String TAG = "d";
    private final Paint paint = new Paint();
    private final AnimationTiming config = new AnimationTiming();
    private final ShaderWrapper shader;

    private LightScene scene;
    private final OutlineBounds host;
    /**
     * View alpha captured when lighting starts; it stays 1 until then.
     */
    private float alpha = 1.0f;
    private float progress = 0f;
    private boolean turnedOn = false;
    private boolean lighting = false;

    protected BaseShaderEffect(OutlineBounds host, String shader) {
        if (shader == null || host == null || host.getView() == null) {
            throw new NullPointerException();
        }
        this.shader = new ShaderWrapper(shader);
        this.host = host;
    }

    /**
     * Resolution and corner radii are read from the host on every draw, so the current host size
     * is used each frame.
     */
    private void uploadGeometry() {
        OutlineBounds host = this.host;
        if (host != null) {
            shader.setFloat2Uniform("iResolution", host.getWidth(), host.getHeight());
            shader.setFloatArrayUniform("iCornerRadius", host.getCornerRadii());
        }
    }

    private void uploadSceneUniforms() {
        // Skips all scene uniforms, with a warning, when the scene, its style, its target or this
        // widget is missing; the geometry and switch uniforms are still set.
        if (scene == null || scene.getStyle() == null || scene.getTarget() == null || getWidget() == null) {
            if (LightEffectLog.isLoggable()) {
                LightEffectLog.logWarn(TAG, "parent scene invalid");
            }
            return;
        }

        // Style fields map onto uniforms exactly as named here. The hotspot comes from this
        // source's endX and endY timing params, and the rect offset comes from the left and top of
        // its widget bounds.
        shader.setColorUniform("iHotspotColor", scene.getStyle().borderColor);
        shader.setColorUniform("iEdgeColor", scene.getStyle().shadowType);
        shader.setColorUniform("iIrradiateEdgeColor", scene.getStyle().shadowSize);
        shader.setFloat2Uniform("iHotspotMouse", getParams().endX, getParams().endY);
        shader.setFloat2Uniform("iGlobalResolution", scene.getTarget().getWidth(), scene.getTarget().getHeight());
        shader.setFloatUniform("iGlobalLightRadius", scene.getStyle().shadowAlpha);
        shader.setFloat2Uniform("iGlobalRect", getWidget().getBounds().left, getWidget().getBounds().top);
    }

    @Override
    public void draw(Canvas canvas) {
        if (shader != null && shader.getShader() != null && host != null) {
            if (LightEffectLog.isLoggable()) {
                LightEffectLog.logDebug(TAG, host.getDrawingId() + " source draw: " + getProgress()
                    + "; turnOn=" + turnedOn + "; lighting=" + lighting);
            }
            paint.setShader(shader.getShader());
            uploadGeometry();
            shader.setIntUniform("iLightSwitch", lighting ? 1 : 0);
            if (scene != null) {
                uploadSceneUniforms();
            }
            // Only circle and rounded-rectangle hosts are painted; any other shape draws nothing.
            // For a circle, the centre uses half the bounds width on both axes, e.g. a width of
            // 120 gives (60, 60), and the first corner radius is the radius.
            if (host.isCircle()) {
                float halfVal = host.getBounds().width() / 2.f;
                canvas.drawCircle(halfVal, halfVal, host.getCornerRadii()[0], paint);
            } else if (host.isRoundRect()) {
                canvas.drawRoundRect(0, 0, host.getWidth(), host.getHeight(),
                    host.getCornerRadii()[0], host.getCornerRadii()[0], paint);
            }
        }
    }

    @Override
    public AnimationTiming getParams() {
        return config;
    }

    @Override
    public OutlineBounds getWidget() {
        return host;
    }

    @Override
    public void onPress(float x, float y) {
        shader.setFloat2Uniform("iMouse", x, y);
    }

    @Override
    public void onRelease() {
        // Lighting ends only after reset and once progress is 0 or less. For example, after reset,
        // a release at progress 0.3 keeps lighting on until a later release at progress 0.
        if (!turnedOn && progress <= 0) {
            lighting = false;
        }
        if (LightEffectLog.isLoggable() && host != null && host.getView() != null) {
            LightEffectLog.logDebug(TAG, getWidget().getDrawingId() +" updateAnimation: " + getProgress() + "; lighting=" + isLighting() + ", alpha=" + host.getView().getAlpha());
        }
        if (shader != null && shader.getShader() != null && host != null && host.getView() != null) {
            host.getView().postInvalidate();
        }
    }

    @Override
    public void reset() {
        turnedOn = false;
    }

    @Override
    public void onDrag(float x, float y) {
        // Alpha is captured only at the start of a lighting phase, so later drags keep the first
        // value.
        if (!lighting && host.getView() != null) {
            alpha = host.getView().getAlpha();
        }
        turnedOn = true;
        lighting = true;
        onPress(x, y);
    }

    @Override
    public void setListener(LightScene scene) {
        this.scene = scene;
    }

    @Override
    public void setProgress(float progress) {
        this.progress = progress;
        // The value is stored and uploaded together, so the next draw uses it.
        shader.setFloatUniform("iProgress", progress);
    }

    protected float getProgress() {
        return progress;
    }

    protected float getAlpha2() {
        return alpha;
    }

    protected boolean isLighting() {
        return lighting;
    }
}
