package at.allaza.clustering.hierarchical.agglomerative;

/**
 * The linkage: how the distance from a merged cluster to another cluster follows from the distances
 * of its two parts (a and b, with na and nb instances) to that cluster.
 */
public enum ClusterSimilarity {

	/** The closest pair of instances. */
	SINGLE {
		@Override
		public double update(final double distanceA, final double distanceB, final int sizeA, final int sizeB) {
			return Math.min(distanceA, distanceB);
		}
	},

	/** The farthest pair of instances. */
	COMPLETE {
		@Override
		public double update(final double distanceA, final double distanceB, final int sizeA, final int sizeB) {
			return Math.max(distanceA, distanceB);
		}
	},

	/** The mean over all pairs of instances. */
	AVERAGE {
		@Override
		public double update(final double distanceA, final double distanceB, final int sizeA, final int sizeB) {
			// Weighting by size keeps the mean over all pairs exact: parts of 2 and 3 at distances
			// 1 and 4 give (2 + 12) / 5 = 2.8.
			return (sizeA * distanceA + sizeB * distanceB) / (sizeA + sizeB);
		}
	};

	/**
	 * sizeA and sizeB are the sizes of the two parts before the merge.
	 */
	public abstract double update(double distanceA, double distanceB, int sizeA, int sizeB);
}
