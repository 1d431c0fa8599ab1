package at.allaza.util.identifier;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Generator for long IDs, with the same sharing rules as the integer generator.
 */
public class UniqueLongGenerator extends IdGenerator<Long> {
    /**
     * Used by all instances which are generated with <code>individual == false</code> (implicitly and explicitly).
     */
    private static final AtomicLong staticIdentifier = new AtomicLong();

    /**
     * The identifier used for this instance.
     * It could point to the static shared identifier or contain an individual identifier.
     */
    private final AtomicLong identifier;

    /**
     * Create an instance that uses the static shared identifier.
     */
    public UniqueLongGenerator() {
        // Shares the counter with every other default instance and with
        // IdGenerator.getLongGenerator().
        this.identifier = staticIdentifier;
    }

    /**
     * Create an instance with a flag to enforce the creation of an individual identifier.
     * @param individual if <code>true</code> this instance doesn't use the static shared identifier
     */
    public UniqueLongGenerator(final boolean individual) {
        if (individual) {
            this.identifier = new AtomicLong();
        } else {
            this.identifier = staticIdentifier;
        }
    }

    /**
     * Create an instance with a given identifier.
     * @param start the initial value for the identifier
     */
    public UniqueLongGenerator(final long start) {
        // Always an individual counter; the first ID returned is start itself.
        this.identifier = new AtomicLong(start);
    }

    /**
     * Provides the next ID.
     * The method is thread-safe.
     * @return the newly generated ID
     */
    @Override
    public Long nextId() {
        // Returns the current value, then increments; after Long.MAX_VALUE it wraps to
        // Long.MIN_VALUE.
        return (this.identifier.getAndIncrement());
    }
}
