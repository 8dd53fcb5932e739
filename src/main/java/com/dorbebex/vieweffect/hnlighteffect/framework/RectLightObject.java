/*
 * Light object used for round-rect outlines, with an effect source built from the outline and the
 * scene's corner radius.
 */
package com.dorbebex.vieweffect.hnlighteffect.framework;

import com.dorbebex.vieweffect.hnlighteffect.effect.LightEffectFactory;
import ui.shadow.OutlineBounds;

class RectLightObject extends AbstractLightObject
{
    public RectLightObject(OutlineBounds bounds, int cornerRadius)
    {
        super(bounds, LightEffectFactory.createSource(bounds, cornerRadius));
    }
}
