/*
 * Small float and int helpers: a hypotenuse, two clamps, and a Hermite smooth step that is built
 * on the float clamp.
 */
package render.shader;

public class MathUtils {
    public static float hypot(float x, float y) {
        return (float) Math.sqrt((x * x) + (y * y));
    }

    public static float smoothStep(float value, float edge0, float edge1) {
        // For value 0.25 between edges 0 and 1, t is 0.25, so the result is 0.0625 × 2.5 =
        // 0.15625.
        float clampFloat = clampFloat((value - edge0) / (edge1 - edge0), 0.0f, 1.0f);
        return clampFloat * clampFloat * (3.0f - (clampFloat * 2.0f));
    }

    public static float clampFloat(float value, float min, float max) {
        return value < min ? min : value > max ? max : value;
    }

    public static int clampInt(int value, int min, int max) {
        return value < min ? min : value > max ? max : value;
    }
}
