package at.allaza.featureengineering;

import at.allaza.featureengineering.composite.Composite;

/**
 * A factory for building composite instances from their parts.
 *
 * @param <I>	The type of composite instances produced
 * @param <CI>	The type of instances making up the composite instances.
 */
public interface CompositeFactory<I extends Composite<CI>, CI> {

	/**
	 * Build a composite instance from its parts.
	 *
	 * @param featureSpaceIds	The feature space identifiers of the part instances
	 * @param partInstances	The part instances
	 * @return
	 */
	public I createComposite(String[] featureSpaceIds, CI[] partInstances);
}
