package com.dorbebex.vieweffect.hnfusioneffect;

/**
 * Dot effect driven by a host view. Dots are addressed by the index createDot returns or by their
 * tag, and removal may change the indices of the remaining dots.
 */
public interface PointEffect {
    /**
     * resume frame updates
     */
    void start();

    /**
     * draw the effect
     */
    void draw();

    /**
     * Close the point animation
     */
    void closeMinorBallAnimation();

    /**
     * stop frame updates
     */
    void cancel();

    /**
     * set color and radius of the unselected dots
     */
    void setUnselectedColor(int unselectedColor, float unselectedRadius);

    /**
     * Returns true if a dot at that index was removed.
     */
    boolean removeMinorBall(int index);

    /**
     * Only affects a selected dot; an unknown tag is ignored.
     */
    void setSelectedColorByTag(int color, float radius, String tag);

    void removeAllBall();

    /**
     * set color of the selected dot
     */
    void setSelectedColor(int color, float radius);

    /**
     * Returns the index of the new dot, or -1 when the tag is empty or the capacity for that kind
     * of dot is full.
     */
    int createDot(float x, float y, float radius, float width, String tag);

    /**
     * Resume the point animation
     */
    void recoverMinorBallAnimation();

    /**
     * Returns false if the tag is not known.
     */
    boolean removeMinorBall(String tag);

    /**
     * True means right-to-left layout.
     */
    void setShouldRTL(boolean shouldRtl);

    /**
     * position of the point with the given tag in the View
     */
    boolean updateMinorBallPosition(float x, float y, String tag);

    /**
     * position of the point in the View
     */
    boolean updateMinorBallPosition(float x, float y, int index);
}
