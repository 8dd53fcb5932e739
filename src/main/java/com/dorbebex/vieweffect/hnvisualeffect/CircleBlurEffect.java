/*
 * Draws one blurred, filled circle whose color comes from ColorUtils.averageColor over the params'
 * oval colors. The circle is clipped to a circle of the effect's radius centered in its bounds.
 */
package com.dorbebex.vieweffect.hnvisualeffect;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

/**
 * The big light effect.
 */
public class CircleBlurEffect extends AbstractVisualEffect {
  private Paint paint = new Paint();
  private MaskFilter blurFilter = new BlurMaskFilter(BLUR_RADIUS, BlurMaskFilter.Blur.NORMAL);
  private Path clipPath = new Path();

  public CircleBlurEffect(EffectParams shape) {
    super(shape);
    paint.setColor(ColorUtils.averageColor(getOvalColors()));
    paint.setMaskFilter(blurFilter);
  }

  private void drawBlurredCircle(Canvas canvas) {
    float radius = getRadius();
    clipPath.reset();
    clipPath.addCircle(getBounds().centerX(), getBounds().centerY(), radius, Path.Direction.CCW);
    canvas.clipPath(clipPath);
    // The drawn circle is centered on the bounds' bottom edge, not on their center. For 200x100
    // bounds with radius 50, the clip circle sits at 100,50 and the drawn one at 100,100, and only
    // their overlap shows.
    canvas.drawCircle(getBounds().centerX(), getBounds().height(), radius, paint);
  }

  @Override
  public void draw(Canvas canvas) {
    Rect clipBounds = canvas.getClipBounds();
    if (clipBounds.left != 0 || clipBounds.top != 0) {
      canvas.translate(clipBounds.left, clipBounds.top);
    }
    canvas.save();
    drawBlurredCircle(canvas);
    canvas.restore();
    if (clipBounds.left != 0 || clipBounds.top != 0) {
      canvas.translate(-clipBounds.left, -clipBounds.top);
    }
  }
}
