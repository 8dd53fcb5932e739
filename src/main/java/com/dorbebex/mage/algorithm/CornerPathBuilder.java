/*
 * Builds closed Android Path outlines for a rectangle with smoothed corners. Each corner is a
 * cubic curve, a circular arc and a second cubic, and straight edges join the corners.
 * computeCorners asks RoundedCornerFormula for eight numbers per radius, smoothness and rect size,
 * and can cache them. getCornersWithFactor turns those numbers into absolute points for all four
 * corners. buildPath and buildPathPerCorner then feed the points to a Path clockwise, starting on
 * the top edge. The ratio and cache settings are state shared by every later call, so set them
 * before building paths.
 */
package com.dorbebex.mage.algorithm;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.HashMap;

public class CornerPathBuilder {
    /**
     * Off by default; while false, computeCorners neither reads nor fills the cache and builds a
     * fresh array on every call.
     */
    private boolean cacheEnabled;
    private boolean useGoldenRatio = true;
    /**
     * Zero means unset: computeCorners passes this on only when it is above zero and
     * useGoldenRatio is true; otherwise the formula keeps the ratio chosen by setUseGoldenRatio.
     */
    private float goldenRatio = 0.0f;
    /**
     * Maps radius-smoothness-width-height keys to the eight values from computeCorners, and
     * entries stay until clearCache. The ratio settings are not part of the key, so an entry made
     * under one setting is still returned after that setting changes.
     */
    private final HashMap<String, float[]> cache = new HashMap<>();

    /**
     * The key leaves out width and height. computeCorners appends them, so each rect size gets
     * its own clamped radius and tangent length.
     */
    private String cacheKey(float radius, float smoothness) {
        return (radius + "-" + smoothness);
    }

    /**
     * Returns, in this order: sweep angle, half-sweep offset, tangent length, control offset,
     * segment length, corner x offset, diagonal offset and clamped radius, and
     * getCornersWithFactor reads them back by these indexes. A cached array is returned itself
     * rather than a copy, so callers must not write into it.
     */
    protected float[] computeCorners(float radius, float smoothness, float width, float height) {
        // For radius 20, smoothness 0.6 and a 200 by 100 rect, the key is 20.0-0.6-200.0-100.0,
        // since float concatenation keeps the decimal point.
        String key = cacheKey(radius, smoothness) + "-" + width + "-" + height;
        if (this.cacheEnabled && this.cache.containsKey(key)) {
            return this.cache.get(key);
        }
        RoundedCornerFormula formula = new RoundedCornerFormula();
        // This call must come before setGoldenRatio, because it overwrites the formula's ratio
        // with either its default or 0.5.
        formula.setUseGoldenRatio(this.useGoldenRatio);
        if (this.useGoldenRatio) {
            float ratio = this.goldenRatio;
            if (ratio > 0.0f) {
                formula.setGoldenRatio(ratio);
            }
        }
        formula.computeGeometry(radius, smoothness, width, height);
        float[] values = {formula.endAngle, formula.halfSweep, formula.tangentLength, formula.controlOffset, formula.segmentLength, formula.cornerOffsetX, formula.diagonalOffset, formula.radius};
        if (this.cacheEnabled) {
            this.cache.put(key, values);
        }
        return values;
    }

    /**
     * Uses a fixed smoothness of 0.6, which is the value both path builders end up with.
     */
    public CornerParams[] getCorners(RectF rect, float radius) {
        return getCornersWithFactor(rect, radius, 0.6f);
    }

    /**
     * Returns the corners as top-left, top-right, bottom-right, bottom-left. Every point is a rect
     * edge offset by sums of the formula lengths. Example: radius 20, smoothness 0.6, rect
     * (0,0)-(200,100). The formula gives tangent 32, control about 11.20, segment about 5.60, x
     * offset about 4.28 and diagonal about 2.18.
     */
    public CornerParams[] getCornersWithFactor(RectF rect, float radius, float smoothness) {
        float[] values = computeCorners(radius, smoothness, rect.width(), rect.height());
        // With smoothness 0.6 the sweep is 36 degrees and the offset 27, so each corner's arc
        // spans 36 degrees centred on that corner's diagonal direction (315, 45, 135 or 225
        // degrees).
        float sweep = values[0];
        float angleOffset = values[1];
        float tangent = values[2];
        float control = values[3];
        float segment = values[4];
        float offsetX = values[5];
        float diagonal = values[6];
        float effectiveRadius = values[7];
        float left = rect.left;
        float top = rect.top;
        float right = rect.right;
        float bottom = rect.bottom;
        float width = rect.width();
        CornerParams topLeft = new CornerParams();
        CornerParams topRight = new CornerParams();
        CornerParams bottomRight = new CornerParams();
        CornerParams bottomLeft = new CornerParams();
        topLeft.radius = radius;
        topLeft.effectiveRadius = effectiveRadius;
        topRight.radius = radius;
        topRight.effectiveRadius = effectiveRadius;
        bottomRight.radius = radius;
        bottomRight.effectiveRadius = effectiveRadius;
        bottomLeft.radius = radius;
        bottomLeft.effectiveRadius = effectiveRadius;
        // Android arcs count degrees clockwise from the positive x axis with y pointing down, so
        // 270 is straight up. Adding the offset of 27 starts this arc at 297, and it ends at 333.
        topRight.arcStartAngle = 270.0f + angleOffset;
        topRight.arcSweep = sweep;
        // The top-right curve starts tangent left of the right edge and steps right by control,
        // segment and x offset. Those steps add up to tangent minus arc length minus diagonal, so
        // the last point lands exactly on the arc's circle at its start angle. In the example: x
        // 168, 179.2, 184.8, then (189.08, 2.18).
        float rightX1 = right - tangent;
        topRight.anchorX = rightX1;
        topRight.anchorY = top;
        float rightX2 = rightX1 + control;
        topRight.ctrl1X = rightX2;
        topRight.ctrl1Y = top;
        float rightX3 = rightX2 + segment;
        topRight.ctrl2X = rightX3;
        topRight.ctrl2Y = top;
        float rightX4 = rightX3 + offsetX;
        topRight.endX = rightX4;
        float topInnerY = top + diagonal;
        topRight.endY = topInnerY;
        // The second curve mirrors the first across the corner diagonal. lineX and lineY hold the
        // arc's end point, (197.82, 10.92) in the example, and cp1 to cp3 step down the right edge
        // to top plus tangent, y 32.
        float rightInnerX = right - diagonal;
        topRight.lineX = rightInnerX;
        float upperY1 = top + tangent;
        float upperY2 = upperY1 - control;
        float upperY3 = upperY2 - segment;
        float upperY4 = upperY3 - offsetX;
        topRight.lineY = upperY4;
        topRight.cp1X = right;
        topRight.cp1Y = upperY3;
        topRight.cp2X = right;
        topRight.cp2Y = upperY2;
        topRight.cp3X = right;
        topRight.cp3Y = upperY1;
        // left plus width equals right. The arc box is a square of side twice the clamped radius
        // tucked into the corner, spanning x 160 to 200 and y 0 to 40 in the example, centred at
        // (180, 20).
        float outerRight = left + width;
        float diameter = effectiveRadius * 2.0f;
        float rightArcLeft = outerRight - diameter;
        topRight.arcLeft = rightArcLeft;
        topRight.arcTop = top;
        topRight.arcRight = outerRight;
        float topArcBottom = top + diameter;
        topRight.arcBottom = topArcBottom;
        // 90 minus 27 minus 36 gives 27 in the example, so this arc runs from 27 to 63 degrees
        // around the 45-degree diagonal.
        bottomRight.arcStartAngle = 90.0f - angleOffset - sweep;
        bottomRight.arcSweep = sweep;
        // For bottom-right the order is reversed so the walk stays clockwise: the right edge ends
        // at bottom minus tangent, then the cp curve leads to the arc and the ctrl curve leads
        // onto the bottom edge.
        bottomRight.lineX = right;
        float lowerY1 = bottom - tangent;
        bottomRight.lineY = lowerY1;
        bottomRight.cp1X = right;
        float lowerY2 = lowerY1 + control;
        bottomRight.cp1Y = lowerY2;
        bottomRight.cp2X = right;
        float lowerY3 = lowerY2 + segment;
        bottomRight.cp2Y = lowerY3;
        bottomRight.cp3X = rightInnerX;
        float lowerY4 = lowerY3 + offsetX;
        bottomRight.cp3Y = lowerY4;
        bottomRight.anchorX = rightX4;
        float bottomInnerY = bottom - diagonal;
        bottomRight.anchorY = bottomInnerY;
        bottomRight.ctrl1X = rightX3;
        bottomRight.ctrl1Y = bottom;
        bottomRight.ctrl2X = rightX2;
        bottomRight.ctrl2Y = bottom;
        bottomRight.endX = rightX1;
        bottomRight.endY = bottom;
        bottomRight.arcLeft = rightArcLeft;
        // rect.height() plus top is the bottom edge, so this box is the diameter-sized square in
        // the bottom-right corner.
        bottomRight.arcTop = rect.height() + top - diameter;
        bottomRight.arcRight = outerRight;
        bottomRight.arcBottom = rect.height() + top;
        // The left corners mirror the right ones: x positions step from left plus tangent toward
        // the left edge. Start angles of 117 and 207 in the example centre the arcs on 135 and 225
        // degrees.
        bottomLeft.arcStartAngle = angleOffset + 90.0f;
        bottomLeft.arcSweep = sweep;
        float leftX1 = tangent + left;
        bottomLeft.anchorX = leftX1;
        bottomLeft.anchorY = bottom;
        float leftX2 = leftX1 - control;
        bottomLeft.ctrl1X = leftX2;
        bottomLeft.ctrl1Y = bottom;
        float leftX3 = leftX2 - segment;
        bottomLeft.ctrl2X = leftX3;
        bottomLeft.ctrl2Y = bottom;
        float leftX4 = leftX3 - offsetX;
        bottomLeft.endX = leftX4;
        bottomLeft.endY = bottomInnerY;
        float leftInnerX = left + diagonal;
        bottomLeft.lineX = leftInnerX;
        bottomLeft.lineY = lowerY4;
        bottomLeft.cp1X = left;
        bottomLeft.cp1Y = lowerY3;
        bottomLeft.cp2X = left;
        bottomLeft.cp2Y = lowerY2;
        bottomLeft.cp3X = left;
        bottomLeft.cp3Y = lowerY1;
        bottomLeft.arcLeft = left;
        bottomLeft.arcTop = rect.height() + top - diameter;
        float leftArcRight = diameter + left;
        bottomLeft.arcRight = leftArcRight;
        bottomLeft.arcBottom = rect.height() + top;
        topLeft.arcStartAngle = angleOffset + 180.0f;
        topLeft.arcSweep = sweep;
        topLeft.lineX = left;
        topLeft.lineY = upperY1;
        topLeft.cp1X = left;
        topLeft.cp1Y = upperY2;
        topLeft.cp2X = left;
        topLeft.cp2Y = upperY3;
        topLeft.cp3X = leftInnerX;
        topLeft.cp3Y = upperY4;
        topLeft.anchorX = leftX4;
        topLeft.anchorY = topInnerY;
        topLeft.ctrl1X = leftX3;
        topLeft.ctrl1Y = top;
        topLeft.ctrl2X = leftX2;
        topLeft.ctrl2Y = top;
        topLeft.endX = leftX1;
        topLeft.endY = top;
        topLeft.arcLeft = left;
        topLeft.arcTop = top;
        topLeft.arcRight = leftArcRight;
        topLeft.arcBottom = topArcBottom;
        // buildPathPerCorner relies on this index order when it picks one corner from each call.
        return new CornerParams[]{topLeft, topRight, bottomRight, bottomLeft};
    }

    /**
     * Empties the map whether or not caching is currently on.
     */
    public void clearCache() {
        this.cache.clear();
    }

    public void setUseGoldenRatio(boolean useGoldenRatio) {
        this.useGoldenRatio = useGoldenRatio;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    /**
     * Walks the corners clockwise from the top edge: a cubic, an arc and a cubic at each corner,
     * straight edges between them, then close. arcTo with forceMoveTo false would add a line from
     * the current point to the arc start. The points above put that start on the previous curve's
     * end, so no extra segment appears.
     */
    public Path buildPath(Path path, RectF rect, float radius) {
        CornerParams[] corners = getCorners(rect, radius);
        CornerParams topLeft = corners[0];
        CornerParams topRight = corners[1];
        CornerParams bottomRight = corners[2];
        CornerParams bottomLeft = corners[3];
        // A null path gets a new one. A supplied path keeps its contents, and moveTo starts this
        // outline as a new contour after them.
        if (path == null) {
            path = new Path();
            path.rewind();
        }
        path.moveTo(topRight.anchorX, topRight.anchorY);
        path.cubicTo(topRight.ctrl1X, topRight.ctrl1Y, topRight.ctrl2X, topRight.ctrl2Y, topRight.endX, topRight.endY);
        path.arcTo(topRight.arcLeft, topRight.arcTop, topRight.arcRight, topRight.arcBottom, topRight.arcStartAngle, topRight.arcSweep, false);
        path.cubicTo(topRight.cp1X, topRight.cp1Y, topRight.cp2X, topRight.cp2Y, topRight.cp3X, topRight.cp3Y);
        // This straight line is the right edge, running from top plus tangent down to bottom minus
        // tangent.
        path.lineTo(bottomRight.lineX, bottomRight.lineY);
        path.cubicTo(bottomRight.cp1X, bottomRight.cp1Y, bottomRight.cp2X, bottomRight.cp2Y, bottomRight.cp3X, bottomRight.cp3Y);
        path.arcTo(bottomRight.arcLeft, bottomRight.arcTop, bottomRight.arcRight, bottomRight.arcBottom, bottomRight.arcStartAngle, bottomRight.arcSweep, false);
        path.cubicTo(bottomRight.ctrl1X, bottomRight.ctrl1Y, bottomRight.ctrl2X, bottomRight.ctrl2Y, bottomRight.endX, bottomRight.endY);
        path.lineTo(bottomLeft.anchorX, bottomLeft.anchorY);
        path.cubicTo(bottomLeft.ctrl1X, bottomLeft.ctrl1Y, bottomLeft.ctrl2X, bottomLeft.ctrl2Y, bottomLeft.endX, bottomLeft.endY);
        path.arcTo(bottomLeft.arcLeft, bottomLeft.arcTop, bottomLeft.arcRight, bottomLeft.arcBottom, bottomLeft.arcStartAngle, bottomLeft.arcSweep, false);
        path.cubicTo(bottomLeft.cp1X, bottomLeft.cp1Y, bottomLeft.cp2X, bottomLeft.cp2Y, bottomLeft.cp3X, bottomLeft.cp3Y);
        path.lineTo(topLeft.lineX, topLeft.lineY);
        path.cubicTo(topLeft.cp1X, topLeft.cp1Y, topLeft.cp2X, topLeft.cp2Y, topLeft.cp3X, topLeft.cp3Y);
        path.arcTo(topLeft.arcLeft, topLeft.arcTop, topLeft.arcRight, topLeft.arcBottom, topLeft.arcStartAngle, topLeft.arcSweep, false);
        path.cubicTo(topLeft.ctrl1X, topLeft.ctrl1Y, topLeft.ctrl2X, topLeft.ctrl2Y, topLeft.endX, topLeft.endY);
        // Returning to the first anchor finishes the top edge before close.
        path.lineTo(topRight.anchorX, topRight.anchorY);
        path.close();
        return path;
    }

    /**
     * radii must hold at least four values, in the order top-left, top-right, bottom-right,
     * bottom-left. Each radius gets its own full getCorners call, and only the matching corner is
     * kept. The straight edges then join corners of different sizes; for example, the top edge
     * runs from left plus the top-left tangent to right minus the top-right tangent.
     */
    public Path buildPathPerCorner(Path path, RectF rect, float[] radii) {
        float topLeftRadius = radii[0];
        float topRightRadius = radii[1];
        float bottomRightRadius = radii[2];
        float bottomLeftRadius = radii[3];
        CornerParams[] topLeftCorners = getCorners(rect, topLeftRadius);
        CornerParams[] topRightCorners = getCorners(rect, topRightRadius);
        CornerParams[] bottomLeftCorners = getCorners(rect, bottomLeftRadius);
        CornerParams[] bottomRightCorners = getCorners(rect, bottomRightRadius);
        CornerParams topLeft = topLeftCorners[0];
        CornerParams topRight = topRightCorners[1];
        CornerParams bottomRight = bottomRightCorners[2];
        CornerParams bottomLeft = bottomLeftCorners[3];
        if (path == null) {
            path = new Path();
            path.rewind();
        }
        path.moveTo(topRight.anchorX, topRight.anchorY);
        path.cubicTo(topRight.ctrl1X, topRight.ctrl1Y, topRight.ctrl2X, topRight.ctrl2Y, topRight.endX, topRight.endY);
        path.arcTo(topRight.arcLeft, topRight.arcTop, topRight.arcRight, topRight.arcBottom, topRight.arcStartAngle, topRight.arcSweep, false);
        path.cubicTo(topRight.cp1X, topRight.cp1Y, topRight.cp2X, topRight.cp2Y, topRight.cp3X, topRight.cp3Y);
        path.lineTo(bottomRight.lineX, bottomRight.lineY);
        path.cubicTo(bottomRight.cp1X, bottomRight.cp1Y, bottomRight.cp2X, bottomRight.cp2Y, bottomRight.cp3X, bottomRight.cp3Y);
        path.arcTo(bottomRight.arcLeft, bottomRight.arcTop, bottomRight.arcRight, bottomRight.arcBottom, bottomRight.arcStartAngle, bottomRight.arcSweep, false);
        path.cubicTo(bottomRight.ctrl1X, bottomRight.ctrl1Y, bottomRight.ctrl2X, bottomRight.ctrl2Y, bottomRight.endX, bottomRight.endY);
        path.lineTo(bottomLeft.anchorX, bottomLeft.anchorY);
        path.cubicTo(bottomLeft.ctrl1X, bottomLeft.ctrl1Y, bottomLeft.ctrl2X, bottomLeft.ctrl2Y, bottomLeft.endX, bottomLeft.endY);
        path.arcTo(bottomLeft.arcLeft, bottomLeft.arcTop, bottomLeft.arcRight, bottomLeft.arcBottom, bottomLeft.arcStartAngle, bottomLeft.arcSweep, false);
        path.cubicTo(bottomLeft.cp1X, bottomLeft.cp1Y, bottomLeft.cp2X, bottomLeft.cp2Y, bottomLeft.cp3X, bottomLeft.cp3Y);
        path.lineTo(topLeft.lineX, topLeft.lineY);
        path.cubicTo(topLeft.cp1X, topLeft.cp1Y, topLeft.cp2X, topLeft.cp2Y, topLeft.cp3X, topLeft.cp3Y);
        path.arcTo(topLeft.arcLeft, topLeft.arcTop, topLeft.arcRight, topLeft.arcBottom, topLeft.arcStartAngle, topLeft.arcSweep, false);
        path.cubicTo(topLeft.ctrl1X, topLeft.ctrl1Y, topLeft.ctrl2X, topLeft.ctrl2Y, topLeft.endX, topLeft.endY);
        path.lineTo(topRight.anchorX, topRight.anchorY);
        path.close();
        return path;
    }

    /**
     * Always returns a new Path, because the null argument makes buildPath allocate one.
     */
    public Path createPath(RectF rect, float radius) {
        return buildPath(null, rect, radius);
    }

    public Path createPathPerCorner(RectF rect, float[] radii) {
        return buildPathPerCorner(null, rect, radii);
    }

    /**
     * Takes effect only while useGoldenRatio is true and the value is above zero; zero or a
     * negative value leaves the formula's default.
     */
    public void setGoldenRatio(float goldenRatio) {
        this.goldenRatio = goldenRatio;
    }

    /**
     * Absolute coordinates for one corner. anchor, ctrl1, ctrl2 and end feed one cubic. The arc
     * box, start angle and sweep feed arcTo. cp1 to cp3 feed another cubic, and line is a lineTo
     * target. Top-right and bottom-left enter through anchor, while bottom-right and top-left
     * enter through line. radius is the requested value and effectiveRadius the clamped one;
     * neither is read by the path builders.
     */
    public static class CornerParams {
        public float anchorX;
        public float anchorY;
        public float arcBottom;
        public float arcLeft;
        public float arcRight;
        public float arcStartAngle;
        public float arcSweep;
        public float arcTop;
        public float cp1X;
        public float cp1Y;
        public float cp2X;
        public float cp2Y;
        public float cp3X;
        public float cp3Y;
        public float ctrl1X;
        public float ctrl1Y;
        public float ctrl2X;
        public float ctrl2Y;
        public float endX;
        public float endY;
        public float lineX;
        public float lineY;
        public float radius;
        public float effectiveRadius;
    }
}
