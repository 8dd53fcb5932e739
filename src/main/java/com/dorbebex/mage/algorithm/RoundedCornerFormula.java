/*
 * Computes the lengths and angles of one smoothed corner from a radius, a smoothness and the rect
 * size. The results go into public fields that CornerPathBuilder copies out after each
 * computeGeometry call. The fields hold zeros until the first call, and each later call overwrites
 * them. A ratio field caps the tangent length as a share of the short side; setUseGoldenRatio or
 * setGoldenRatio sets it, whichever runs last.
 */
package com.dorbebex.mage.algorithm;

import android.util.Log;

public class RoundedCornerFormula {
    /**
     * Static, so the first instance constructed logs the greeting and later ones skip it.
     */
    private static boolean welcomeLogged = false;

    public float tangentLength;

    public float arcLength;

    public float controlOffset;

    public float segmentLength;

    public float cornerOffsetX;

    public float diagonalOffset;

    public float radius;

    public float smoothness;

    public float halfSweep;

    public float startAngle;

    public float endAngle;
    private final String tag = "FigmaFormula";

    public final int apiVersion = 20250526;

    final float defaultGoldenRatio = 0.6545454f;

    /**
     * setUseGoldenRatio replaces this value, so a custom ratio must be set after that call.
     */
    private float goldenRatio = 0.6545454f;

    public RoundedCornerFormula() {
        if (!welcomeLogged) {
            welcomeLogged = true;
            Log.i("MAGE", "Welcome to use MAGEAlgorithm Rounder Corner Formula \nApi Version:20250526\n");
        }
    }

    private double toRadians(float degrees) {
        return Math.toRadians(degrees);
    }

    // Computes the smooth corner parameters; the radius is clamped to half of the shorter side.
    public void computeGeometry(float radius, float smoothness, float width, float height) {
        this.smoothness = smoothness;
        float minSide = Math.min(width, height);
        float maxRadius = minSide / 2.0f;
        if (radius > maxRadius) {
            radius = maxRadius;
        }
        this.radius = radius;
        // Example: short side 100, default ratio, radius 20, smoothness 0.6 gives min(65.45, 32) =
        // 32.
        this.tangentLength = Math.min(minSide * this.goldenRatio, (smoothness + 1.0f) * radius);
        // start and half both reduce to 45 times smoothness. Smoothness 0 gives an end of 90 and
        // zero offsets, which is a plain quarter circle.
        float start = 45.0f * smoothness;
        float end = (1.0f - smoothness) * 90.0f;
        float half = (90.0f - end) / 2.0f;
        this.startAngle = start;
        this.endAngle = end;
        this.halfSweep = half;
        float tangent = (float) Math.tan(toRadians(start));
        this.arcLength = (float) (Math.sin(toRadians(end / 2.0f)) * this.radius * Math.sqrt(2.0d));
        float offsetX = (float) (((float) (this.radius * Math.tan(toRadians(half / 2.0f)))) * Math.cos(toRadians(start)));
        this.cornerOffsetX = offsetX;
        float diagonal = tangent * offsetX;
        this.diagonalOffset = diagonal;
        this.segmentLength = (this.tangentLength - this.arcLength - offsetX - diagonal) / 3.0f;
        this.controlOffset = this.segmentLength * 2.0f;
    }

    public void setUseGoldenRatio(boolean useGoldenRatio) {
        this.goldenRatio = useGoldenRatio ? 0.6545454f : 0.5f;
    }

    /**
     * In the message, p is tangentLength, l arcLength, a controlOffset, b segmentLength, c
     * cornerOffsetX and d diagonalOffset.
     */
    public void logParameters() {
        Log.i("FigmaFormula", String.format("[Figma Formula] input[R.%f,Smoothness.%f,GoldenRatio.%f]->[p.%f,l.%f,a.%f,b.%f,c.%f,d.%f]", Float.valueOf(this.radius), Float.valueOf(this.smoothness), Float.valueOf(this.goldenRatio), Float.valueOf(this.tangentLength), Float.valueOf(this.arcLength), Float.valueOf(this.controlOffset), Float.valueOf(this.segmentLength), Float.valueOf(this.cornerOffsetX), Float.valueOf(this.diagonalOffset)));
    }

    public void setGoldenRatio(float goldenRatio) {
        this.goldenRatio = goldenRatio;
    }
}
