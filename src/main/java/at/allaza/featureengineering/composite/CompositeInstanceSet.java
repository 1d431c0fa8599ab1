package at.allaza.featureengineering.composite;

import at.allaza.featureengineering.InstanceSet;

import java.util.Collection;
import java.util.Set;

/**
 * Composite instance set whose composites carry one child per underlying instance set, keyed by
 * feature space ID.
 */
public interface CompositeInstanceSet<I extends Composite<CI>, CI> extends InstanceSet<I>
{
    /**
     * Set of IDs of the feature spaces constituting this composite instance set
     * @return 
     */
    Set<String> getFeatureSpaceIds();
    
    /**
     * Get the instance set on which this composite instance set is based.
     * @param featureSpaceId
     * @return {@link InstanceSet} for specified ID or null.
     */
    InstanceSet<? extends CI> getInstanceSet(String featureSpaceId);

    /**
     * Get the instance sets on which this composite instance set is based.
     * @return 
     */
    Collection<? extends InstanceSet<? extends CI>> getInstanceSets();
    
    /**
     * Get the number of instance sets in this composite instance set
     * @return 
     */
    int getInstanceSetCount();
    
    /**
     * Create a composite that contains only the instances with IDs contained in the 
     * specified collection.
     * 
     * @param instanceIds
     * @return 
     */
    CompositeInstanceSet<I, CI> subset(Collection<String> instanceIds);
}
