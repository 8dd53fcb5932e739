/*
 * Blends an array of colors into one by averaging alpha, red, green and blue separately.
 */
package com.dorbebex.vieweffect.hnvisualeffect;

import android.graphics.Color;

public class ColorUtils {
  private static final String logTag = "Utils";

  /**
   * The colors array must be non-empty, or the division fails. Each channel is averaged separately
   * with truncation, for example red 255 and 0 average to 127.
   */
  public static int averageColor(int[] colors) {
    // Slots 0 to 3 hold the red, green, blue and alpha sums, and Color.argb takes alpha first,
    // hence the reordering at the return. A channel sum stays within int range for up to 8,421,504
    // colors, since 255 times that is 2,147,483,520.
    int[] average = new int[4];
    for (int color : colors) {
      average[0] += Color.red(color);
      average[1] += Color.green(color);
      average[2] += Color.blue(color);
      average[3] += Color.alpha(color);
    }
    average[0] = average[0] / colors.length;
    average[1] = average[1] / colors.length;
    average[2] = average[2] / colors.length;
    average[3] = average[3] / colors.length;
    return Color.argb(average[3], average[0], average[1], average[2]);
  }
}
