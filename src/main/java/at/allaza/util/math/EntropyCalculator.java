package at.allaza.util.math;

/**
 * The Class EntropyCalculator.
 */
public class EntropyCalculator {

    /** The n. */
    final int n, /** The nx. */
    nx, /** The ny. */
    ny, /** The nxy. */
    nxy;

    /** The in. */
    final double in;

    /**
     * Instantiates a new entropy calculator.
     *
     * @param n the n
     * @param nx the nx
     * @param ny the ny
     * @param nxy the nxy
     */
    public EntropyCalculator(int n, int nx, int ny, int nxy) {
        // The four counts describe a 2x2 table: n observations, nx with X set, ny with Y set, and
        // nxy with both set.
        this.n = n;
        this.nx = nx;
        this.ny = ny;
        this.nxy = nxy;
        // The reciprocal is stored once so every probability is a multiplication; n = 0 gives an
        // infinite value here and NaN probabilities later.
        this.in = 1.0 / n;
    }

    /**
     * Gets the joint probability x1y1.
     *
     * @return the joint probability X1Y1
     */
    public double getJointProbabilityX1Y1() {
        return nxy * in;
    }

    /**
     * Gets the joint probability x1y0.
     *
     * @return the joint probability X1Y0
     */
    public double getJointProbabilityX1Y0() {
        // The assert checks this only when assertions are enabled; otherwise a negative count
        // yields a negative probability.
        assert (nx - nxy >= 0) : "Must be positive";
        return (nx - nxy) * in;
    }

    /**
     * Gets the joint probability x0y0.
     *
     * @return the joint probability X0Y0
     */
    public double getJointProbabilityX0Y0() {
        // Inclusion-exclusion gives the count with neither set: n=10, nx=4, ny=3, nxy=2 gives
        // 10-4-3+2 = 5, so 0.5.
        assert (n - nx - ny + nxy >= 0) : "Must be positive";
        return (n - nx - ny + nxy) * in;
    }

    /**
     * Gets the joint probability x0y1.
     *
     * @return the joint probability X0Y1
     */
    public double getJointProbabilityX0Y1() {
        assert (ny - nxy >= 0) : "Must be positive";
        return (ny - nxy) * in;
    }

    /**
     * Gets the marginal probability y0.
     *
     * @return the marginal probability y0
     */
    public double getMarginalProbabilityY0() {
        // The sum of the two joint cells must match the direct count (n-ny)/n; the assert compares
        // them within 1e-7 to catch inconsistent counts.
        double PofY0 = getJointProbabilityX0Y0() + getJointProbabilityX1Y0();
        assert (Math.abs(PofY0 - (n - ny) * in) < 1e-7) : "Marginal probability equals simple probability";
        return PofY0;
    }

    /**
     * Gets the marginal probability y1.
     *
     * @return the marginal probability y1
     */
    public double getMarginalProbabilityY1() {
        double PofY1 = getJointProbabilityX0Y1() + getJointProbabilityX1Y1();
        assert (Math.abs(PofY1 - (ny) * in) < 1e-7) : "Marginal probability equals simple probability";
        return PofY1;
    }

    /**
     * Gets the marginal probability x0.
     *
     * @return the marginal probability x0
     */
    public double getMarginalProbabilityX0() {
        double PofX0 = getJointProbabilityX0Y0() + getJointProbabilityX0Y1();
        assert (Math.abs(PofX0 - (n - nx) * in) < 1e-7) : "Marginal probability equals simple probability";
        return PofX0;
    }

    /**
     * Gets the marginal probability x1.
     *
     * @return the marginal probability x1
     */
    public double getMarginalProbabilityX1() {
        double PofX1 = getJointProbabilityX1Y0() + getJointProbabilityX1Y1();
        assert (Math.abs(PofX1 - (nx) * in) < 1e-7) : "Marginal probability equals simple probability";
        return PofX1;
    }

    /**
     * Returns the joint bivariate entropy H for parameters X and Y.
     *
     * @return H(X,Y)
     */
    public double getJointEntropy() {
        // Each cell adds -p*log2(p), and empty cells add 0, so H(X,Y) is at most 2 bits.
        final double HofXandY = EntropyCalculator.getBits(getJointProbabilityX0Y0()) + EntropyCalculator
                .getBits(getJointProbabilityX1Y0()) + EntropyCalculator.getBits(getJointProbabilityX0Y1())
                + EntropyCalculator.getBits(getJointProbabilityX1Y1());
        // Both chain-rule checks call getMutualInformation, and through it the entropies, so
        // enabling assertions makes this method several times more expensive.
        assert (Math.abs(HofXandY - (getConditionalEntropyYifX() + getEntropyX())) < 1e-5) : "Both joint entropies must match";
        assert (Math.abs(HofXandY - (getConditionalEntropyXifY() + getEntropyY())) < 1e-5) : "Both joint entropies must match";
        return HofXandY;
    }

    /**
     * Returns the univariate entropy H for the parameter X.
     *
     * @return H(X)
     */
    public double getEntropyX() {
        final double ps0 = getMarginalProbabilityX0();
        final double ps1 = getMarginalProbabilityX1();
        // The order of the arguments does not matter because getEntropy simply adds the two terms.
        final double HofX = EntropyCalculator.getEntropy(ps1, ps0);
        assert (Math.abs(HofX - (EntropyCalculator.getBits(nx * in) + EntropyCalculator.getBits((n - nx) * in))) < 1e-7) : "Entropy equals simple entropy";
        return HofX;
    }

    /**
     * Returns the univariate entropy H for the parameter Y.
     *
     * @return H(Y)
     */
    public double getEntropyY() {
        final double ps0 = getMarginalProbabilityY0();
        final double ps1 = getMarginalProbabilityY1();
        final double HofY = EntropyCalculator.getEntropy(ps1, ps0);
        assert (Math.abs(HofY - (EntropyCalculator.getBits(ny * in) + EntropyCalculator.getBits((n - ny) * in))) < 1e-7) : "Entropy equals simple entropy";
        return HofY;
    }

    /**
     * Returns the conditional univariate entropy H for the parameters X and Y,
     * i.e., H(X|Y).
     *
     * @return H(X|Y)
     */
    public double getConditionalEntropyXifY() {
        // Uses H(X|Y) = H(X) - I(X;Y).
        return getEntropyX() - getMutualInformation();
    }

    /**
     * Returns the conditional univariate entropy H for the parameters X and Y,
     * i.e., H(Y|X).
     *
     * @return H(Y|X)
     */
    public double getConditionalEntropyYifX() {
        return getEntropyY() - getMutualInformation();
    }

    /**
     * Returns the mutual information I for the parameters X and Y.
     *
     * @return I(X,Y)
     */
    public double getMutualInformation() {
        // Each term is p(x,y)*log2(p(x,y)/(p(x)p(y))); getBits turns an empty cell into 0 before
        // the log of 0 is taken.
        final double IofXandY = EntropyCalculator.getBits(getJointProbabilityX0Y0(), getJointProbabilityX0Y0()
                / (getMarginalProbabilityX0() * getMarginalProbabilityY0()))
                + EntropyCalculator.getBits(getJointProbabilityX1Y0(), getJointProbabilityX1Y0()
                        / (getMarginalProbabilityX1() * getMarginalProbabilityY0()))
                + EntropyCalculator.getBits(getJointProbabilityX0Y1(), getJointProbabilityX0Y1()
                        / (getMarginalProbabilityX0() * getMarginalProbabilityY1()))
                + EntropyCalculator.getBits(getJointProbabilityX1Y1(),
                        getJointProbabilityX1Y1() / (getMarginalProbabilityX1() * getMarginalProbabilityY1()));

        // Rows are indexed by Y and columns by X, so XY[1][1] is nxy and XY[0][1] is nx-nxy.
        final int[][] XY = { { n - nx - ny + nxy, nx - nxy }, { ny - nxy, nxy } };
        assert (Math.abs(IofXandY - EntropyCalculator.getMututalInformation(n, XY)) < 1e-5) : "Both mutual information must match";

        return IofXandY;
    }

    /**
     * Returns the pointwise entropy for a given probability.
     *
     * @param probability the probability
     * @return the bits
     */
    public static double getBits(double probability) {
        // By convention 0*log 0 is taken as 0, which avoids the NaN from 0 * -Infinity.
        return (probability > 0) ? -probability * MathUtils.log2(probability) : 0;
    }

    /**
     * Returns the pointwise entropy for a given probability and a given ratio for
     * this probability.
     *
     * @param probability the probability
     * @param ratio the ratio
     * @return the bits
     */
    public static double getBits(double probability, double ratio) {
        // Only the probability is guarded; a zero or negative ratio with a positive probability
        // still reaches the log.
        return (probability > 0) ? probability * MathUtils.log2(ratio) : 0;
    }

    /**
     * Returns the bivariate entropy for given probabilities. Note, that it is not
     * checked whether these probabilities are valid, i.e., within the interval
     * [0,1].
     *
     * @param p probability p
     * @param q probability q
     * @return the entropy
     */
    public static double getEntropy(double p, double q) {
        return getBits(p) + getBits(q);
    }

    /**
     * Returns the univariate entropy for a given probability. Note, that the
     * probability is checked to be within the interval [0,1] only by assertions.
     *
     * @param probability the probability
     * @return the entropy
     */
    public static double getEntropy(final double probability) {
        assert (probability >= 0d) : "Probability has to be positive";
        assert (probability <= 1d) : "Probability must not be larger than one";
        // For 0.25 this gives 0.5 + 0.311, about 0.811 bits; a probability of 0 returns 0 at once.
        return (probability > 0) ? EntropyCalculator.getEntropy(probability, 1d - probability) : 0d;
    }

    /**
     * Returns the mututal information or mixed information between two variables X
     * and Y, calculated for a 2x2 contingency table.
     *
     * @param n the number of all observations.
     * @param XY the contingency matrix
     *
     * @return mutual information
     */
    public static double getMututalInformation(final int n, final int[][] XY) {
        // The ratio n*cell/(rowSum*colSum) equals p(x,y)/(p(x)p(y)); for example n=10, cell=2,
        // row=3, col=4 gives 20/12.
        final double Ninv = 1d / n;
        final double I1 =
                EntropyCalculator.getBits(XY[1][1] * Ninv,
                        XY[1][1] / (Ninv * (XY[1][0] + XY[1][1]) * (XY[0][1] + XY[1][1])))
                        + EntropyCalculator.getBits(XY[1][0] * Ninv,
                                XY[1][0] / (Ninv * (XY[1][0] + XY[1][1]) * (XY[0][0] + XY[1][0])))
                        + EntropyCalculator.getBits(XY[0][1] * Ninv,
                                XY[0][1] / (Ninv * (XY[0][0] + XY[0][1]) * (XY[0][1] + XY[1][1])))
                        + EntropyCalculator.getBits(XY[0][0] * Ninv,
                                XY[0][0] / (Ninv * (XY[0][0] + XY[0][1]) * (XY[0][0] + XY[1][0])));
        return I1;
    }
}
