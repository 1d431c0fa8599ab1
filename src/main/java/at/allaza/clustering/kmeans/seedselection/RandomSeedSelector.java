package at.allaza.clustering.kmeans.seedselection;

import at.allaza.featureengineering.Instance;
import at.allaza.vectorization.Vector;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.logging.Logger;

/**
 * Selects random seeds.
 *
 *
 */
public class RandomSeedSelector extends SeedSelector {

    private final Logger log = Logger.getLogger(this.getClass().getSimpleName());

    private final Random random;

    /**
     * Creates a new random seed selector with a default-random object.
     */
    public RandomSeedSelector() {
        super(new DenseVectorFactory());
        this.random = new Random();
    }

    /**
     * Creates a new random seed selector with a random object with the given seed.
     *
     * @param seed Random seed.
     */
    public RandomSeedSelector(long seed) {
        super(new DenseVectorFactory());
        this.random = new Random(seed);
    }

    /**
     * Creates a new random seed selector with a default-random object.
     *
     * @param vectorFactory The vector factory.
     */
    public RandomSeedSelector(VectorFactory vectorFactory) {
        super(vectorFactory);
        this.random = new Random();
    }

    /**
     * Creates a new random seed selector with a random object with the given seed.
     *
     * @param seed          Random seed.
     * @param vectorFactory The vector factory.
     */
    public RandomSeedSelector(long seed, VectorFactory vectorFactory) {
        super(vectorFactory);
        this.random = new Random(seed);
    }

    @Override
    public List<Vector> selectSeeds(List<Instance<? extends Vector>> instances, int k, VectorFactory factory) {
        if (instances.size() < k) {
            throw new IllegalArgumentException("Dataset does contain < k vectors, can not select k seeds");
        }

        // Shuffle list.
        final List<Instance<? extends Vector>> randomizedInstances = new ArrayList<Instance<? extends Vector>>(instances);
        // Fisher-Yates: every position is swapped with a uniform index up to and including itself.
        for (int i = 0; i < randomizedInstances.size(); i++) {
            final int swapIdx = random.nextInt(i + 1);
            final Instance<? extends Vector> v = randomizedInstances.get(i);
            randomizedInstances.set(i, randomizedInstances.get(swapIdx));
            randomizedInstances.set(swapIdx, v);
        }

        final List<Vector> seeds = new ArrayList<Vector>();

        // The first k of the shuffled list become seeds; each seed is copied through the factory.
        for (int i = 0; i < k; i++) {
            Instance<? extends Vector> instance = randomizedInstances.get(i);
            seeds.add(factory.newVector(instance.getData()));
            log.info("seed id: " + instance.getId());
        }

        return seeds;
    }
}
