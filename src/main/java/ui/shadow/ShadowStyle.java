/*
 * Holds a mutable shadow configuration with public fields: type and size codes, elevation, corner
 * radii, radius, spread, color, alpha and border color. Only the id is fixed at construction.
 * Color and alpha fields start at the defaults. The numeric fields start at zero, and cornerRadii
 * starts as null until it is assigned.
 */
package ui.shadow;

import android.graphics.Color;

/**
 * Shadow style configuration.
 */
public class ShadowStyle {

    public static final int STYLE_NONE = 0;
    public static final int STYLE_SOFT = 1;
    public static final int STYLE_HARD = 2;

    public static final int SIZE_SMALL = 1;
    public static final int SIZE_MEDIUM = 2;
    public static final int SIZE_LARGE = 3;

    /** Default alpha applied to shadows (35%). */
    public static final float DEFAULT_ALPHA = 0.35F;

    /** Default shadow color. */
    private static final int DEFAULT_SHADOW_COLOR = Color.parseColor("#475459");

    /** Default border color. */
    private static final int DEFAULT_BORDER_COLOR = Color.parseColor("#FFFFFF");

    public int shadowType;

    public int shadowSize;

    public float elevation;

    public float[] cornerRadii;

    public float radius;

    public float spread;

    public int shadowColor = DEFAULT_SHADOW_COLOR;

    public float shadowAlpha = DEFAULT_ALPHA;

    public int borderColor = DEFAULT_BORDER_COLOR;

    /**
     * The only final field, and the only one the constructor sets.
     */
    public final int id;

    public ShadowStyle(int id) {
        this.id = id;
    }
}
