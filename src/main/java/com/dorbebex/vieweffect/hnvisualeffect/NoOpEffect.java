package com.dorbebex.vieweffect.hnvisualeffect;

import android.graphics.Canvas;

/**
 * a no op effect, just save rect/color/radius.
 */
public class NoOpEffect extends AbstractVisualEffect {
  /**
   * Keeps bounds and radius but draws nothing.
   */
  public NoOpEffect(EffectParams params) {
    super(params);
  }

  @Override
  public void draw(Canvas canvas) {
  }
}
