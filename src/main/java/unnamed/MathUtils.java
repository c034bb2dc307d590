/*
 * Static numeric helpers for cyclic wrapping, linear interpolation and clamping.
 */
package unnamed;

public class MathUtils {
    /**
     * Maps x into [low, high) cyclically. Java's % keeps the sign of x - low, so negative
     * remainders are shifted up: wrap(-1, 0, 5) gives -1 % 5 = -1, then 4. An empty or inverted
     * range returns low.
     */
    public static int wrap(int x, int low, int high) {
        int range = high - low;
        if (range <= 0) {
            return low;
        }
        int ret = (x - low) % range;
        if (ret < 0) {
            ret += range;
        }
        return low + ret;
    }

    /**
     * t is not clamped, so values outside [0,1] extrapolate past v0 or v1.
     */
    public static double lerp(double v0, double v1, double t) {
        return v0 + t * (v1 - v0);
    }

    public static float clampFloat(float val, float min, float max) {
        if (val < min) {
            return min;
        }
        if (val > max) {
            return max;
        }
        return val;
    }

    public static int clampInt(int val, int min, int max) {
        if (val < min) {
            return min;
        }
        if (val > max) {
            return max;
        }
        return val;
    }
}
