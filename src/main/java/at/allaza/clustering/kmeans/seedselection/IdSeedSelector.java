package at.allaza.clustering.kmeans.seedselection;

import at.allaza.featureengineering.Instance;
import at.allaza.vectorization.Vector;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Seed-selector which picks instances based on a given list of IDs.
 *
 *
 */
public class IdSeedSelector extends SeedSelector {

    private final Set<String> ids = new HashSet<String>();

    /**
     * Creates a new seed-selector using a given list of IDs.
     *
     * @param ids           List of IDs.
     * @param vectorFactory The vector factory.
     */
    public IdSeedSelector(String[] ids, VectorFactory vectorFactory) {
        super(vectorFactory);
        // Duplicate IDs collapse here, so k has to match the number of distinct IDs.
        for (String id : ids) this.ids.add(id);
    }

    /**
     * Creates a new seed-selector using a given list of IDs.
     *
     * @param ids List of IDs.
     */
    public IdSeedSelector(String... ids) {
        this(ids, new DenseVectorFactory());
    }

    @Override
    public List<Vector> selectSeeds(List<Instance<? extends Vector>> instances, int k, VectorFactory factory) {
        // Only the k check is enforced. If some IDs are absent from the instances, fewer than k
        // centroids come back.
        if (k != ids.size()) throw new IllegalArgumentException("k does not match number of provided ids");

        final List<Vector> centroids = new ArrayList<Vector>();
        for (Instance<? extends Vector> instance : instances) {
            // Centroids follow instance order, not ID order. If an ID occurs on several instances,
            // each one adds a centroid.
            if (ids.contains(instance.getId())) centroids.add(factory.newVector(instance.getData()));
        }

        return centroids;
    }
}
