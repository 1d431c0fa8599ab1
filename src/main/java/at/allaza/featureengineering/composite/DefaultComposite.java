package at.allaza.featureengineering.composite;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Composite over parallel arrays: child i belongs to featureSpaceIds[i]; children may be null.
 */
public class DefaultComposite<I> implements Composite<I>
{
    private final String[] featureSpaceIds;
    private final I[] children;

    public DefaultComposite(String[] featureSpaceIds, I[] children)
    {
        this.featureSpaceIds = featureSpaceIds;
        this.children = children;
    }

    /**
     * Read-only set of the feature space IDs in array order.
     */
    @Override
    public Set<String> getFeatureSpaceIds()
    {
        // A fresh copy on each call; duplicate ids collapse to their first position, and getChild
        // also returns the first match.
        return Collections.unmodifiableSet(new LinkedHashSet<String>(Arrays.asList(featureSpaceIds)));
    }

    @Override
    public I[] getChildren()
    {
        return children;
    }

    @Override
    public I getChild(String featureSpaceId)
    {
        for (int i = 0; i < featureSpaceIds.length; i++)
        {
            // Reaching a null id throws NullPointerException; an unknown id returns null, as does
            // a null child.
            if (featureSpaceIds[i].equals(featureSpaceId))
            {
                return children[i];
            }
        }
        return null;
    }
}
