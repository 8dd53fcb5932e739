/*
 * Bit flags for the parts of an effect that can be combined, each a distinct power of two, with
 * tests that each check one bit of a style.
 */
package com.dorbebex.vieweffect.hnvisualeffect;

/**
 * The parts of a visual effect, as bits of {@link EffectParams#getStyle()}: a style may combine
 * the rect shadow, the gradient and the ovals.
 */
public final class EffectTypes {
  public static final int SHADOW = 1;
  public static final int GRADIENT = 1 << 1;
  public static final int OVALS = 1 << 2;

  private EffectTypes() {
  }

  /**
   * Other bits are ignored; for example, style 5 (SHADOW | OVALS) passes hasShadow and hasOvals
   * but not hasGradient.
   */
  public static boolean hasShadow(int style) {
    return (style & SHADOW) != 0;
  }

  public static boolean hasGradient(int style) {
    return (style & GRADIENT) != 0;
  }

  public static boolean hasOvals(int style) {
    return (style & OVALS) != 0;
  }
}
