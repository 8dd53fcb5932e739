/*
 * Common view of scenes and lights: outline bounds, wrapped view and drawing id.
 */
package com.dorbebex.vieweffect.hnlighteffect.framework;

import android.view.View;

import ui.shadow.OutlineBounds;

interface LightWidget
{
    OutlineBounds getBounds();

    View getView();

    long getId();
}
