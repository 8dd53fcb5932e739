/*
 * Effect contract: set size and corner radius, then draw onto a Canvas.
 */
package com.dorbebex.vieweffect.hnvisualeffect;

import android.graphics.Canvas;

public interface VisualEffect {
  void setSize(float width, float height);

  void setRadius(float radius);

  void draw(Canvas canvas);
}
