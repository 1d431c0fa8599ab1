package at.allaza.util.math;

/**
 * The Class MathUtils.
 */
public class MathUtils {
    /**
     * Stores the reciprocal of ln 2, so log2 is one multiplication: log2(8) = 2.079 * 1.4427 = 3.
     */
    private static final double LOG2 = 1 / Math.log(2);
    private static final double epsilon = 1e-7;

    /**
     * Base two logarithm.
     *
     * @param value the value
     *
     * @return the double
     */
    public static double log2(double value) {
        return Math.log(value) * LOG2;
    }

    /**
     * About less or equal.
     *
     * @param v1 the v1
     * @param v2 the v2
     *
     * @return true, if successful
     */
    public static boolean aboutLessOrEqual(double v1, double v2) {
        // Values up to epsilon above v2 still count, so 1.00000005 <= 1 is true.
        return v1 <= v2 + epsilon;
    }

    /**
     * About equal.
     *
     * @param v1 the v1
     * @param v2 the v2
     *
     * @return true, if successful
     */
    public static boolean aboutEqual(double v1, double v2) {
        // The tolerance is absolute, not relative, so it is too loose for very small magnitudes
        // and too strict for very large ones.
        return Math.abs(v1 - v2) < epsilon;
    }
}
