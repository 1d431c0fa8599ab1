/*
 * Tests the id generators: the generator is chosen by the type of the argument, the long
 * generators share one static counter, and an int generator can have its own counter or a given
 * start value.
 */
package at.allaza.util.identifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class IdGeneratorTest {

    @Test
    void generatorsCountUpPerTypeAndShareTheStaticCounter() {
        IdGenerator<Long> longs = IdGenerator.getLongGenerator();
        // A Long argument selects the same long generator.
        assertSame(longs, IdGenerator.getInstance(5L));
        long next = longs.nextId();
        // A new UniqueLongGenerator continues from the shared counter, so its first id is one past
        // the previous one.
        assertEquals(next + 1, new UniqueLongGenerator().nextId());
        assertEquals(10, new UniqueIntegerGenerator(10).nextId());
        // true gives this generator a private counter that starts at 0.
        UniqueIntegerGenerator own = new UniqueIntegerGenerator(true);
        assertEquals(0, own.nextId());
        assertEquals(1, own.nextId());
        // Double has no generator, so getInstance rejects it.
        assertThrows(IllegalArgumentException.class, () -> IdGenerator.getInstance(1.0));
    }
}
