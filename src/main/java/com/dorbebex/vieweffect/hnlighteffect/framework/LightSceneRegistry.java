/*
 * Process-wide singleton map from drawing id to a scene or light, used by LightTouchDispatcher to
 * find what a view owns. register purges entries whose view is gone and then stores the widget,
 * replacing an earlier one with the same id. getByView and removeByView look up by the view's
 * drawing id, and unregister removes by the widget's own id.
 */
package com.dorbebex.vieweffect.hnlighteffect.framework;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

import app.lighteffect.LightEffectLog;

// 按绘制 id 记录已注册的光效场景与光源
class LightSceneRegistry
{
    private static final String TAG = "j";

    private static final int MAX_SIZE = 31;

    private Map<Long, LightWidget> widgets = new HashMap<>();

    private static LightSceneRegistry INSTANCE = new LightSceneRegistry();

    public static LightSceneRegistry getInstance()
    {
        return INSTANCE;
    }

    private static boolean hasNoView(Map.Entry<Long, LightWidget> entry)
    {
        // Values are never null because register rejects null widgets.
        return entry.getValue().getView() == null;
    }

    private void removeStale()
    {
        widgets.entrySet().removeIf(LightSceneRegistry::hasNoView);
    }

    private void trimIfNeeded()
    {
        if (widgets.size() < MAX_SIZE)
        {
            return;
        }
        removeStale();
    }

    public void register(LightWidget widget)
    {
        if (widget == null || widget.getView() == null)
        {
            if (LightEffectLog.isLoggable())
            {
                LightEffectLog.logWarn(TAG, "null obj or view");
            }
            return;
        }
        removeStale();
        // A widget with the same id replaces the previous one, so each id maps to one widget.
        widgets.put(widget.getId(), widget);
    }

    public LightWidget getByView(View view)
    {
        if (view == null)
        {
            return null;
        }
        return widgets.get(OutlineRectUtils.getDrawingId(view));
    }

    public LightWidget removeByView(View view)
    {
        if (view == null)
        {
            return null;
        }
        return widgets.remove(OutlineRectUtils.getDrawingId(view));
    }

    public void unregister(LightWidget object)
    {
        if (object == null)
        {
            return;
        }
        widgets.remove(object.getId());
    }
}
