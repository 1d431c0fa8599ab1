package at.allaza.clustering.kmeans.seedselection;

import at.allaza.vectorization.Vector;
import at.allaza.vectorization.vectors.CompositeVector;

/**
 * VectorFactory to create composite vectors from sub-vector factories.
 *
 *
 */
public class CompositeVectorFactory implements VectorFactory {

    private String[] featureSpaceIds;
    private VectorFactory[] subVectorFactories;
    private int[] maxIndices;

    /**
     * Creates a new composite vector factory.
     *
     * @param subVectorFactories Sub-vector factories.
     * @param maxIndices         Array of maximum indices corresponding to the sub-vectors.
     */
    public CompositeVectorFactory(String[] featureSpaceIds, VectorFactory[] subVectorFactories, int[] maxIndices) {
        // Sub-vector i is sized by maxIndices[i], so the two arrays must line up one to one.
        if (subVectorFactories.length != maxIndices.length)
            throw new IllegalArgumentException("Size of sub-vector factory array must match size of maximum indices array");
        this.featureSpaceIds = featureSpaceIds;
        this.subVectorFactories = subVectorFactories;
        this.maxIndices = maxIndices;
    }

    /**
     * Creates a new composite vector factory which always uses the same sub-vector factory.
     *
     * @param componentFactory Sub-vector factory.
     * @param maxIndices       Array of maximum indices corresponding to the sub-vectors.
     */
    public CompositeVectorFactory(String[] featureSpaceIds, VectorFactory componentFactory, int[] maxIndices) {
        this.featureSpaceIds = featureSpaceIds;
        this.subVectorFactories = new VectorFactory[maxIndices.length];
        // The same factory instance serves every slot.
        for (int i = 0; i < maxIndices.length; i++) subVectorFactories[i] = componentFactory;
        this.maxIndices = maxIndices;
    }

    @Override
    public Vector newVector(int capacityHint) {
        final Vector[] vectors = new Vector[subVectorFactories.length];
        // A capacity of maxIndices[i] + 1 covers indices 0 through maxIndices[i]. capacityHint is
        // ignored.
        for (int i = 0; i < vectors.length; i++) vectors[i] = subVectorFactories[i].newVector(maxIndices[i] + 1);
        return new CompositeVector(featureSpaceIds, vectors, maxIndices);
    }

    @Override
    public Vector newVector(Vector base) {
        // Requires exactly CompositeVector; subclasses are rejected too. The base must have at
        // least as many children as maxIndices has entries.
        if (base.getClass() != CompositeVector.class) throw new IllegalArgumentException();

        final Vector[] baseVectors = ((CompositeVector) base).getChildren();
        final Vector[] vectors = new Vector[maxIndices.length];
        for (int i = 0; i < vectors.length; i++) vectors[i] = subVectorFactories[i].newVector(baseVectors[i]);
        return new CompositeVector(featureSpaceIds, vectors, maxIndices);
    }
}
