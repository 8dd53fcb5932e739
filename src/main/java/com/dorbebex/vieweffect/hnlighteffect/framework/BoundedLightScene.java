/*
 * Scene built by the factory for type 1, whose effect is created in mode 1 and whose reverse
 * lights follow the pointer only inside their own bounds. onMoving clamps the pointer before the
 * base onMoving removes the light from the effect.
 */
package com.dorbebex.vieweffect.hnlighteffect.framework;

import android.view.View;

import app.lighteffect.LightEffectLog;
import com.dorbebex.vieweffect.hnlighteffect.effect.LightEffectFactory;
import com.dorbebex.vieweffect.hnlighteffect.effect.LightScene;
import ui.shadow.OutlineBounds;

class BoundedLightScene extends AbstractLightScene
{
    private static final String TAG = BoundedLightScene.class.getSimpleName();

    public BoundedLightScene(OutlineBounds bounds, LightScene effect)
    {
        super(bounds, effect);
    }

    /**
     * Clamps to 0..width and 0..height, so with width 200, 250 becomes 200 and -10 becomes 0, then
     * rewrites the timing. The reassigned coordinates are local copies; the caller keeps the raw
     * values, which the base onMoving does not use.
     */
    private void clampToBounds(LightObject object, float mouseX, float mouseY)
    {
        if (object == null || object.getBounds() == null || object.getTiming() == null)
        {
            return;
        }
        // 如果超过边界不能驱动亮光运动
        if (mouseX < 0.0f)
        {
            mouseX = 0.0f;
        }
        if (mouseX > object.getBounds().getWidth())
        {
            mouseX = object.getBounds().getWidth();
        }
        if (mouseY < 0.0f)
        {
            mouseY = 0.0f;
        }
        if (mouseY > object.getBounds().getHeight())
        {
            mouseY = object.getBounds().getHeight();
        }
        AbstractLightObject.applyMouseOffset(object, mouseX, mouseY);
    }

    public static BoundedLightScene forView(View view)
    {
        OutlineBounds widget = OutlineRectUtils.buildOutlineState(view, null, view);
        LightScene effect = LightEffectFactory.createEffect(widget, 1);
        return new BoundedLightScene(widget, effect);
    }

    @Override
    public void onMoving(LightObject object, float mouseX, float mouseY)
    {
        // Runs after the light's own onMove has already anchored the raw position and called
        // onPress, so the clamped values overwrite that timing.
        if (object != null && object.getTiming() != null && object.getTiming().reverse)
        {
            clampToBounds(object, mouseX, mouseY);
        }
        if (LightEffectLog.isLoggable())
        {
            LightEffectLog.logDebug(TAG, " onMoving: " + getId()
                        + "; mx="
                        + mouseX
                        + "; my="
                        + mouseY);
        }
        super.onMoving(object, mouseX, mouseY);
    }
}
