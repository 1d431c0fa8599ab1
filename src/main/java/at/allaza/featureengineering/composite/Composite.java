package at.allaza.featureengineering.composite;

import java.util.Set;

/**
 * Groups one child data object per feature space under a single composite value.
 */
public interface Composite<I>
{
    /**
     * Set of IDs identifying the child data objects
     * @return
     */
    Set<String> getFeatureSpaceIds();

    I[] getChildren();

    I getChild(String featureSpaceId);
}
