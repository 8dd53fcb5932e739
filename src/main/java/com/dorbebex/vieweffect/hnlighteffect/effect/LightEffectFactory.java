/*
 * Picks which light effect to build for a view outline. It falls back to a shared no-op when the
 * outline or its view is missing or when the animation type resource turns the feature off.
 * createSource chooses by outline shape and then by level, while createEffect chooses by level
 * alone. Both read the shader flag from isAnimConfigEnabled.
 */
package com.dorbebex.vieweffect.hnlighteffect.effect;

import android.content.res.Resources;
import android.util.Log;
import ui.shadow.OutlineBounds;

public class LightEffectFactory {
    private static final int DEFAULT_LEVEL = 1;
    private static final String TAG = "j";
    /**
     * Process-wide cache of the config flag: -1 means not yet read. Otherwise it holds the
     * resource's integer, or 1 when the resource is absent, and nothing resets it.
     */
    private static int cachedConfig = -1;

    public static boolean isSupported() {
        return true;
    }

    public static EffectHost createSource(OutlineBounds outline, int level) {
        if (outline == null || outline.getView() == null) {
            Log.w(TAG, "createSource error: invalid params");
            return NoopSource.INSTANCE;
        }
        Resources r = outline.getView().getResources();
        if (!isAnimTypeEnabled(r) || !isSupported()) {
            Log.w(TAG, "product or runtime not supoort");
            return NoopSource.INSTANCE;
        }

        boolean useShader = isAnimConfigEnabled(r);
        // Only rounded-rectangle and circle outlines get a real source. Level 1 builds the named
        // effect with the inverted shader flag, and any other level gets a source with an empty
        // shader string.
        if (outline.isRoundRect()) {
            if (level == DEFAULT_LEVEL) {
                return HotspotLightEffect.create(outline, !useShader);
            }
            return new ResourceShaderSource(outline, "");
        } else if (outline.isCircle()) {
            if (level == DEFAULT_LEVEL) {
                return LightShaderEffect.createShader(outline, !useShader);
            }
            return new ContentSourceEffect(outline, "");
        }

        return NoopSource.INSTANCE;
    }

    public static LightScene createEffect(OutlineBounds outline, int level) {
        if (outline == null || outline.getView() == null) {
            Log.w(TAG, "invalid params");
            return NoopEffect.INSTANCE;
        }
        Resources r = outline.getView().getResources();
        if (!isAnimTypeEnabled(r) || !isSupported()) {
            Log.w(TAG, "product or runtime not supoort");
            return NoopEffect.INSTANCE;
        }

        boolean useShader = isAnimConfigEnabled(r);
        // Levels 2, 1 and 3 each map to a different effect class. Any other level logs and returns
        // a new no-op instead of the shared instance.
        if (level == 2) {
            return ScaleLightEffect.create(outline, useShader);
        } else if (level == 1) {
            return ShaderLightEffect2.create(outline, useShader);
        } else if (level == 3) {
            return ShaderLightEffect.create(outline, useShader);
        } else {
            Log.w(TAG, "invalid scene: " + level);
            return new NoopEffect();
        }
    }

    public static boolean isAnimConfigEnabled(Resources r) {
        if (r == null) {
            return false;
        }

        if (cachedConfig >= 0) {
            return cachedConfig > 0;
        }

        // getIdentifier returns 0 when the name is not found in the androidhnext package, and that
        // case is cached as 1, meaning enabled.
        int resId = r.getIdentifier("hn_light_anim_effect_config", "integer", "androidhnext");
        if (resId > 0) {
            cachedConfig = r.getInteger(resId);
        } else {
            cachedConfig = 1;
        }
        return cachedConfig > 0;
    }

    public static boolean isAnimTypeEnabled(Resources r) {
        if (r == null) {
            return false;
        }

        // Unlike the config flag, this lookup is repeated on every call. A missing resource means
        // enabled, and a value of 0 or less disables both factory methods.
        int resId = r.getIdentifier("hn_light_anim_type", "integer", "androidhnext");
        if (resId > 0) {
            return r.getInteger(resId) > 0;
        }
        return true;
    }
}
