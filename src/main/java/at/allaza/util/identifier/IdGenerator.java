package at.allaza.util.identifier;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Abstract base class to generate IDs.
 * @param <IDTYPE> the actual type of the ID
 */
public abstract class IdGenerator<IDTYPE extends Serializable> {
    /**
     * Caching instances for specific ID types. The key is the class of the ID type.
     */
    private static HashMap<Object, IdGenerator<?>> instances = new HashMap<Object, IdGenerator<?>>();

    /**
     * Can only be constructed by sub-classes.
     */
    protected IdGenerator() {
    }

    /**
     * Constructs an ID generator for the concrete ID type.
     * The method is not synchronized, i.e. two different instances could be created concurrently for one ID type.
     * @param <IDTYPE> the actual type of the ID, either Integer or Long
     * @param prototype only used to determine the type of type
     * @return the id generator of the concrete type
     */
    @SuppressWarnings("unchecked")
    public static <IDTYPE extends Number> IdGenerator<IDTYPE> getInstance(final IDTYPE prototype) {
        // One generator per prototype class is cached for the life of the class; a null prototype
        // fails here with a NullPointerException.
        if (!instances.containsKey(prototype.getClass())) {
            if (prototype instanceof Integer) {
                // The cached generator uses the shared static counter, so its numbers come from
                // the same sequence as any other default UniqueIntegerGenerator.
                instances.put(prototype.getClass(), new UniqueIntegerGenerator());
            } else if (prototype instanceof Long) {
                instances.put(prototype.getClass(), new UniqueLongGenerator());
            } else {
                // Any other Number subtype, e.g. Short or BigInteger, is rejected even though the
                // signature accepts it.
                throw new IllegalArgumentException("IDTYPE must be either " + Integer.class.getSimpleName() + " or "
                                + Long.class.getSimpleName() + ".");
            }
        }

        // The unchecked cast holds because the key is the prototype's own class.
        return ((IdGenerator<IDTYPE>) instances.get(prototype.getClass()));
    }

    /**
     * Convenience method, that provides an ID generator for Integer ID's.
     * @return the integer generator
     */
    public static IdGenerator<Integer> getIntegerGenerator() {
        // The value of the prototype is irrelevant; only its class selects the generator.
        return getInstance(new Integer(0));
    }

    /**
     * Convenience method, that provides an ID generator for Long ID's.
     * @return the long generator
     */
    public static IdGenerator<Long> getLongGenerator() {
        return getInstance(new Long(0));
    }

    /**
     * Provides the next ID.
     * The method must be thread-safe.
     * @return the next available ID
     */
    abstract public IDTYPE nextId();
}
