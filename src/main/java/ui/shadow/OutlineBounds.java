package ui.shadow;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewOutlineProvider;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * Holds the outline geometry of a view. The view is held weakly, so it can be collected while this
 * object lives.
 */
public class OutlineBounds {

    /** None. */
    public static final int SHAPE_NONE = 0;

    /** Circle. */
    public static final int SHAPE_CIRCLE = 1;

    /** Round rect. */
    public static final int SHAPE_ROUND_RECT = 2;

    private long drawingId;
    private RectF insets = new RectF();
    private RectF bounds = new RectF();
    /**
     * Four radii, all set to one value by setCornerRadius.
     */
    private float[] cornerRadii = new float[4];

    private WeakReference<View> viewRef;
    private int shapeType = SHAPE_NONE;
    private ViewOutlineProvider outlineProvider;
    private RectF clipBounds = new RectF();

    public OutlineBounds() {
    }

    /**
     * Create an instance of OutlineBounds.
     *
     * @param view           View
     * @param clipBounds     the visible area
     * @param bounds         the view border
     * @param cornerRadius   the corner radius
     * @param outlineProvider the outline provider
     */
    public OutlineBounds(View view, RectF clipBounds, RectF bounds, float cornerRadius,
                         ViewOutlineProvider outlineProvider) {
        setView(view);
        // The view must not be null here; getUniqueDrawingId is called on it directly.
        setDrawingId(view.getUniqueDrawingId());
        setClipBounds(clipBounds);
        setBounds(bounds);
        // Insets start as a copy of the bounds rectangle.
        setInsets(bounds);
        setCornerRadius(cornerRadius);
        // A square with radius at least half its side counts as a circle; e.g. 100x100 with radius
        // 50 is SHAPE_CIRCLE, and with radius 49 it is SHAPE_ROUND_RECT.
        updateShapeType(bounds, cornerRadius);
        this.outlineProvider = outlineProvider;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof OutlineBounds)) {
            return false;
        }

        OutlineBounds otherBounds = (OutlineBounds) other;
        // Equality compares only drawingId; the geometry is ignored.
        if (otherBounds == this) {
            return true;
        }
        // Outlines are equal when they share the same drawing id.
        return (getDrawingId() == otherBounds.getDrawingId());
    }

    /**
     * Get the cornerRadii of outline.
     *
     * @return cornerRadii
     */
    public float[] getCornerRadii() {
        // Returns a copy so callers cannot change the stored radii.
        float[] radii = new float[cornerRadii.length];
        System.arraycopy(cornerRadii, 0, radii, 0, cornerRadii.length);
        return radii;
    }

    /**
     * Get the height of outline bounds.
     *
     * @return the height
     */
    public float getHeight() {
        return bounds.height();
    }

    /**
     * Get the drawingId of outline.
     *
     * @return the drawingId
     */
    public long getDrawingId() {
        return drawingId;
    }

    /**
     * Get the clip bounds.
     *
     * @return the clip bounds
     */
    public RectF getClipBounds() {
        // Returns a copy; changes to it do not reach this object.
        return new RectF(clipBounds);
    }

    public RectF getInsets() {
        return new RectF(insets);
    }

    public ViewOutlineProvider getOutlineProvider() {
        return outlineProvider;
    }

    /**
     * Get the corner of outline.
     *
     * @return the corner
     */
    public float getCornerRadius() {
        // All four radii are equal after setCornerRadius, so the first one stands for all.
        return cornerRadii[0];
    }

    /**
     * Return the 32-bit hash value represent the outline.
     *
     * @return the 32-bit hash value represent the outline
     */
    @Override
    public int hashCode() {
        // The hash comes from drawingId, matching equals, and does not depend on the view.
        return (int) (drawingId ^ (drawingId >>> 32));
    }

    public RectF getBounds() {
        // Unlike the other getters, this returns the live rectangle, so changes by the caller
        // alter this object.
        return bounds;
    }

    public int getShapeType() {
        return shapeType;
    }

    /**
     * Get target view.
     *
     * @return target view
     */
    public View getView() {
        return (viewRef == null) ? null : viewRef.get();
    }

    /**
     * Get the width of outline.
     *
     * @return the width
     */
    public float getWidth() {
        return bounds.width();
    }

    /**
     * Outline is circle?
     *
     * @return {@code true} for circle
     */
    public boolean isCircle() {
        return (getShapeType() == SHAPE_CIRCLE);
    }

    /**
     * Outline is round rectangle?
     *
     * @return {@code true} for round rectangle
     */
    public boolean isRoundRect() {
        return (getShapeType() == SHAPE_ROUND_RECT);
    }

    /**
     * Update shape corner.
     *
     * @param cornerRadius shape corners
     */
    public void setCornerRadius(float cornerRadius) {
        Arrays.fill(cornerRadii, cornerRadius);
    }

    /**
     * Update shape clip bounds.
     *
     * @param clipBounds the clip bounds
     */
    public void setClipBounds(RectF clipBounds) {
        if (clipBounds == null) {
            // Null becomes an empty rectangle; the field itself is never null.
            this.clipBounds.setEmpty();
        } else {
            this.clipBounds.set(clipBounds);
        }
    }

    /**
     * Update shape insets.
     *
     * @param insets shape insets
     */
    public void setInsets(RectF insets) {
        if (insets != null) {
            this.insets.set(insets);
        } else {
            this.insets.setEmpty();
        }
    }

    public void setOutlineProvider(ViewOutlineProvider provider) {
        outlineProvider = provider;
    }

    /**
     * Update shape bounds.
     *
     * @param bounds shape bounds
     */
    public void setBounds(RectF bounds) {
        if (bounds != null) {
            this.bounds.set(bounds);
        } else {
            this.bounds.setEmpty();
        }
    }

    /**
     * The source must not be null. The shape type is computed again from the copied bounds and
     * first radius.
     */
    public void copyFrom(OutlineBounds outlineBounds) {
        setClipBounds(outlineBounds.getClipBounds());
        setBounds(outlineBounds.getBounds());
        setInsets(outlineBounds.getInsets());
        setCornerRadii(outlineBounds.getCornerRadii());
        setDrawingId(outlineBounds.getDrawingId());
        setView(outlineBounds.getView());
        setOutlineProvider(outlineBounds.getOutlineProvider());
        updateShapeType(outlineBounds.getBounds(), outlineBounds.getCornerRadius());
    }

    private void updateShapeType(RectF outlineBounds, float outlineCornerRadius) {
        if (Float.compare(outlineBounds.height(), outlineBounds.width()) == 0
                && Float.compare(outlineCornerRadius, outlineBounds.height() / 2) >= 0) {
            setShapeType(SHAPE_CIRCLE);
        } else {
            setShapeType(SHAPE_ROUND_RECT);
        }
    }

    private void setCornerRadii(float[] cornerRadii) {
        // Arrays shorter than four are ignored. Longer arrays go past the end of the stored array
        // when copied.
        if (cornerRadii != null && cornerRadii.length >= this.cornerRadii.length) {
            System.arraycopy(cornerRadii, 0, this.cornerRadii, 0, cornerRadii.length);
        }
    }

    private void setDrawingId(long drawingId) {
        this.drawingId = drawingId;
    }

    private void setShapeType(int type) {
        shapeType = type;
    }

    private void setView(View view) {
        // A null view clears and drops the old reference, so getView returns null afterwards.
        if (view != null) {
            viewRef = new WeakReference<>(view);
        } else if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }
}
