package at.allaza.featureengineering.generator;

import at.allaza.featureengineering.Instance;

/**
 * Transforms instance data given as type {@code I} to {@code O}, allowing reuse of {@link FeatureProcessor}s with adapted
 * input data.
 * 
 * @param <I>
 *            transformation input data type.
 * @param <O>
 *            transformation output data type, which corresponds to the input type of the {@link FeatureProcessor}.
 * 
 * 
 */
public abstract class InstanceTransformer<I, O> implements FeatureProcessor<I> {

	/**
	 * Underlying {@link FeatureProcessor}, which processes the transformed data.
	 */
	private FeatureProcessor<O> processor;

	/**
	 * @param processor
	 *            underlying {@link FeatureProcessor} to process the transformed data.
	 */
	public InstanceTransformer(FeatureProcessor<O> processor) {
		// Every non-null transformed instance is forwarded to this processor.
		this.processor = processor;
	}

	@Override
	public void process(final Instance<? extends I> instance) throws FeatureExtractionException {
		// Transformation runs on the raw data only; the instance id is carried over unchanged.
		final O data = transform(instance.getData());
		// A null result silently drops the instance, so the underlying processor may see fewer
		// instances than were supplied.
		if (data != null) {
			final Instance<O> transformedInstance = new Instance<>(instance.getId(), data);
			this.processor.process(transformedInstance);
		}
	}

	/**
	 * Transform data from the type {@code I} to a valid {@code O}, which needs to be understood by the underlying
	 * {@link FeatureProcessor}.
	 * 
	 * @param source
	 * @return value acceptable to the {@link FeatureProcessor}, or {@code null} if not transformable.
	 */
	protected abstract O transform(I source);
}
