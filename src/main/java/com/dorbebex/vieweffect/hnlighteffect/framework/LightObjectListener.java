/*
 * Callbacks a light sends its listeners when a touch starts, moves and ends.
 */
package com.dorbebex.vieweffect.hnlighteffect.framework;

interface LightObjectListener
{
    void onEnd(LightObject object);

    void onStart(LightObject object, float mouseX, float mouseY);

    void onMoving(LightObject object, float mouseX, float mouseY);
}
