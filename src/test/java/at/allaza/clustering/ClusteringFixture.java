/*
 * Supplies the shared test data for the clustering tests. It holds six points in two tight groups,
 * loads them into an in-memory instance set as plain dense vectors or as composite vectors, and
 * reduces a finished clustering to its top-level id sets for comparison with TWO_GROUPS. It also
 * supplies a centroid-based validity function for the model-selection tests. Loading the class
 * lowers the root logger to WARNING.
 */
package at.allaza.clustering;

import at.allaza.clustering.functions.ClusteringEvaluationFunction;
import at.allaza.clustering.functions.EvaluationFunctionType;
import at.allaza.clustering.metadata.CentroidMetadata;
import at.allaza.featureengineering.DefaultInstanceSet;
import at.allaza.featureengineering.Instance;
import at.allaza.featureengineering.InstanceSet;
import at.allaza.featureengineering.InstanceSetException;
import at.allaza.storage.utils.InMemoryStorage;
import at.allaza.vectorization.Vector;
import at.allaza.vectorization.relatedness.DistanceFunctions;
import at.allaza.vectorization.vectors.CompositeVector;
import at.allaza.vectorization.vectors.DenseVector;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Two groups of 2-d points: a1..a3 near (10,0) and b1..b3 near (0,10). */
public final class ClusteringFixture {

	/**
	 * A set of sets, so comparisons ignore the order of clusters and of ids.
	 */
	public static final Set<Set<String>> TWO_GROUPS = Set.of(Set.of("a1", "a2", "a3"), Set.of("b1", "b2", "b3"));

	/**
	 * IDS[i] names POINTS[i]; both arrays must keep the same length and order.
	 */
	private static final String[] IDS = { "a1", "a2", "a3", "b1", "b2", "b3" };
	private static final double[][] POINTS = { { 10, 0 }, { 10, 1 }, { 11, 0 }, { 0, 10 }, { 1, 10 }, { 0, 11 } };

	static {
		Logger.getLogger("").setLevel(Level.WARNING);
	}

	public static DefaultInstanceSet<Vector> points() throws Exception {
		return points(false);
	}

	/** The points as dense vectors, or as composites of two one-component dense children. */
	public static DefaultInstanceSet<Vector> points(boolean composite) throws Exception {
		DefaultInstanceSet<Vector> set = new DefaultInstanceSet<Vector>(Vector.class, new InMemoryStorage<String, Vector>());
		for (int i = 0; i < IDS.length; i++) {
			double[] p = POINTS[i];
			// In composite form each coordinate becomes its own one-component child, named x and
			// y; the dense form clones the row so vectors never share the POINTS arrays.
			Vector v = composite ? new CompositeVector(new String[] { "x", "y" }, new Vector[] {
					new DenseVector(new double[] { p[0] }), new DenseVector(new double[] { p[1] }) }, new int[] { 0, 0 })
					: new DenseVector(p.clone());
			set.addInstance(new Instance<Vector>(IDS[i], v));
		}
		return set;
	}

	/** The id sets of the top-level clusters. */
	public static Set<Set<String>> groups(Clustering<?> clustering) {
		// Each top-level cluster contributes its id set; nested children are not visited.
		Set<Set<String>> groups = new HashSet<Set<String>>();
		for (Cluster<?> cluster : clustering.getClusters()) {
			groups.add(cluster.getInstanceIds());
		}
		return groups;
	}

	/** The validity measure the caller hands in: squared distances to the centroids plus 5 per cluster, minimized. */
	public static ClusteringEvaluationFunction<Vector, InstanceSet<? extends Vector>, CentroidMetadata> validity() {
		return new ClusteringEvaluationFunction<Vector, InstanceSet<? extends Vector>, CentroidMetadata>() {
			@Override
			public double calculate(InstanceSet<? extends Vector> set, List<? extends Cluster<? extends CentroidMetadata>> clusters)
					throws InstanceSetException {
				// Worked example: for the two groups, the a centroid is (31/3, 1/3) and the
				// squared distances are 2/9, 5/9 and 5/9, giving 4/3 per group. Two clusters score
				// 8/3 + 10, about 12.67. One cluster scores about 307.7, and six singletons score
				// 30.
				double sum = 5 * clusters.size();
				for (Cluster<? extends CentroidMetadata> cluster : clusters) {
					for (String id : cluster.getInstanceIds()) {
						// The distance is squared by Math.pow, so every point adds its squared
						// Euclidean distance to its own cluster's centroid.
						sum += Math.pow(DistanceFunctions.EUCLIDEAN_DISTANCE.calculate(cluster.getMetadata().getCentroid(),
								set.getInstance(id).getData()), 2);
					}
				}
				return sum;
			}

			@Override
			public EvaluationFunctionType getType() {
				// Lower sums win, so the per-cluster penalty keeps selectors from simply adding
				// clusters.
				return EvaluationFunctionType.MINIMIZE;
			}
		};
	}
}
