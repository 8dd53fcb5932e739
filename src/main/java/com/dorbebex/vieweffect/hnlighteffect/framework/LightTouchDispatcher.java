/*
 * Bridges a view's touch and draw callbacks to the widget registered for it. dispatchTouchEvent
 * routes down to onDown, up and cancel to onUp, and move to onMove on a registered light.
 * drawLights draws a registered scene, or a registered light when the resources enable the
 * animation config.
 */
package com.dorbebex.vieweffect.hnlighteffect.framework;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import app.lighteffect.LightEffectLog;
import com.dorbebex.vieweffect.einterfaces.EffectEventListener;
import com.dorbebex.vieweffect.hnlighteffect.effect.LightEffectFactory;

public class LightTouchDispatcher implements EffectEventListener
{
    private static final String TAG = "r";

    @Override
    public boolean dispatchTouchEvent(View target, MotionEvent event)
    {
        if (target == null || event == null)
        {
            if (LightEffectLog.isLoggable())
            {
                LightEffectLog.logError(TAG, "invalid parameter");
            }
            return false;
        }
        LightWidget widget = LightSceneRegistry.getInstance().getByView(target);
        // Scenes and unregistered views return false, leaving the event unconsumed.
        if (!(widget instanceof LightObject))
        {
            return false;
        }
        if (LightEffectLog.isLoggable())
        {
            LightEffectLog.logDebug(TAG, OutlineRectUtils.getDrawingId(target) + " dispatchTouchEvent: "
                        + event.getAction());
        }
        LightObject source = (LightObject) widget;
        // getAction is compared directly, so an action carrying pointer-index bits matches no
        // branch; such actions, like any other, return true without a callback.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            source.onDown(event.getX(), event.getY());
        }
        else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            source.onUp();
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            source.onMove(event.getX(), event.getY());
        }
        return true;
    }

    @Override
    public void drawLights(View target, Canvas canvas)
    {
        if (target == null || canvas == null)
        {
            if (LightEffectLog.isLoggable())
            {
                LightEffectLog.logError(TAG, "invalid parameter");
            }
            return;
        }
        LightWidget widget = LightSceneRegistry.getInstance().getByView(target);
        // Scenes draw without the config check that applies to single lights.
        if (widget instanceof LightSceneHost)
        {
            ((LightSceneHost) widget).draw(canvas);
        }
        else if (LightEffectFactory.isAnimConfigEnabled(target.getResources())
                    && widget instanceof LightObject)
        {
            ((LightObject) widget).draw(canvas);
        }
    }
}
