/*
 * Builds composites in the default way: each call wraps the given feature space IDs and their
 * matching child data array in a new DefaultComposite.
 */
package at.allaza.featureengineering.composite;

import at.allaza.featureengineering.CompositeFactory;

public class DefaultCompositeFactory<I> implements CompositeFactory<Composite<I>, I>
{
    /**
     * {@inheritDoc}
     * 
     * @param featureSpaceIds
     * @param childData
     * @return 
     */
    @Override
    public Composite<I> createComposite(String[] featureSpaceIds, I[] childData)
    {
        return new DefaultComposite<I>(featureSpaceIds, childData);
    }
}
