/*
 * Tests entropy, joint entropy, conditional entropy and mutual information, all in bits, and the
 * pointwise mutual information computed from counts.
 */
package at.allaza.util.math;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class EntropyCalculatorTest {

    @Test
    void entropiesAndMutualInformation() {
        EntropyCalculator same = new EntropyCalculator(10, 5, 5, 5);
        assertEquals(1.0, same.getMutualInformation(), 1e-9);
        assertEquals(1.0, same.getJointEntropy(), 1e-9);
        assertEquals(0.0, new EntropyCalculator(4, 2, 2, 1).getMutualInformation(), 1e-9);
        // -(0.25·log2 0.25 + 0.75·log2 0.75) = 0.5 + 0.311 = 0.811.
        assertEquals(0.811, EntropyCalculator.getEntropy(0.25), 1e-3);
        // 1.0 is log2((10·100)/(20·25)) = log2 2.
        assertEquals(1.0, PointwiseEntropyCalculator.getPointwiseMutualInformation(100, 20, 25, 10), 1e-9);
    }

    @Test
    void disjointVariablesShareOneBit() {
        EntropyCalculator opposite = new EntropyCalculator(10, 5, 5, 0);
        assertEquals(1.0, opposite.getMutualInformation(), 1e-9);
        // Knowing one variable fully determines the other here, so the conditional entropy is 0
        // and the whole bit is shared.
        assertEquals(0.0, opposite.getConditionalEntropyXifY(), 1e-9);
        assertEquals(1.0, opposite.getJointEntropy(), 1e-9);
    }
}
