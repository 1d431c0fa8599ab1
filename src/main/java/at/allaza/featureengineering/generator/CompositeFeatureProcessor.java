package at.allaza.featureengineering.generator;

import at.allaza.featureengineering.Instance;

import java.util.Arrays;
import java.util.Collection;

/**
 * Passes each instance to a set of other feature processors.
 * 
 * 
 */
public class CompositeFeatureProcessor<I> implements FeatureProcessor<I> {

	/**
	 * Feature processors to pass data to
	 */
	private Collection<? extends FeatureProcessor<I>> processors;

	/**
	 * @param processors
	 *            feature processors to pass each instance to.
	 */
	public CompositeFeatureProcessor(final Collection<? extends FeatureProcessor<I>> processors) {
		super();
		// The collection is stored by reference, so later changes to it affect which processors
		// run.
		this.processors = processors;
	}

	/**
	 * @param processors
	 *            feature processors to pass each instance to.
	 */
	public CompositeFeatureProcessor(final FeatureProcessor<I>... processors) {
		// The varargs array backs the list, so its order is the processing order.
		this(Arrays.asList(processors));
	}

	@Override
	public void process(final Instance<? extends I> instance) throws FeatureExtractionException {
		// Processors run in collection order on the same instance; the first exception stops the
		// loop and later processors never see that instance.
		for (final FeatureProcessor<I> processor : this.processors)
			processor.process(instance);
	}
}
