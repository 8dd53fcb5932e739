/*
 * Paints a layered glow inside the effect's bounds: a blurred, shadow-colored rounded rect, then a
 * linear gradient filling the rounded bounds, then one or two heavily blurred ovals clipped to
 * those bounds. The style checks in EffectTypes decide which layers draw. The constructor reads
 * the params' Resources and scales the small blur down on lower-density screens.
 */
package com.dorbebex.vieweffect.hnvisualeffect;

import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * The glow shadow effect.
 */
public class GlowEffect extends AbstractVisualEffect {
  private static final int HIGH_BLUR_RADIUS = 120;
  private static final int LOW_BLUR_RADIUS = 50;
  private static final float OVERSCALE = 1.2f;
  private static final float HALF_SCALE = 0.5f;
  private static final int MEDIUM_BLUR_RADIUS = 40;
  private static final float HIGH_DENSITY_THRESHOLD = 3.5f;
  private static final int MIN_GRADIENT_COLORS = 1;
  private Paint gradientPaint = new Paint();
  private MaskFilter largeBlur = new BlurMaskFilter(HIGH_BLUR_RADIUS, BlurMaskFilter.Blur.NORMAL);
  private MaskFilter smallBlur = new BlurMaskFilter(LOW_BLUR_RADIUS, BlurMaskFilter.Blur.NORMAL);
  private Paint ovalPaint = new Paint();
  private Paint rectPaint = new Paint();
  private Path clipPath = new Path();

  public GlowEffect(EffectParams params) {
    super(params);
    adjustBlurForDensity(params.getResources());
  }

  /**
   * A density at or above 3.5 keeps the 50px blur; below that the radius becomes density / 4.5 *
   * 50, e.g. 33.3 at density 3.0 and 22.2 at density 2.0. Missing resources or display metrics
   * also keep the default.
   */
  private void adjustBlurForDensity(Resources resources) {
    if (resources == null || resources.getDisplayMetrics() == null) {
      return;
    }

    final float density = resources.getDisplayMetrics().density;
    if (Float.compare(density, HIGH_DENSITY_THRESHOLD) >= 0) {
      return;
    }

    this.smallBlur = new BlurMaskFilter(density / 4.5f * LOW_BLUR_RADIUS,
        BlurMaskFilter.Blur.NORMAL);
  }

  /**
   * For 200x100 bounds at 0,0, the top oval spans 90,-92 to 200,38 and the bottom oval spans 30,32
   * to 140,145; both reach past the bounds, and the clip in drawOvals trims them.
   */
  private RectF computeTopOval(RectF rect) {
    final RectF oval = new RectF();
    oval.left = rect.left + rect.width() * 0.45f;
    oval.top = rect.top - rect.height() * 0.92f;
    oval.right = oval.left + rect.width() * 0.55f;
    oval.bottom = oval.top + rect.height() * 1.3f;
    return oval;
  }

  private RectF computeBottomOval(RectF rect) {
    final RectF oval = new RectF();
    oval.left = rect.left + rect.width() * 0.15f;
    oval.top = rect.top + rect.height() * 0.32f;
    oval.right = oval.left + rect.width() * 0.55f;
    oval.bottom = oval.top + rect.height() * 1.13f;
    return oval;
  }

  private void drawGradientRect(Canvas canvas) {
    // The gradient runs from bottom-left to top-right. LinearGradient needs at least two colors
    // and a positions array that is either null or the same length. The shader is cleared
    // afterward so the shared paint carries no shader.
    final LinearGradient gradientShader =
        new LinearGradient(0, getBounds().height(), getBounds().width(), 0, getColors(),
            getPositions(), Shader.TileMode.CLAMP);
    gradientPaint.setShader(gradientShader);
    canvas.drawRoundRect(getBounds(), getRadius(), getRadius(), gradientPaint);
    gradientPaint.setShader(null);
  }

  private void drawOvals(Canvas canvas) {
    clipPath.rewind();
    clipPath.addRoundRect(getBounds(), getRadius(), getRadius(), Path.Direction.CCW);
    canvas.clipPath(clipPath);

    ovalPaint.setMaskFilter(largeBlur);

    final RectF bottomOval = computeBottomOval(getBounds());
    // At least one oval color is required; a second color adds the top oval.
    ovalPaint.setColor(getOvalColors()[0]);
    canvas.drawOval(bottomOval, ovalPaint);

    // the second oval needs a second color
    if (getOvalColors().length > MIN_GRADIENT_COLORS) {
      final RectF topOval = computeTopOval(getBounds());
      ovalPaint.setColor(getOvalColors()[1]);
      canvas.drawOval(topOval, ovalPaint);
    }

    ovalPaint.setMaskFilter(null);
  }

  private void drawRectGlow(Canvas canvas) {
    // For 200x100 bounds the glow rect is 8,28 to 192,114.
    float leftX = getBounds().width() * 0.04f;
    float topY = getBounds().height() * 0.28f;
    final float rightX = getBounds().width() * 0.92f + leftX;
    final float bottomY = getBounds().height() * 0.86f + topY;
    RectF childRect = new RectF(leftX, topY, rightX, bottomY);
    rectPaint.setColor(getShadowColor());
    rectPaint.setMaskFilter(smallBlur);
    canvas.drawRoundRect(childRect, 20, 20, rectPaint);
    rectPaint.setShader(null);
    rectPaint.setMaskFilter(null);
  }

  @Override
  public void draw(Canvas canvas) {
    Rect clipBounds = canvas.getClipBounds();
    // Shifts the origin to the clip bounds' top-left so the layers, which are drawn from 0,0, land
    // there. The shift sits outside save/restore, so it is undone explicitly at the end.
    if (clipBounds.left != 0 || clipBounds.top != 0) {
      canvas.translate(clipBounds.left, clipBounds.top);
    }

    canvas.save();
    if (EffectTypes.hasShadow(getStyle())) {
      drawRectGlow(canvas);
    }
    if (EffectTypes.hasGradient(getStyle())) {
      drawGradientRect(canvas);
    }
    if (EffectTypes.hasOvals(getStyle())) {
      drawOvals(canvas);
    }
    canvas.restore();

    if (clipBounds.left != 0 || clipBounds.top != 0) {
      canvas.translate(-clipBounds.left, -clipBounds.top);
    }
  }
}
