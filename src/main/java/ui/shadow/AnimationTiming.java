package ui.shadow;

/**
 * Animation timing settings.
 */
public class AnimationTiming {

    /** Default short duration. */
    public static final int DEFAULT_SHORT_DURATION = 100;

    /** Default long duration. */
    public static final int DEFAULT_LONG_DURATION = 400;

    /** Start x. */
    public float startX;

    /** Start y. */
    public float startY;

    /** End x. */
    public float endX;

    /** End y. */
    public float endY;

    /** Short animation duration. */
    public int shortDuration = DEFAULT_SHORT_DURATION;

    /** Long animation duration. */
    public int longDuration = DEFAULT_LONG_DURATION;

    /** Whether to reverse the animation. */
    public boolean reverse = false;

    /** View scale to apply during animation. */
    public float scale = 1F;
}
