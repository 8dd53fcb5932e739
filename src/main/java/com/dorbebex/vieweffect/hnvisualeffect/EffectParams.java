/*
 * Mutable holder for the style, colors, gradient positions, oval colors, resources, shadow color
 * and shape that the visual effects read; its setters store array references as given, without
 * copying.
 */
package com.dorbebex.vieweffect.hnvisualeffect;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.shapes.Shape;

/**
 * Parameters use by Visual effects.
 */
public class EffectParams {
  private int style;
  private int[] colors;
  private float[] positions;
  private int[] ovalColors;
  private Resources resources;
  /**
   * Kept unless setShadowColor replaces it; every other field stays at its Java default (0 or
   * null) until it is set.
   */
  private int shadowColor = Color.parseColor("#33256FFF");
  /**
   * AbstractVisualEffect reads its outline from this shape, so it must be set before an effect is
   * built.
   */
  private Shape shape;

  public int getStyle() {
    return style;
  }

  public int[] getColors() {
    return colors;
  }

  public float[] getPositions() {
    return positions;
  }

  public int[] getOvalColors() {
    return ovalColors;
  }

  public Resources getResources() {
    return resources;
  }

  public int getShadowColor() {
    return shadowColor;
  }

  public Shape getShape() {
    return this.shape;
  }

  public void setStyle(int style) {
    this.style = style;
  }

  public void setColors(int[] colors) {
    this.colors = colors;
  }

  public void setPositions(float[] positions) {
    this.positions = positions;
  }

  public void setOvalColors(int[] ovalColors) {
    this.ovalColors = ovalColors;
  }

  public void setResources(Resources resources) {
    this.resources = resources;
  }

  public void setShadowColor(int shadowColor) {
    this.shadowColor = shadowColor;
  }

  public void setShape(Shape shape) {
    this.shape = shape;
  }
}
