package at.allaza.clustering.kmeans.batch;

import at.allaza.clustering.metadata.CentroidMetadata;
import at.allaza.featureengineering.Instance;
import at.allaza.vectorization.Vector;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-cluster state for k-means: the centroid object, which the clusterer clears and refills in
 * place each round, and a mutable list of member instances that is rebuilt on every labeling and
 * emptied when clustering ends.
 */
public class KMeansMetadata implements CentroidMetadata {
    private final Vector centroid;
    private final List<Instance<? extends Vector>> vectors;

    public KMeansMetadata(Vector centroid) {
        this.centroid = centroid;
        this.vectors = new ArrayList<Instance<? extends Vector>>();
    }

    @Override
    public Vector getCentroid() {
        return centroid;
    }

    public List<Instance<? extends Vector>> getVectors() {
        return vectors;
    }

}
