/*
 * Joins several instance sets, one per feature space, into one set whose instances are composites
 * keyed by a shared instance ID. Construction stores the feature space IDs and their sets in
 * parallel arrays and records the union of all instance IDs once. Lookup, iteration and
 * forEachInstance then fetch the child data for an ID from each set in array order and pass it,
 * together with the IDs, to a CompositeFactory. Subset views share the parent's arrays and factory
 * and only narrow the ID set. Read-only Set and Collection views expose the arrays without copying
 * them.
 */
package at.allaza.featureengineering.composite;

import at.allaza.featureengineering.CompositeFactory;
import at.allaza.featureengineering.CriticalIterator;
import at.allaza.featureengineering.Instance;
import at.allaza.featureengineering.InstanceSet;
import at.allaza.featureengineering.InstanceSetException;
import at.allaza.featureengineering.procedures.InstanceSetProcedure;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Position i in featureSpaceIds and instanceSets is read as one feature space, so callers must
 * pass both arrays with the same length and order; every composite's child array follows that
 * order.
 */
public class DefaultCompositeInstanceSet<I extends Composite<CI>, CI> implements CompositeInstanceSet<I, CI>
{
    /**
     * Called once per produced instance by the iterator, by forEachInstance and by getInstance to
     * turn the ID array and the child array into an I.
     */
    private CompositeFactory<I, CI> compositeFactory;
    
    /**
     * An iterator that walks the first instance set and looks up the children
     * with the same ID in the other instance sets to produce composite vectors.
     */
    private class CompositeVectorIterator implements CriticalIterator<Instance<? extends I>, InstanceSetException>
    {
        /**
         * Drives the iteration, so only IDs this iterator yields become composites. With sets A{x,
         * y} and B{x, z}, the iteration yields x as [Ax, Bx] and y as [Ay, null], and never yields
         * z.
         */
        private CriticalIterator<? extends Instance<? extends CI>, InstanceSetException> baseIterator;

        public CompositeVectorIterator(
            CriticalIterator<? extends Instance<? extends CI>, InstanceSetException> baseIterator)
        {
            this.baseIterator = baseIterator;
        }
        
        /**
         * {@inheritDoc}
         * 
         * @return
         * @throws InstanceSetException
         */
        @Override
        public Instance<? extends I> next() throws InstanceSetException
        {
            // A null from the base iterator marks the end and is passed through unchanged.
            Instance<? extends CI> instance = baseIterator.next();
            if (instance == null)
            {
                return null;
            }
            String id = instance.getId();
            CI data = instance.getData();
            // Java cannot create a CI[] directly, so the array is built reflectively from
            // childClass; it has one slot per feature space and every slot starts as null.
            CI[] childData = (CI[]) Array.newInstance(childClass, instanceSets.length);
            // Slot 0 belongs to the first feature space, whose set feeds baseIterator, so this
            // slot needs no lookup.
            childData[0] = data;
            for (int i = 1; i < instanceSets.length; i++)
            {
                // As in forEachInstance, a set lacking this ID leaves its slot null.
                Instance<? extends CI> child = instanceSets[i].getInstance(id);
                if (child != null)
                {
                    childData[i] = child.getData();
                }
            }
            return new Instance<I>(id, compositeFactory.createComposite(featureSpaceIds, childData));
        }
    }
    
    /**
     * Read-only iterator over featureSpaceIds in array order; it backs featureSpaceIdSet.
     */
    private class FeatureSpaceIdIterator implements Iterator<String>
    {
        private int currentIndex = 0;
        
        @Override
        public boolean hasNext()
        {
            return currentIndex < featureSpaceIds.length;
        }

        @Override
        public String next()
        {
            String id = featureSpaceIds[currentIndex];
            currentIndex++;
            return id;
        }

        @Override
        public void remove()
        {
            throw new UnsupportedOperationException();
        }
    }
    
    /**
     * Same pattern over instanceSets; it backs instanceSetCollection.
     */
    private class InstanceSetIterator implements Iterator<InstanceSet<? extends CI>>
    {
        private int currentIndex = 0;
        
        @Override
        public boolean hasNext()
        {
            return currentIndex < instanceSets.length;
        }

        @Override
        public InstanceSet<? extends CI> next()
        {
            InstanceSet<? extends CI> set = instanceSets[currentIndex];
            currentIndex++;
            return set;
        }

        @Override
        public void remove()
        {
            throw new UnsupportedOperationException();
        }
    }
    
    /**
     * View restricted to a fixed ID set. It reuses the parent's arrays, factory and base sets
     * instead of copying data, and adds only the ID filter.
     */
    private class Subset implements CompositeInstanceSet<I, CI>
    {
        private final Set<String> instanceIds;
        
        public Subset(Set<String> instanceIds)
        {
            this.instanceIds = instanceIds;
        }

        @Override
        public void close() throws InstanceSetException {
            // Closes the parent's underlying sets, so the parent and every other view over those
            // sets are closed as well.
            DefaultCompositeInstanceSet.this.close();
        }

        @Override
        public <P extends InstanceSetProcedure<? super I, E>, E extends Exception> P forEachInstance(P procedure) 
            throws InstanceSetException, E
        {
            // Assembles composites the same way as the parent, but only over this view's IDs; an
            // ID missing from some sets still yields a composite with null slots.
            return DefaultCompositeInstanceSet.this.forEachInstance(instanceIds, procedure);
        }

        @Override
        public Set<String> getFeatureSpaceIds()
        {
            return DefaultCompositeInstanceSet.this.featureSpaceIdSet;
        }

        @Override
        public Instance<? extends I> getInstance(String id) throws InstanceSetException
        {
            // IDs outside the view give null. IDs inside the view go to the parent's strict
            // lookup, which throws when any set lacks the ID.
            if (instanceIds.contains(id))
            {
                return DefaultCompositeInstanceSet.this.getInstance(id);
            } else
            {
                return null;
            }
        }

        @Override
        public int getInstanceCount()
        {
            // The parent's subset intersects with its own IDs and this class's subset checks
            // containment, so every stored ID is known to the parent.
            return instanceIds.size();
        }

        @Override
        public Set<String> getInstanceIds()
        {
            // Returns the view's own set directly, so changes made through it change this view's
            // filter.
            return instanceIds;
        }
        
        @Override
        public InstanceSet<? extends CI> getInstanceSet(String featureSpaceId) 
        {
            InstanceSet<? extends CI> instanceSet = DefaultCompositeInstanceSet.this.getInstanceSet(featureSpaceId);
            // Narrows the matching child set to this view's IDs; an unknown feature space ID still
            // gives null.
            return instanceSet != null ? instanceSet.subset(instanceIds) : null;
        }
        
        @Override
        public int getInstanceSetCount()
        {
            return DefaultCompositeInstanceSet.this.getInstanceSetCount();
        }
        
        @Override
        public Collection<? extends InstanceSet<? extends CI>> getInstanceSets()
        {
            // Unlike getInstanceSet, this hands back the parent's collection, whose sets are not
            // narrowed to this view's IDs.
            return DefaultCompositeInstanceSet.this.getInstanceSets();
        }
        
        @Override
        public Class<?> getInstanceType() {
            return Composite.class;
        }

        @Override
        public CriticalIterator<Instance<? extends I>, InstanceSetException> iterator()
            throws InstanceSetException
        {
            // Uses the same first-set-driven iteration as the parent, after first cutting the
            // first set down to this view's IDs; IDs in the view but absent from the first set are
            // not visited.
            return new CompositeVectorIterator(instanceSets[0].subset(instanceIds).iterator());
        }

        @Override
        public CompositeInstanceSet<I, CI> subset(Collection<String> instanceIds)
        {
            // Copying into a HashSet drops duplicates and keeps the new view independent of the
            // caller's collection.
            Set<String> set = new HashSet<String>(instanceIds);
            // Stricter than the parent's subset, which intersects silently. If this view holds {x,
            // y} and the request is {y, z}, this method throws, while the parent would return a
            // view of {y}.
            if (!this.instanceIds.containsAll(set))
            {
                throw new IllegalArgumentException(
                    "Set of instance IDs not contained in instance IDs of base set");
            }
            return new Subset(set);
        }

        @Override
        public String toString()
        {
            return DefaultCompositeInstanceSet.this.toString() + " Subset";
        }
    }
    
    /**
     * Orders the feature spaces by the map's entry iteration and fills both arrays from the same
     * entry, so index i pairs a key with its set. A LinkedHashMap {a->A, b->B} gives ids [a, b]
     * and sets [A, B], so child 0 of each composite comes from A.
     */
    public static<CI> DefaultCompositeInstanceSet<Composite<CI>, CI> create(
        Class<CI> childClass,
        Map<String, ? extends InstanceSet<? extends CI>> instanceSets)
        throws InstanceSetException
    {
        String[] featureSpaceIds = new String[instanceSets.size()];
        InstanceSet<? extends CI>[] sets = new InstanceSet[featureSpaceIds.length];
        int i = 0;
        for (Map.Entry<String, ? extends InstanceSet<? extends CI>> entry : instanceSets.entrySet())
        {
            featureSpaceIds[i] = entry.getKey();
            sets[i] = entry.getValue();
            i++;
        }
        return new DefaultCompositeInstanceSet<Composite<CI>, CI>(
            childClass, 
            featureSpaceIds, 
            sets, 
            new DefaultCompositeFactory<CI>());
    }
    
    public static<CI> DefaultCompositeInstanceSet<Composite<CI>, CI> create(
        Class<CI> childClass,
        String[] featureSpaceIds, 
        InstanceSet<? extends CI>[] instanceSets) 
        throws InstanceSetException 
    {
        return new DefaultCompositeInstanceSet<Composite<CI>, CI>(
            childClass, 
            featureSpaceIds, 
            instanceSets, 
            new DefaultCompositeFactory<CI>());
    }

    /**
     * Overload for callers that need their own composite type I; the other two overloads fix the
     * factory to DefaultCompositeFactory.
     */
    public static<I extends Composite<CI>, CI> DefaultCompositeInstanceSet<I, CI> create(
        Class<CI> childClass,
        String[] featureSpaceIds, 
        InstanceSet<? extends CI>[] instanceSets,
        CompositeFactory<I, CI> compositeFactory) 
        throws InstanceSetException 
    {
        return new DefaultCompositeInstanceSet<I, CI>(
            childClass, 
            featureSpaceIds, 
            instanceSets,
            compositeFactory);
    }

    /**
     * Read-only Set view that reads featureSpaceIds on every call instead of copying it, and every
     * mutator throws UnsupportedOperationException. The view is created before the constructor
     * assigns the array; this works because its methods read the outer field only when they are
     * invoked.
     */
    private Set<String> featureSpaceIdSet = 
        new Set<String>()
        {
            @Override
            public boolean add(String e)
            {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean addAll(Collection<? extends String> c)
            {
                throw new UnsupportedOperationException();
            }

            @Override
            public void clear()
            {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean contains(Object o)
            {
                // Linear scan that calls o.equals, so o must not be null, and the cost grows with
                // the number of feature spaces.
                for (String featureSpaceId : featureSpaceIds)
                {
                    if (o.equals(featureSpaceId))
                    {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean containsAll(Collection<?> c)
            {
                for (Object o : c)
                {
                    if (!contains(o))
                    {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public boolean isEmpty()
            {
                return (featureSpaceIds.length == 0);
            }

            @Override
            public Iterator<String> iterator()
            {
                return new FeatureSpaceIdIterator();
            }

            @Override
            public boolean remove(Object o)
            {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean removeAll(Collection<?> c)
            {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean retainAll(Collection<?> c)
            {
                throw new UnsupportedOperationException();
            }

            @Override
            public int size()
            {
                return featureSpaceIds.length;
            }

            @Override
            public Object[] toArray()
            {
                Object[] result = new Object[featureSpaceIds.length];
                System.arraycopy(featureSpaceIds, 0, result, 0, featureSpaceIds.length);
                return result;
            }

            @Override
            public <T> T[] toArray(T[] a)
            {
                // Follows the Collection.toArray contract: an array that is too short is replaced
                // by a new one of the same runtime type, and a longer array gets a null right
                // after the last copied element.
                if (a.length < featureSpaceIds.length)
                {
                    return (T[]) Arrays.copyOf(featureSpaceIds,
                        featureSpaceIds.length,
                        a.getClass());
                }
                System.arraycopy(featureSpaceIds, 0, a, 0, featureSpaceIds.length);
                if (a.length > featureSpaceIds.length)
                {
                    a[featureSpaceIds.length] = null;
                }
                return a;
            }
        };
    
    /**
     * Read-only Collection view over instanceSets, following the same rules as featureSpaceIdSet;
     * contains compares the argument with each set's equals.
     */
    private Collection<? extends InstanceSet<? extends CI>> instanceSetCollection = 
        new Collection<InstanceSet<? extends CI>>()
        {
            @Override
            public boolean add(InstanceSet<? extends CI> e)
            {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean addAll(Collection<? extends InstanceSet<? extends CI>> c)
            {
                throw new UnsupportedOperationException();
            }

            @Override
            public void clear()
            {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean contains(Object o)
            {
                for (InstanceSet<?> instanceSet : instanceSets)
                {
                    if (instanceSet.equals(o))
                    {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean containsAll(Collection<?> c)
            {
                for (Object o : c)
                {
                    if (!contains(o))
                    {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public boolean isEmpty()
            {
                return (instanceSets.length == 0);
            }

            @Override
            public Iterator<InstanceSet<? extends CI>> iterator()
            {
                return new InstanceSetIterator();
            }

            @Override
            public boolean remove(Object o)
            {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean removeAll(Collection<?> c)
            {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean retainAll(Collection<?> c)
            {
                throw new UnsupportedOperationException();
            }

            @Override
            public int size()
            {
                return instanceSets.length;
            }

            @Override
            public Object[] toArray()
            {
                Object[] result = new Object[instanceSets.length];
                System.arraycopy(instanceSets, 0, result, 0, instanceSets.length);
                return result;
            }

            @Override
            public <T> T[] toArray(T[] a)
            {
                if (a.length < instanceSets.length)
                {
                    return (T[]) Arrays.copyOf(instanceSets,
                        instanceSets.length,
                        a.getClass());
                }
                System.arraycopy(instanceSets, 0, a, 0, instanceSets.length);
                if (a.length > instanceSets.length)
                {
                    a[instanceSets.length] = null;
                }
                return a;
            }
        };
    
    /**
     * Runtime element type used to allocate each composite's child array.
     */
    protected final Class<CI> childClass;
    protected final String[] featureSpaceIds;
    protected final InstanceSet<? extends CI>[] instanceSets;
    /**
     * Union of all sets' instance IDs, taken once in the constructor. IDs added to a base set
     * later are not seen by the count, by forEachInstance or by subset.
     */
    protected final Set<String> instanceIds;
    
    private DefaultCompositeInstanceSet(
        Class<CI> childClass,
        String[] featureSpaceIds, 
        InstanceSet<? extends CI>[] instanceSets,
        CompositeFactory<I, CI> compositeFactory)
        throws InstanceSetException
    {
        this.childClass = childClass;
        this.featureSpaceIds = featureSpaceIds;
        this.instanceSets = instanceSets;
        this.compositeFactory = compositeFactory;
        // Reads the ID collection of every set, so construction fails with InstanceSetException if
        // any set cannot list its IDs.
        this.instanceIds = collectInstanceIds(instanceSets);
    }
    
    private static Set<String> collectInstanceIds(InstanceSet<?>[] instanceSets)
        throws InstanceSetException
    {
        // Index 0 is read unconditionally, so an empty instanceSets array fails here. Example:
        // A{x, y} and B{y, z} give the union {x, y, z}, which means three instances.
        Set<String> instanceIds = new HashSet<String>(instanceSets[0].getInstanceIds());
        for (int i = 1; i < instanceSets.length; i++)
        {
            instanceIds.addAll(instanceSets[i].getInstanceIds());
        }
        return instanceIds;
    }

    @Override
    public void close() throws InstanceSetException
    {
        // Closes each set in array order; an exception from one set propagates, and the sets after
        // it are not reached.
        for (InstanceSet<? extends CI> instanceSet : instanceSets)
        {
            instanceSet.close();
        }
    }

    @Override
    public <P extends InstanceSetProcedure<? super I, E>, E extends Exception> P forEachInstance(P procedure) 
        throws InstanceSetException, E
    {
        // Visits the full ID union, so each ID appears once even when only some of the sets hold
        // it.
        return forEachInstance(instanceIds, procedure);
    }

    private <P extends InstanceSetProcedure<? super I, E>, E extends Exception> P forEachInstance(Set<String> instanceIds, P procedure) 
        throws InstanceSetException, E
    {
        // FIXME: should instances without CI be included?
        for (String instanceId : instanceIds)
        {
            // IDs come in the HashSet's order, which is not predictable. Slots for sets without
            // this ID stay null, whereas getInstance throws in that case.
            CI[] childData = (CI[]) Array.newInstance(childClass, instanceSets.length);
            for (int i = 0; i < instanceSets.length; i++)
            {
                Instance<? extends CI> instance = instanceSets[i].getInstance(instanceId);
                if (instance != null)
                {
                    childData[i] = instance.getData();
                }
            }
            I composite = compositeFactory.createComposite(featureSpaceIds, childData);
            Instance<I> compositeInstance = new Instance<I>(instanceId, composite);
            
            // A false return ends the walk early; the procedure is returned either way so the
            // caller can read what it gathered.
            if (!procedure.processInstance(compositeInstance))
            {
                break;
            }
        }
        return procedure;
    }
    
    /**
     * {@inheritDoc}
     * 
     * @return 
     */
    @Override
    public Set<String> getFeatureSpaceIds()
    {
        return featureSpaceIdSet;
    }

    /**
     * {@inheritDoc}
     * 
     * @param instanceId
     * @return
     * @throws InstanceSetException 
     */
    @Override
    public Instance<I> getInstance(String instanceId) throws InstanceSetException
    {
        // Strict lookup: every set must hold the ID. With A{x, y} and B{y, z}, getInstance("y")
        // builds [Ay, By], while getInstance("x") throws an exception naming B.
        CI[] childData = (CI[]) Array.newInstance(childClass, instanceSets.length);
        for (int i = 0; i < instanceSets.length; i++)
        {
            Instance<? extends CI> instance = instanceSets[i].getInstance(instanceId);
            if (instance == null)
            {
                throw new InstanceSetException(
                    "Feature space '"
                    + featureSpaceIds[i]
                    + "' does not contain a vector for id '"
                    + instanceId + "'");
            }
            childData[i] = instance.getData();
        }
        return new Instance<I>(instanceId, compositeFactory.createComposite(featureSpaceIds, childData));
    }

    /**
     * {@inheritDoc}
     * 
     * @return
     */
    @Override
    public int getInstanceCount()
    {
        return instanceIds.size();
    }

    /**
     * {@inheritDoc}
     * 
     * @return
     * @throws InstanceSetException
     */
    @Override
    public Set<String> getInstanceIds() throws InstanceSetException
    {
        // Read-only wrapper over the live internal set, so no copy is made on each call.
        return Collections.unmodifiableSet(instanceIds);
    }

    @Override
    public InstanceSet<? extends CI> getInstanceSet(String featureSpaceId)
    {
        // The first match wins if an ID appears twice; an unknown ID gives null.
        for (int i = 0; i < featureSpaceIds.length; i++)
        {
            if (featureSpaceIds[i].equals(featureSpaceId))
            {
                return instanceSets[i];
            }
        }
        return null;
    }

    @Override
    public int getInstanceSetCount()
    {
        return instanceSets.length;
    }

    @Override
    public Collection<? extends InstanceSet<? extends CI>> getInstanceSets()
    {
        return instanceSetCollection;
    }
    
    @Override
    public Class<?> getInstanceType() {
        // Reports the Composite interface, not the concrete type the factory produces.
        return Composite.class;
    }

    /**
     * {@inheritDoc}
     * 
     * @return
     * @throws InstanceSetException
     */
    @Override
    public CriticalIterator<Instance<? extends I>, InstanceSetException> iterator() 
        throws InstanceSetException
    {
        // Leaves ordering and coverage to the first set's iterator; IDs held only by other sets
        // are never produced.
        return new CompositeVectorIterator(instanceSets[0].iterator());
    }

    @Override
    public CompositeInstanceSet<I, CI> subset(Collection<String> instanceIds)
    {
        // Intersects the request with the known union, so unknown IDs are dropped rather than
        // rejected; an empty or disjoint request gives an empty view.
        Set<String> set = new HashSet<String>(this.instanceIds);
        set.retainAll(instanceIds);
        return new Subset(set);
    }

    /**
     * {@inheritDoc}
     * 
     * @return
     */
    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        // Reads featureSpaceIds[0] first, so at least one feature space is needed; ids [a, b]
        // print as CompositeInstanceSet [a, b].
        buffer.append("CompositeInstanceSet [").append(featureSpaceIds[0]);
        for (int i = 1; i < featureSpaceIds.length; i++)
        {
            buffer.append(", ").append(featureSpaceIds[i]);
        }
        buffer.append(']');
        return buffer.toString();
    }
}
