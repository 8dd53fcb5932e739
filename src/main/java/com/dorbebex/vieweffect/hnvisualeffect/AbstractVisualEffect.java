/*
 * Base for canvas effects that read style, colors and shadow color from an EffectParams and keep
 * their own size and corner radius. The constructor seeds radius and size from the outline that
 * the params' Shape fills in, and setSize and setRadius overwrite them later; params and its shape
 * must be non-null.
 */
package com.dorbebex.vieweffect.hnvisualeffect;

import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.shapes.Shape;

/**
 * this abstract class preserve fields as rect/color/radius.
 */
public abstract class AbstractVisualEffect implements VisualEffect {
  protected static final int BLUR_RADIUS = 50;
  protected static final float DEFAULT_SCALE = 2f;

  private EffectParams params;
  /**
   * left and top stay 0 because only right and bottom are ever set, so width equals right and
   * height equals bottom; getBounds hands out this same object.
   */
  private RectF bounds = new RectF();
  private float radius;
  private Outline outline = new Outline();

  public AbstractVisualEffect(EffectParams params) {
    this.params = params;
    final Shape shape = params.getShape();
    shape.getOutline(this.outline);
    this.radius = outline.getRadius();

    final Rect bound = new Rect();
    this.outline.getRect(bound);
    this.bounds.right = bound.width();
    this.bounds.bottom = bound.height();
  }

  @Override
  public void setSize(float width, float height) {
    this.bounds.right = width;
    this.bounds.bottom = height;
  }

  @Override
  public void setRadius(float radius) {
    this.radius = radius;
  }

  public int getStyle() {
    return params.getStyle();
  }

  public int[] getColors() {
    return params.getColors();
  }

  public float[] getPositions() {
    return params.getPositions();
  }

  public int[] getOvalColors() {
    return params.getOvalColors();
  }

  public float getRadius() {
    return radius;
  }

  public RectF getBounds() {
    return bounds;
  }

  public int getShadowColor() {
    return params.getShadowColor();
  }
}
