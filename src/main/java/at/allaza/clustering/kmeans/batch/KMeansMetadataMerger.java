package at.allaza.clustering.kmeans.batch;

import at.allaza.clustering.utils.MetadataMerger;
import at.allaza.featureengineering.Instance;
import at.allaza.vectorization.Vector;

import java.util.Iterator;
import java.util.List;

/**
 * Merges KMeansMetadata instances in a very greedy way -- no optimization here
 */
public class KMeansMetadataMerger implements MetadataMerger<KMeansMetadata>
{
	@Override
	public KMeansMetadata merge(List<KMeansMetadata> metadata)
	{
		
		Iterator<KMeansMetadata> iterator = metadata.iterator();
		
		// Requires a non-empty list, as the first entry supplies a centroid shape via copy.
		KMeansMetadata first = iterator.next();
		
		// A copy is cleared so the source centroid is left untouched.
		Vector centroid = first.getCentroid().copy();
		
		centroid.clear();
		
		KMeansMetadata result = new KMeansMetadata(centroid);
		
		List<Instance<? extends Vector>> instances = result.getVectors();
		
		instances.addAll(first.getVectors());
		
		while(iterator.hasNext())
		{
			instances.addAll(iterator.next().getVectors());
		}
		
		// A finished clustering has emptied its vector lists, so then the merged centroid is the
		// mean of the input centroids.
		if(instances.isEmpty())
		{
			for(KMeansMetadata m : metadata)
			{
				centroid.add(m.getCentroid());
			}
			centroid.scale(1.0 / metadata.size());
			return result;
		}
		
		for(Instance<? extends Vector> instance : instances)
		{
			centroid.add(instance.getData());
		}
		
		// Plain mean of all pooled instances, regardless of the merged clusters' earlier
		// centroids.
		centroid.scale(1.0 / instances.size());
		
		return result;
	}
	
}
