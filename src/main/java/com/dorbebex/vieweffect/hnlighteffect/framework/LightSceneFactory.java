/*
 * Picks the scene class for a view by type. It returns a no-op scene when the view is null, when
 * the view's resources disable the animation type, or when the runtime is unsupported.
 */
package com.dorbebex.vieweffect.hnlighteffect.framework;

import android.view.View;

import app.lighteffect.LightEffectLog;
import com.dorbebex.vieweffect.hnlighteffect.effect.LightEffectFactory;

public class LightSceneFactory
{
    private static final String TAG = "k";

    // type: 1 边界内跟随, 2 静态, 3 居中
    public static LightSceneHost createScene(View targetView, int type)
    {
        // A null view gets the shared null scene, whose addLight always returns false.
        if (targetView == null)
        {
            if (LightEffectLog.isLoggable())
            {
                LightEffectLog.logWarn(TAG, "view is null.");
            }
            return NullLightScene.INSTANCE;
        }
        // Both the resource setting and runtime support must hold before any scene is built.
        if (!LightEffectFactory.isAnimTypeEnabled(targetView.getResources())
                    || !LightEffectFactory.isSupported())
        {
            if (LightEffectLog.isLoggable())
            {
                LightEffectLog.logWarn(TAG, "product or runtime not supoort");
            }
            return NullLightScene.INSTANCE;
        }
        AbstractLightScene result = null;
        if (type == 2)
        {
            result = StaticLightScene.forView(targetView);
        }
        else if (type == 1)
        {
            result = BoundedLightScene.forView(targetView);
        }
        else if (type == 3)
        {
            result = CenteredLightScene.forView(targetView);
        }
        else
        {
            if (LightEffectLog.isLoggable())
            {
                LightEffectLog.logWarn(TAG, "invalid light scene: " + type);
            }
            // Unknown types get a new NullLightScene rather than the shared instance; it behaves
            // the same way.
            return new NullLightScene();
        }
        return result;
    }
}
