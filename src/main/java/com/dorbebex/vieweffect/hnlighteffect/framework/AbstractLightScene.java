/*
 * Base scene that owns one LightScene effect and the light objects created for child views, and
 * listens to each of them. addLight builds a circle or round-rect light from the view's outline,
 * replaces an earlier light for that view, starts it on the effect and registers it so
 * LightTouchDispatcher can route touches to it. During a touch, onStart re-measures every light,
 * refreshes the touched one and starts a main-thread redraw loop; onMoving removes its effect from
 * the scene effect and onEnd adds it back. The scene registers itself on construction, which is
 * how drawLights finds it.
 */
package com.dorbebex.vieweffect.hnlighteffect.framework;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewOutlineProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.lighteffect.LightEffectLog;
import com.dorbebex.vieweffect.hnlighteffect.effect.LightScene;
import ui.shadow.OutlineBounds;
import ui.shadow.ShadowStyle;

abstract class AbstractLightScene extends AbstractLightWidget implements LightSceneHost,
                                                                         LightObjectListener, Handler.Callback
{
    private static final String TAG = AbstractLightScene.class.getSimpleName();

    // 默认进度
    private static final float DEFAULT_PROGRESS = 1.0f;

    /**
     * What the refresh loop posts; removeMessages uses it so only refresh messages are cancelled.
     */
    private static final int MSG_REFRESH = 1;

    /**
     * Delay in milliseconds between redraws while the effect stays enabled.
     */
    private static final int REFRESH_DELAY = 5;

    private final LightScene effect;

    /**
     * Lights created by addLight, each listened to by this scene; invalidate and removeLight
     * detach them and unregister them.
     */
    private final List<LightObject> lights = new ArrayList<>();

    /**
     * Bound to the main looper with this scene as callback, so handleMessage runs on the main
     * thread whatever thread built the scene.
     */
    private final Handler handler;

    public AbstractLightScene(OutlineBounds bounds, LightScene effect)
    {
        super(bounds);
        if (bounds == null || effect == null)
        {
            throw new NullPointerException();
        }
        this.effect = effect;
        this.handler = new Handler(Looper.getMainLooper(), this);
        // Registered under its own view's drawing id; the registry ignores it if that view is
        // null.
        LightSceneRegistry.getInstance().register(this);
        if (LightEffectLog.isLoggable())
        {
            LightEffectLog.logDebug(TAG, "new scene: " + bounds.getDrawingId());
        }
    }

    // 取消未处理的刷新消息并延迟重新发送
    private void scheduleRefresh()
    {
        if (handler == null)
        {
            return;
        }
        // Cancelling first collapses bursts: several onStart calls within 5 ms leave one pending
        // refresh, fired 5 ms after the last of them.
        handler.removeMessages(MSG_REFRESH);
        handler.sendEmptyMessageDelayed(MSG_REFRESH, REFRESH_DELAY);
    }

    @Override
    public void draw(Canvas canvas)
    {
        effect.draw(canvas);
    }

    @Override
    public ShadowStyle getStyle()
    {
        return effect.getStyle();
    }

    @Override
    public void setVisibility(int visibility)
    {
        if (getLightEffect() != null)
        {
            getLightEffect().setVisibility(visibility);
        }
        else
        {
            if (LightEffectLog.isLoggable())
            {
                LightEffectLog.logWarn(TAG, "light effect is null");
            }
        }
    }

    // 特效启用期间持续安排下一次刷新
    @Override
    public boolean handleMessage(Message msg)
    {
        // Once isEnabled turns false nothing more is posted, and the loop stays stopped until the
        // next onStart schedules it again.
        if (effect != null && effect.isEnabled())
        {
            effect.invalidate();
            scheduleRefresh();
        }
        // Every message is reported as handled.
        return true;
    }

    @Override
    public void invalidate()
    {
        if (LightEffectLog.isLoggable())
        {
            LightEffectLog.logDebug(TAG, "clearLightObjects");
        }
        // Each light stops reporting to this scene and leaves the registry; the scene's own
        // registration is kept.
        for (LightObject obj : lights)
        {
            if (obj != null)
            {
                obj.removeListener(this);
            }
            LightSceneRegistry.getInstance().unregister(obj);
        }
        lights.clear();
        if (effect != null)
        {
            // Clears the effect's own lights too, then requests a redraw of the now empty scene.
            effect.clearLights();
            effect.invalidate();
        }
    }

    @Override
    public boolean addLight(View view, ViewOutlineProvider provider, boolean reverse)
    {
        // Full progress, so the light's scale becomes 1.0.
        return addLight(view, provider, reverse, DEFAULT_PROGRESS);
    }

    @Override
    public void onEnd(LightObject object)
    {
        // Any missing piece only logs; the scene effect is left as it is.
        if (object == null || object.getBounds() == null || object.getTiming() == null
                    || object.getEffect() == null || effect == null)
        {
            if (LightEffectLog.isLoggable())
            {
                LightEffectLog.logWarn(TAG,
                            "onEnd no light widget: " + (object == null ? "null" : object.getView()));
            }
            return;
        }
        if (LightEffectLog.isLoggable())
        {
            LightEffectLog.logDebug(TAG, "onEnd: " + object.getId());
        }
        // Puts the light back into the scene effect after onMoving took it out; the light's onUp
        // has already reset it by the time this runs.
        effect.addLight(object.getEffect());
    }

    @Override
    public void onStart(LightObject object, float mouseX, float mouseY)
    {
        if (object == null || object.getBounds() == null || object.getTiming() == null
                    || object.getEffect() == null || effect == null || effect.getStyle() == null)
        {
            if (LightEffectLog.isLoggable())
            {
                LightEffectLog.logWarn(TAG, "onStart no light widget: "
                            + (object == null ? "null" : object.getView()));
            }
            return;
        }
        // Every light's outline rect is recomputed against the effect target's view, so all
        // lights, not only the touched one, match the current layout before the refresh.
        for (LightObject obj : lights)
        {
            if (obj == null)
            {
                continue;
            }
            if (effect != null && effect.getTarget() != null)
            {
                OutlineRectUtils.updateOutlineRect(obj.getBounds(), effect.getTarget().getView());
            }
        }
        // Re-anchors the touched light from the coordinates passed in, which subclasses such as
        // the centered scene may have replaced.
        AbstractLightObject.applyMouseOffset(object, mouseX, mouseY);
        if (LightEffectLog.isLoggable())
        {
            LightEffectLog.logDebug(TAG,
                        "onStart: " + object.getId()
                                    + "; rect="
                                    + object.getBounds().getBounds()
                                    + "; localRect="
                                    + object.getBounds().getClipBounds()
                                    + "; mouseX="
                                    + object.getTiming().startX
                                    + "; mouseY="
                                    + object.getTiming().startY);
        }
        // Refreshes the touched light's effect, then starts or restarts the redraw loop.
        effect.refreshLight(object.getEffect());
        scheduleRefresh();
    }

    @Override
    public void onLayoutChanged()
    {
        if (LightEffectLog.isLoggable())
        {
            LightEffectLog.logInfo(TAG, getId() + " onLayoutChanged");
        }
        if (effect != null)
        {
            effect.invalidate();
        }
    }

    @Override
    public void onMoving(LightObject object, float mouseX, float mouseY)
    {
        if (object == null || object.getBounds() == null || object.getTiming() == null
                    || object.getEffect() == null || effect == null || effect.getStyle() == null
                    || getBounds() == null)
        {
            if (LightEffectLog.isLoggable())
            {
                LightEffectLog.logWarn(TAG, "onMoving no light widget: "
                            + (object == null ? "null" : object.getView()));
            }
            return;
        }
        if (LightEffectLog.isLoggable())
        {
            LightEffectLog.logDebug(TAG, "onMoving: " + object.getId());
        }
        // While the pointer moves, the light's effect is taken out of the scene effect; onEnd adds
        // it back on release.
        effect.removeLight(object.getEffect());
    }

    @Override
    public void removeLight(View view)
    {
        if (view == null || effect == null)
        {
            return;
        }
        if (LightEffectLog.isLoggable())
        {
            LightEffectLog.logDebug(TAG, "removeLightObject: " + OutlineRectUtils.getDrawingId(view));
        }
        // Removes at most one light, the first whose view equals the given view or whose view is
        // gone. The break right after lights.remove keeps the for-each loop from throwing
        // ConcurrentModificationException.
        for (LightObject object : lights)
        {
            if (object == null)
            {
                continue;
            }
            boolean sameView = Objects.equals(object.getView(), view);
            boolean clearInvalid = object.getView() == null;
            if (sameView || clearInvalid)
            {
                object.removeListener(this);
                lights.remove(object);
                LightSceneRegistry.getInstance().unregister(object);
                break;
            }
        }
        // Runs whether or not a light was found.
        effect.attachView(view);
    }

    @Override
    public boolean addLight(View view, ViewOutlineProvider provider, boolean reverse,
                float progress)
    {
        if (view == null || effect == null)
        {
            return false;
        }
        if (LightEffectLog.isLoggable())
        {
            LightEffectLog.logDebug(TAG, "addLightObject: " + OutlineRectUtils.getDrawingId(view));
        }
        LightObject source = createLightObject(view, provider, reverse, progress);
        // The old light is removed and unregistered before the new one registers. unregister works
        // by drawing id, so doing it afterwards would drop the new entry for the same view.
        removeLight(view);
        lights.add(source);
        effect.startLight(source.getEffect());
        LightSceneRegistry.getInstance().register(source);
        // True for any non-null view, even when an unsupported shape produced the null light,
        // which registration then skips because its view is null.
        return true;
    }

    public LightScene getLightEffect()
    {
        return effect;
    }

    protected LightObject createLightObject(View view, ViewOutlineProvider provider,
                boolean reverse, float progress)
    {
        // Without a scene style there is no radius to build with, so the null light is returned.
        if (effect == null || effect.getStyle() == null)
        {
            if (LightEffectLog.isLoggable())
            {
                LightEffectLog.logWarn(TAG, "newLightSource error: no scene light effect");
            }
            return NullLightObject.INSTANCE;
        }
        // The outline is measured relative to this scene's view; its shape picks the light class
        // and the scene style supplies the corner radius.
        OutlineBounds widget = OutlineRectUtils.buildOutlineState(view, provider, getView());
        LightObject source;
        if (widget.isCircle())
        {
            source = new CircleLightObject(widget, effect.getStyle().radius);
        }
        else if (widget.isRoundRect())
        {
            source = new RectLightObject(widget, effect.getStyle().radius);
        }
        else
        {
            if (LightEffectLog.isLoggable())
            {
                LightEffectLog.logWarn(TAG,
                            "addLightObject invalid widget shape: " + widget.getShapeType());
            }
            // Any other shape gets the shared null light, which ignores touches and listeners.
            source = NullLightObject.INSTANCE;
        }
        if (source.getTiming() != null)
        {
            source.getTiming().reverse = reverse;
            // Progress outside 0 to 1 falls back to 1.0: 1.5 and -0.2 both give 1.0, while 0.3
            // stays 0.3. A progress of 0 is kept and leaves the light inert, since its touch
            // handlers need a positive scale.
            source.getTiming().scale = (progress >= 0.0f && progress <= 1.0f ? progress : 1.0f);
        }
        // The scene listens to its own lights; the null light ignores this call.
        source.addListener(this);
        return source;
    }
}
