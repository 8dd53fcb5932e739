/*
 * Light source tied to one view's outline that turns touch callbacks into effect calls and
 * listener notifications. onDown, onMove and onUp read the timing from the EffectHost and do
 * nothing when its scale is not positive. Otherwise they drive the host and then notify every
 * registered LightObjectListener, normally the owning scene. Down and move also write pointer
 * positions into the timing first. The static applyMouseOffset is shared with the scenes, which
 * re-anchor lights with it.
 */
package com.dorbebex.vieweffect.hnlighteffect.framework;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

import app.lighteffect.LightEffectLog;
import com.dorbebex.vieweffect.hnlighteffect.effect.EffectHost;
import ui.shadow.AnimationTiming;
import ui.shadow.OutlineBounds;

abstract class AbstractLightObject extends AbstractLightWidget implements LightObject
{
    private static final String TAG = "c";

    /**
     * A listener added twice is notified twice, and removeListener drops one occurrence per call;
     * null is never stored.
     */
    private List<LightObjectListener> listeners = new ArrayList<>();

    private final EffectHost effect;

    public AbstractLightObject(OutlineBounds bounds, EffectHost effect)
    {
        super(bounds);
        // A null bounds has already thrown in the superclass constructor; this check makes a null
        // effect fail too, so every constructed instance holds a non-null effect.
        if (bounds == null || effect == null)
        {
            throw new NullPointerException();
        }
        this.effect = effect;
    }

    private boolean hasPositiveScale()
    {
        if (getTiming() == null)
        {
            return false;
        }
        // False for zero or negative scale, for example 0 from a progress of 0 in the scene's
        // createLightObject, which makes all three touch handlers return early.
        return !(getTiming().scale <= 0.0f);
    }

    public static void applyMouseOffset(LightObject object, float mouseX, float mouseY)
    {
        if (object == null || object.getTiming() == null)
        {
            return;
        }
        // Start is the pointer in the view's local coordinates; end shifts it by the offset of the
        // bounds rect from the clip rect. With bounds left 120, clip left 20 and mouseX 30, endX
        // is 120 - 20 + 30 = 130.
        object.getTiming().startX = mouseX;
        object.getTiming().startY = mouseY;
        object.getTiming().endX = object.getBounds().getBounds().left
                    - object.getBounds().getClipBounds().left
                    + mouseX;
        object.getTiming().endY = object.getBounds().getBounds().top
                    - object.getBounds().getClipBounds().top
                    + mouseY;
    }

    @Override
    public void draw(Canvas canvas)
    {
        if (effect != null)
        {
            effect.draw(canvas);
        }
        else
        {
            if (LightEffectLog.isLoggable())
            {
                LightEffectLog.logWarn(TAG, "light effect is null");
            }
        }
    }

    @Override
    public AnimationTiming getTiming()
    {
        // Timing is fetched from the effect on every call; this class keeps no copy of it.
        return effect.getParams();
    }

    @Override
    public void onMove(float mouseX, float mouseY)
    {
        if (getTiming() == null || effect == null || getBounds() == null)
        {
            if (LightEffectLog.isLoggable())
            {
                LightEffectLog.logWarn(TAG, "turnOn error: no light effect");
            }
            return;
        }
        if (LightEffectLog.isLoggable())
        {
            LightEffectLog.logDebug(TAG, " move: " + getId()
                        + "; mx="
                        + mouseX
                        + "; my="
                        + mouseY
                        + "; allowMove="
                        + getTiming().reverse);
        }
        // Logging happens before the scale check, so a zero-scale light still logs moves but does
        // nothing else.
        if (!hasPositiveScale())
        {
            return;
        }
        // Only reverse lights follow the pointer: the timing is re-anchored to the new position
        // before the host's onPress is called.
        if (getTiming().reverse)
        {
            applyMouseOffset(this, mouseX, mouseY);
            effect.onPress(mouseX, mouseY);
        }
        // Once scale is positive, listeners get onMoving on every move, reverse or not.
        for (LightObjectListener listener : listeners)
        {
            if (listener == null)
            {
                continue;
            }
            listener.onMoving(this, mouseX, mouseY);
        }
    }

    @Override
    public void onUp()
    {
        if (effect == null)
        {
            if (LightEffectLog.isLoggable())
            {
                LightEffectLog.logWarn(TAG, "turnOff error: no light effect");
            }
            return;
        }
        if (LightEffectLog.isLoggable())
        {
            LightEffectLog.logDebug(TAG, " turnOff: " + getId());
        }
        if (!hasPositiveScale())
        {
            return;
        }
        // The effect is reset before listeners hear onEnd, so the scene adds back a light that has
        // already been reset.
        effect.reset();
        for (LightObjectListener listener : listeners)
        {
            if (listener == null)
            {
                continue;
            }
            listener.onEnd(this);
        }
    }

    @Override
    public void onDown(float mouseX, float mouseY)
    {
        if (getTiming() == null || effect == null || getBounds() == null)
        {
            if (LightEffectLog.isLoggable())
            {
                LightEffectLog.logWarn(TAG, "turnOn error: no light effect");
            }
            return;
        }
        if (LightEffectLog.isLoggable())
        {
            LightEffectLog.logDebug(TAG, " turnOn: " + getId()
                        + "; mouseX="
                        + mouseX
                        + "; mouseY="
                        + mouseY);
        }
        if (!hasPositiveScale())
        {
            return;
        }
        // The timing is anchored before onDrag so the host starts from the touch point; listeners
        // such as the scene may overwrite it afterwards in onStart.
        applyMouseOffset(this, mouseX, mouseY);
        effect.onDrag(mouseX, mouseY);
        for (LightObjectListener listener : listeners)
        {
            if (listener == null)
            {
                continue;
            }
            listener.onStart(this, mouseX, mouseY);
        }
    }

    @Override
    public void addListener(LightObjectListener listener)
    {
        if (listener != null)
        {
            listeners.add(listener);
        }
    }

    @Override
    public EffectHost getEffect()
    {
        return effect;
    }

    @Override
    public void removeListener(LightObjectListener listener)
    {
        if (listener != null)
        {
            listeners.remove(listener);
        }
    }
}
