package at.allaza.featureengineering.generator;

import at.allaza.featureengineering.Instance;

/**
 * We name the basic element to calculate features <em>feature processor</em>.
 * <p>
 * All {@link FeatureProcessor}s need to implement the {@link FeatureProcessor#process(Instance)} method that gets one
 * {@link Instance} {@code I} as an input and has to store this data in some way. This feature is usually implemented so that
 * this processor needs one or more {@link Feature} implementations, which are then updated with the data of the provided
 * {@link Instance}.
 * </p>
 * <p>
 * A {@link FeatureProcessor} is guaranteed to receive all instances exactly once - the guarantee that this happens once is in
 * the responsibility of the vendor of this instance. To pass each instance to a feature extractor once, it is necessary to use
 * {@link FeatureEngineering#processSequential(at.allaza.featureengineering.CriticalIterator, FeatureProcessor) sequential
 * processing}. See the {@link #process(Instance) process} method for more information.
 * </p>
 * <p>
 * As a feature processor is just provided with an amount of data and decides by itself what to do with it, providing the data
 * to a processor is nothing you want to do without generic approaches. Instead, an object-oriented programming style on the
 * utility classes provided by this package should be used. Please refer to {@link FeatureProcessor} and the
 * {@link FeatureEngineering} class, which takes care of things like parallel processing of the data.
 * </p>
 * 
 * 
 * @param <I>
 *            instance type.
 */
public interface FeatureProcessor<I> {

	/**
	 * Perform some feature extraction operation that involves the provided {@code instance}.
	 * 
	 * @param instance
	 *            instance providing something that a specialized {@link Feature} shall use.
	 * 
	 * @throws FeatureExtractionException
	 *             when something goes wrong while calculating the feature. Termination should rather be decided by the caller
	 *             than by this implementation, thus we do not catch anything.
	 */
	public void process(final Instance<? extends I> instance) throws FeatureExtractionException;
}
