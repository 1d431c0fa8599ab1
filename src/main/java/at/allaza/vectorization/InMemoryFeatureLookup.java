/*
 * A concrete feature lookup that uses AbstractFeatureLookup's behaviour unchanged.
 */
package at.allaza.vectorization;

public class InMemoryFeatureLookup extends AbstractFeatureLookup {

}
