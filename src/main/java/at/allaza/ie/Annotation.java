package at.allaza.ie;

import at.allaza.util.typedkey.TypedKey;

import java.io.Serializable;
import java.util.Iterator;

/**
 * A annotation lying at a specific text range (start/end offsets) of an {@link AnnotatedDocument}. {@link Annotation}s can
 * contain any ordinary Java types, however, they must be serializable. This object is <em>independent</em> of the data types
 * received from the {@link TypeSystem}. Our annotation must be independent from the type system as features might not be
 * known in advance - for example, creating a new annotation containing the current date is possible without a previous change
 * in the type system. As we use a properties-like <tt>key->value</tt> structure, it is the responsibility of the user to make
 * sure that all checks are accurate (well, we could check for type incompatibilities and throw an exception).
 * 
 * 
 */
public interface Annotation {

	/**
	 * @return the annotation's type defined in some type system.
	 */
	public TypedKey<BaseTypeSystem, String> getType();

	/**
	 * @return the start offset of the annotation.
	 */
	public int getStart();

	/**
	 * @return the end offset of the annotation.
	 */
	public int getEnd();

	/**
	 * Get an annotation property. For example, the property {@code TypeSystem.SENTENCE_AMOUNT} of a document annotation
	 * contains the amount of sentences the document has.
	 * 
	 * @param key
	 *            the property key.
	 * @return the property value, or {@code null} if not existing.
	 */
	public <T extends Serializable> T getFeature(TypedKey<BaseTypeSystem, T> key);

	/**
	 * Set an annotation property.
	 * 
	 * @param key
	 *            the property key.
	 * @param value
	 *            the property value.
	 */
	public <T extends Serializable> void setFeature(TypedKey<BaseTypeSystem, T> key, T value);

	/**
	 * Get all keys in the <em>related set of key/value pairs</em> for this annotation - there may be keys that are
	 * <em>associated or required</em> to this annotation but are not provided by the iterator.
	 * 
	 * @return iterator of keys for which {@link #getFeature(TypedKey)} can be used.
	 */
	public Iterator<TypedKey<BaseTypeSystem, ? extends Serializable>> getFeatureKeys();

	/**
	 * @return the document that this annotation belogs to.
	 */
	public AnnotatedDocument getDocument();

	/**
	 * @return the text enclosed by the start and end offset of this annotation, as retrieved from the annotated document.
	 */
	public String getText();

}
