package at.allaza.clustering.kmeans.seedselection;

import at.allaza.featureengineering.Instance;
import at.allaza.vectorization.Vector;
import at.allaza.vectorization.weighting.WeightingFunction;

import gnu.trove.map.TObjectIntMap;
import gnu.trove.map.hash.TObjectIntHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Seed-selector which creates the centroids for a given list of labels.
 * The label has to be identifiable via the ID of the instance.
 * <p/>
 * Optionally, the centroids can be weighted by a weighting-function.
 *
 *
 */
public class LabelSeedSelector extends SeedSelector {

    /**
     * Keys are instance IDs and values are labels; k is not used and one centroid is made per
     * distinct label.
     */
    private final Map<String, String> labels;
    private final WeightingFunction function;

    /**
     * Creates a new seed-selector using a given list of labels.
     *
     * @param labels        Map with the instance-IDs as key, and the labels as values.
     * @param vectorFactory The vector factory.
     */
    public LabelSeedSelector(Map<String, String> labels, VectorFactory vectorFactory) {
        this(labels, null, vectorFactory);

    }

    /**
     * Creates a new seed-selector using a given list of labels and a weighting-function, which is
     * applied to every of the finally selected seed-vectors.
     *
     * @param labels            Map with the instance-IDs as key, and the labels as values.
     * @param weightingFunction Weighting function to be applied to the seed-vectors.
     * @param vectorFactory     The vector factory.
     */
    public LabelSeedSelector(Map<String, String> labels, WeightingFunction weightingFunction, VectorFactory vectorFactory) {
        super(vectorFactory);
        this.labels = labels;
        this.function = weightingFunction;
    }

    /**
     * Creates a new seed-selector using a given list of labels.
     *
     * @param labels Map with the instance-IDs as key, and the labels as values.
     */
    public LabelSeedSelector(Map<String, String> labels) {
        this(labels, null, new DenseVectorFactory());

    }

    /**
     * Creates a new seed-selector using a given list of labels and a weighting-function, which is
     * applied to every of the finally selected seed-vectors.
     *
     * @param labels            Map with the instance-IDs as key, and the labels as values.
     * @param weightingFunction Weighting function to be applied to the seed-vectors.
     */
    public LabelSeedSelector(Map<String, String> labels, WeightingFunction weightingFunction) {
        this(labels, weightingFunction, new DenseVectorFactory());
    }

    @Override
    public List<Vector> selectSeeds(List<Instance<? extends Vector>> instances, int k, VectorFactory factory) {
        final Map<String, Vector> centroids = new HashMap<String, Vector>();
        final TObjectIntMap<String> assignments = new TObjectIntHashMap<String>();
        final Set<String> uniqueLabels = new HashSet<String>(labels.values());

        for (String label : uniqueLabels) {
            // Fixed capacity hint of 10000 for every centroid.
            Vector centroid = factory.newVector(10000);
            centroids.put(label, centroid);
            assignments.put(label, 0);
        }

        for (Instance<? extends Vector> instance : instances) {
            // An instance whose ID has no label is skipped; no centroid exists for it.
            final String label = labels.get(instance.getId());
            if (label == null) continue;

            Vector centroid = centroids.get(label);
            centroid.add(instance.getData());

            // assignments was pre-filled with 0 for every label, so this adds 1.
            assignments.adjustOrPutValue(label, 1, 1);
        }

        List<Vector> result = new ArrayList<Vector>();

        for (String label : uniqueLabels) {
            int count = assignments.get(label);
            Vector centroid = centroids.get(label);

            // Every unique label received a centroid above, so this skip never triggers.
            if (centroid == null) continue;

            // A label with no matching instances stays a zero vector, and no division by zero
            // happens.
            if (count > 0) {
                centroid.scale(1.0 / count);
            }
            // The weighting runs after averaging.
            if (function != null) function.weight(centroid);

            // The order follows HashSet iteration, so it is not stable across labels.
            result.add(centroid);
        }

        return result;
    }

}
