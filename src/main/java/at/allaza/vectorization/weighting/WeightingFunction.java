package at.allaza.vectorization.weighting;

import at.allaza.vectorization.Vector;

/**
 * Re-weights the components of a vector in place; the library's caller hands in the
 * implementation.
 */
public interface WeightingFunction {

    /**
     * Changes the given vector itself; nothing is returned.
     */
    void weight(Vector vector);
}
