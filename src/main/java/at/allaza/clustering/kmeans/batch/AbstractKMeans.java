/*
 * Runs batch k-means over the vectors of an instance set. A seed selector picks the starting
 * centroids, and each one becomes a cluster carrying KMeansMetadata. A fixed number of rounds then
 * alternates two steps: assign every instance to its most related centroid, then rebuild each
 * centroid from its members. Subclasses choose the starting score, which direction of comparison
 * counts as better and how a summed centroid is normalized, so the same loop serves both distances
 * and similarities. During the rounds, membership is held in each metadata's vector list.
 * Afterwards the ids are moved into the clusters and those lists are emptied.
 */
package at.allaza.clustering.kmeans.batch;

import at.allaza.clustering.Cluster;
import at.allaza.clustering.Clustering;
import at.allaza.clustering.ClusteringException;
import at.allaza.clustering.FlatClusterer;
import at.allaza.clustering.RelatednessFunctionBasedClusterer;
import at.allaza.clustering.events.ClustererListener;
import at.allaza.clustering.kmeans.seedselection.SeedSelector;
import at.allaza.featureengineering.Instance;
import at.allaza.featureengineering.InstanceSet;
import at.allaza.featureengineering.InstanceSetException;
import at.allaza.featureengineering.functions.RelatednessFunction;
import at.allaza.featureengineering.procedures.InstanceSetProcedure;
import at.allaza.vectorization.Vector;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public abstract class AbstractKMeans<F extends RelatednessFunction<Vector>> implements
		RelatednessFunctionBasedClusterer<Vector, InstanceSet<? extends Vector>, KMeansMetadata, F>,
		FlatClusterer<Vector, InstanceSet<? extends Vector>, KMeansMetadata>
{
	
	private final int numClusters;
	private final int iterations;
	/**
	 * Not final, so setRelatednessFunction can replace it; the labeling step reads this field on
	 * every comparison.
	 */
	private F relatednessFunction;
	private final SeedSelector seedSelector;
	
	/**
	 * Optional; when it is null, no per-iteration notification is sent.
	 */
	private ClustererListener<? super KMeansMetadata> listener;
	
	private Logger log = Logger.getLogger(getClass().getSimpleName());

	protected AbstractKMeans(int numClusters, int iterations, F relatednessFunction, SeedSelector seedSelector)
	{
		this.numClusters = numClusters;
		this.iterations = iterations;
		this.relatednessFunction = relatednessFunction;
		this.seedSelector = seedSelector;
	}

	@Override
	public Clustering<KMeansMetadata> cluster(InstanceSet<? extends Vector> instanceSet) throws ClusteringException
	{
		// Every Throwable, including failures from seed selection, labeling or normalization, is
		// rethrown wrapped in a ClusteringException.
		try
		{
			List<Instance<? extends Vector>> vectors = getInstanceVectors(instanceSet);
			
			long start = System.nanoTime();

			List<Vector> centroids = seedSelector.selectSeeds(vectors, numClusters);

			log.info("selected centroids, " + (System.nanoTime() - start) / 1e9);

			Clustering<KMeansMetadata> clustering = createClustering(centroids);

			log.info("instance vectors: " + vectors.size() + ", centroids: " + centroids.size());
			
			// Labeling always runs before update in each round. With zero iterations, clusters
			// therefore get no members and keep the seed centroids unchanged.
			for (int i = 0; i < iterations; i++)
			{
				label(clustering, vectors);
				
				update(clustering);
				
				// The listener sees the clustering after the centroids are rebuilt, with members
				// still in the metadata vector lists.
				if(listener != null)
				{
					listener.iterationComplete(clustering);
				}
				
				log.info("completed iteration " + (i + 1) + "/" + iterations);
			}
			
			// Copies the ids of the members from the last labeling into each cluster, then empties
			// the vector lists so the returned metadata keeps centroids but no instance
			// references.
			for(Cluster<KMeansMetadata> cluster : clustering.getClusters())
			{
				KMeansMetadata metadata = cluster.getMetadata();
				
				for(Instance<? extends Vector> v : metadata.getVectors())
				{
					cluster.getInstanceIds().add(v.getId());
				}
				
				metadata.getVectors().clear();
			}
			
			log.info("completed clustering: " + (System.nanoTime() - start) / 1e9);
			
			return clustering;
		}
		catch (Throwable t)
		{
			throw new ClusteringException("Failed to cluster FeatureSpace", t);
		}
	}

	private void label(Clustering<KMeansMetadata> clustering, List<Instance<? extends Vector>> vectors)
	{
		long start = System.nanoTime();
		
		for (Cluster<KMeansMetadata> cluster : clustering.getClusters())
		{
			// Member lists are rebuilt from scratch each round, so each instance sits in exactly
			// one cluster's list per labeling.
			cluster.getMetadata().getVectors().clear();
		}
		
		for (Instance<? extends Vector> v : vectors)
		{
			Cluster<KMeansMetadata> closest = null;
			// The subclass supplies the starting best score. For KMeans with distances 3, 1 and 2
			// to three centroids, the best starts at infinity: 3 wins, 1 wins, 2 does not, so the
			// instance joins the second cluster.
			double closestDistance = getMinimalRelatedness();
			for (Cluster<KMeansMetadata> cluster : clustering.getClusters())
			{
				double distance = relatednessFunction.calculate(cluster.getMetadata().getCentroid(), v
						.getData());
				distance = postProcessDistance(distance, cluster);

				// The null check makes the first cluster win even when no score beats the starting
				// value. With no clusters at all, closest stays null and the add below throws.
				if (isMoreRelated(distance, closestDistance) || closest == null)
				{
					closestDistance = distance;
					closest = cluster;
				}
			}
			
			closest.getMetadata().getVectors().add(v);
		}

		log.info("completed labeling, " + (System.nanoTime() - start) / 1e9);
	}

	private void update(Clustering<KMeansMetadata> clustering)
	{
		long start = System.nanoTime();

		for (Cluster<KMeansMetadata> cluster : clustering.getClusters())
		{
			Vector centroid = cluster.getMetadata().getCentroid();
			
			// The centroid is the same object the seed selector returned; it is cleared and
			// refilled in place. For example, members (1,2) and (3,4) sum to (4,6), and KMeans
			// then halves this to (2,3).
			cluster.getInstanceIds().clear();
			centroid.clear();
			
			List<Instance<? extends Vector>> vectors = cluster.getMetadata().getVectors();
			
			for(Instance<? extends Vector> v : vectors)
			{
				cluster.getInstanceIds().add(v.getId());
				centroid.add(v.getData());
			}
			
			normalizeCentroid(centroid, cluster);
		}

		log.info("completed centroids update, " + (System.nanoTime() - start) / 1e9);
	}

	private Clustering<KMeansMetadata> createClustering(List<Vector> centroids)
	{
		Clustering<KMeansMetadata> clustering = new Clustering<KMeansMetadata>();
		
		for(Vector centroid : centroids)
		{
			Cluster<KMeansMetadata> cluster = new Cluster<KMeansMetadata>();
			KMeansMetadata metadata = new KMeansMetadata(centroid);
			cluster.setMetadata(metadata);
			clustering.getClusters().add(cluster);
		}
		
		return clustering;
	}

	private List<Instance<? extends Vector>> getInstanceVectors(InstanceSet<? extends Vector> instanceSet)
			throws InstanceSetException
	{
		long start = System.nanoTime();
		
		// The list is presized to the instance count and filled by visiting every instance in the
		// set.
		final List<Instance<? extends Vector>> vectors = new ArrayList<Instance<? extends Vector>>(
				instanceSet.getInstanceCount());
		instanceSet.forEachInstance(new InstanceSetProcedure<Vector, RuntimeException>()
		{
			@Override
			public boolean processInstance(Instance<? extends Vector> instance)
			{
				vectors.add(instance);
				return true;
			}
		});
		
		log.info("fetched instances vectors, " + (System.nanoTime() - start) / 1e9);
		
		return vectors;
	}

	@Override
    public void setClustererListener(ClustererListener<? super KMeansMetadata> listener)
    {
	    this.listener = listener;	    
    }

	@Override
	public ClustererListener<? super KMeansMetadata> getClustererListener()
	{
		return listener;
	}
	
	/**
	 * Starting best score that the first compared cluster is measured against.
	 */
	protected abstract double getMinimalRelatedness();
	
	/**
	 * Hook for adjusting a raw score per cluster before comparison; by default it returns the
	 * score unchanged.
	 */
	protected double postProcessDistance(double distance, Cluster<KMeansMetadata> cluster)
	{
		return distance;
	}
	
	/**
	 * True when the first score counts as better than the second.
	 */
	protected abstract boolean isMoreRelated(double relatedness, double otherRelatedness);
	
	/**
	 * Turns the summed member data held in the centroid into the cluster's new centroid.
	 */
	protected abstract void normalizeCentroid(Vector centroid, Cluster<KMeansMetadata> cluster);

	public int getNumClusters()
	{
		return numClusters;
	}

	public int getIterations()
	{
		return iterations;
	}

	@Override
	public F getRelatednessFunction()
	{
		return relatednessFunction;
	}

	@Override
	public void setRelatednessFunction(F relatednessFunction)
	{
		this.relatednessFunction = relatednessFunction;
	}

	public SeedSelector getSeedSelector()
	{
		return seedSelector;
	}
}
