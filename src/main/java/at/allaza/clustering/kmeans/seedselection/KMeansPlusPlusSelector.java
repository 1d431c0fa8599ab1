package at.allaza.clustering.kmeans.seedselection;

import at.allaza.featureengineering.Instance;
import at.allaza.featureengineering.functions.DistanceFunction;
import at.allaza.vectorization.Vector;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.logging.Logger;

/**
 * K-Means++ seed-selection method.
 */
public class KMeansPlusPlusSelector extends SeedSelector {

    private final Logger log = Logger.getLogger(KMeansPlusPlusSelector.class.getSimpleName());

    protected int trials;

    private final Random random;
    private final DistanceFunction<Vector> function;

    /**
     * Creates a new KMeans++ selector that uses the given distance function.
     *
     * @param function      Distance function.
     * @param vectorFactory The vector factory.
     */
    public KMeansPlusPlusSelector(DistanceFunction<Vector> function, VectorFactory vectorFactory) {
        // A random seed makes runs differ; use the seeded constructor to make them reproducible.
        this(function, 10, new Random().nextLong(), vectorFactory);
    }

    /**
     * Creates a new KMeans++ selector that uses the given distance function.
     *
     * @param function Distance function.
     */
    public KMeansPlusPlusSelector(DistanceFunction<Vector> function) {
        this(function, 10, new Random().nextLong(), new DenseVectorFactory());
    }

    /**
     * Creates a new KMeans++ selector that uses the given distance function, quality-trials and random-seed.
     *
     * @param function      Distance function.
     * @param trials        Number of trials for finding the next seed.
     * @param seed          Random seed.
     * @param vectorFactory The vector factory.
     */
    public KMeansPlusPlusSelector(DistanceFunction<Vector> function, int trials, long seed, VectorFactory vectorFactory) {
        super(vectorFactory);
        this.function = function;
        this.trials = trials;
        this.random = new Random(seed);
    }

    /**
     * Creates a new KMeans++ selector that uses the given distance function, quality-trials and random-seed.
     *
     * @param function Distance function.
     * @param trials   Number of trials for finding the next seed.
     * @param seed     Random seed.
     */
    public KMeansPlusPlusSelector(DistanceFunction<Vector> function, int trials, long seed) {
        this(function, trials, seed, new DenseVectorFactory());
    }

    @Override
    public List<Vector> selectSeeds(List<Instance<? extends Vector>> instances, int k, VectorFactory factory) {
        if (instances.size() < k)
            throw new IllegalArgumentException("Dataset does contain < k vectors, can not select k seeds");

        final List<Vector> seeds = new ArrayList<Vector>();
        final double[] d = new double[instances.size()];
        double potential = 0;

        // The first seed is uniform over all instances.
        int firstCentroid = random.nextInt(instances.size());
        log.info("seed id: " + instances.get(firstCentroid).getId());
        seeds.add(factory.newVector(instances.get(firstCentroid).getData()));
        Vector centroid = seeds.get(0);
        for (int i = 0; i < instances.size(); i++) {
            // d[i] is the distance from instance i to its nearest chosen seed; potential is the
            // sum of these distances.
            d[i] = function.calculate(centroid, instances.get(i).getData());
            potential += d[i];
        }

        for (int i = 0; i < (k - 1); i++) {
            double minPotential = -1;
            Instance<? extends Vector> bestCentroid = null;
            // Greedy K-Means++: draws `trials` candidates and keeps the one that most lowers the
            // total potential.
            for (int trial = 0; trial < trials; trial++) {
                // Sample an instance with probability proportional to its distance to the nearest seed.
                double rval = potential * random.nextDouble();
                int j = 0;
                // Inverse-CDF sampling over d, e.g. d = [1, 3, 2] with rval 2.5 picks index 1. The
                // last index takes any leftover from rounding.
                for (; j < instances.size() - 1; j++) {
                    if (rval <= d[j]) {
                        break;
                    }
                    rval -= d[j];
                }
                double newPotential = 0;
                for (int c = 0; c < instances.size(); c++) {
                    // Potential if candidate j became a seed: each instance keeps its smaller
                    // distance.
                    newPotential += Math.min(function.calculate(instances.get(c).getData(), instances.get(j).getData()), d[c]);
                }

                // -1 marks that no trial has run yet. With trials <= 0, bestCentroid stays null
                // and the log line below throws.
                if (minPotential < 0 || newPotential < minPotential) {
                    minPotential = newPotential;
                    bestCentroid = instances.get(j);
                }
            }

            log.info("seed id: " + bestCentroid.getId());
            seeds.add(factory.newVector(bestCentroid.getData()));
            // The kept potential matches the d values updated just below.
            potential = minPotential;

            for (int c = 0; c < instances.size(); c++) {
                d[c] = Math.min(function.calculate(instances.get(c).getData(), bestCentroid.getData()), d[c]);
            }
        }

        return seeds;
    }
}
