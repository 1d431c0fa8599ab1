package at.allaza.util.identifier;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Generator for integer IDs.
 */
public class UniqueIntegerGenerator extends IdGenerator<Integer> {
    /**
     * Used by all instances which are generated with <code>individual == false</code> (implicitly and explicitly).
     */
    private static final AtomicInteger staticIdentifier = new AtomicInteger();

    /**
     * The identifier used for this instance.
     * It could point to the static shared identifier or contain an individual identifier.
     */
    private final AtomicInteger identifier;

    /**
     * Create an instance that uses the static shared identifier.
     */
    public UniqueIntegerGenerator() {
        // Shares the counter with every other default instance and with the generator
        // IdGenerator.getIntegerGenerator() returns.
        this.identifier = staticIdentifier;
    }

    /**
     * Create an instance with a flag to enforce the creation of an individual identifier.
     * @param individual if <code>true</code> this instance doesn't use the static shared identifier
     */
    public UniqueIntegerGenerator(final boolean individual) {
        if (individual) {
            this.identifier = new AtomicInteger();
        } else {
            this.identifier = staticIdentifier;
        }
    }

    /**
     * Create an instance with a given identifier.
     * @param start the initial value for the identifier
     */
    public UniqueIntegerGenerator(final int start) {
        // Always an individual counter; the first ID returned is start itself.
        this.identifier = new AtomicInteger(start);
    }

    /**
     * Provides the next ID.
     * The method is thread-safe.
     * @return the newly generated ID
     */
    @Override
    public Integer nextId() {
        // Returns the current value, then increments, so the sequence starts at 0 (or start).
        // After Integer.MAX_VALUE it wraps to Integer.MIN_VALUE.
        return (this.identifier.getAndIncrement());
    }
}
