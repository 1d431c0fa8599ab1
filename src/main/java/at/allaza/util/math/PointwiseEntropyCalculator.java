package at.allaza.util.math;

/**
 * The Class PointwiseEntropyCalculator.
 */
public class PointwiseEntropyCalculator {

    /**
     * Gets the pointwise mutual information.
     *
     * @param N the n
     * @param NofX the nof X
     * @param NofY the nof Y
     * @param NofXandY the nof X and Y
     *
     * @return the pointwise mutual information
     */
    public static double getPointwiseMutualInformation(final int N, final int NofX, final int NofY,
            final int NofXandY) {
        // PMI = log2(N*nxy/(nx*ny)); N=100, nxy=10, nx=20, ny=25 gives log2(2) = 1; nxy = 0 gives
        // negative infinity.
        final double Ninv = 1.0 / N;
        final double ratio = NofXandY / (Ninv * NofX * NofY);
        return MathUtils.log2(ratio);
    }
}
