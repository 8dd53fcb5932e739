/*
 * A shader source built either from given shader text or from a raw resource whose text
 * fromRawResource reads and passes unchanged to the base class.
 */
package com.dorbebex.vieweffect.hnlighteffect.effect;

import android.content.Context;
import ui.shadow.OutlineBounds;

class ResourceShaderSource extends BaseShaderEffect {

    public ResourceShaderSource(OutlineBounds outline, String ss) {
        super(outline, ss);
    }

    public static ResourceShaderSource fromRawResource(Context context, int shaderId, OutlineBounds outline) {
        String ss = ResourceUtils.readRawResource(context, shaderId);
        return new ResourceShaderSource(outline, ss);
    }
}
