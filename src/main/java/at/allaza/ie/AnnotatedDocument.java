package at.allaza.ie;

import at.allaza.util.typedkey.TypedKey;

import java.io.Serializable;
import java.util.Map;
import java.util.Properties;

/**
 * An object representing text containing annotations. The document also has some additional meta-information, such as its
 * language, etc.
 * <p>
 * <b>Generic Annotation Access</b>: All annotations can be accessed by using {@code TypedKey} objects which must use the
 * {@code BaseTypeSystem} implementation as its type parameter (Example: {@code KnownKey<BaseTypeSystem, Type>}). To
 * selectively retrieve annotations of this key from the document, give apply the previously defined key when calling methods
 * which contain a {@code TypedKey<BaseTypeSystem, ...>} in their method signature (varargs). For example, when retrieving all
 * sentence annotations, this would result in
 * {@code document.getAnnotations(0, doc.getText().length(), BaseTypeSystem.SENTENCE)}. If you wish to retrieve <b>all</b>
 * annotations, simply omit the {@code TypedKey} from your method call.
 * </p>
 * <p>
 * TODO: Define a wrapper class that allows to retrieve key/values from the annotation instance specially. This is because
 * most annotations will have additional value pairs, i.e. different types of tokens.
 * </p>
 * 
 * 
 */
public interface AnnotatedDocument extends Serializable {

	/**
	 * Add an annotation to this document.
	 * 
	 * @param start
	 *            the annotation's start offset in the text.
	 * @param end
	 *            the annotation's end offset in the text.
	 * @param type
	 *            the annotation's type.
	 * @param data
	 *            the annotation's additional data.
	 * @return the newly added annotation.
	 */
	public Annotation newAnnotation(int start, int end, TypedKey<BaseTypeSystem, String> type, Map<TypedKey<BaseTypeSystem, ? extends Serializable>, Serializable> data)
			throws InvalidRangeException;

	/**
	 * See {@link #newAnnotation(int, int, TypedKey, Map)}, but {@code data} is empty.
	 */
	public Annotation newAnnotation(int start, int end, TypedKey<BaseTypeSystem, String> type) throws InvalidRangeException;

	/**
	 * The document's text, which the annotations refer to. TODO: Why is this non-final? Can you reconsider this?
	 */
	public void setText(String text);

	/**
	 * Get all annotations with the provided type, or all annotations if {@code type} is {@code null}.
	 * 
	 * @param type
	 * @return an iterator of the annotations.
	 */
	public Iterable<Annotation> getAnnotations(TypedKey<BaseTypeSystem, String> type);

	/**
	 * Return all annotations lying in the rage {@code (start,end)}, including the annotations themselves, e.g. if any of their
	 * offsets lie in the tested range. Additionally, the following cases are true:
	 * <ul>
	 * <li><b>Test Case 1</b> when {@code start > end} is true for an annotation, the test range lies inside this annotation -
	 * it should not be returned.</li>
	 * <li><b>Test Case 2</b> when {@code start < end}, all annotations lying between these two except for their offsets - with
	 * some overlap on any of the bounds - should be returned.</li>
	 * </ul>
	 * <p>
	 * Tests should be able to pass the following assertions:
	 * 
	 * <pre>
	 * 
	 * // - Create the annotations --------------------------------------------------------------------
	 * // An annotation that spans the complete range. Should be detected as test case 2.
	 * document.newAnnotation(0, 10, annotationType); 
	 * // An annotation that is just one character long. detected as test case 2.
	 * document.newAnnotation(5, 6, annotationType); 
	 * // An annotation that starts before 5 and ends inside the range. Should be detected as test case 2.
	 * document.newAnnotation(0, 6, annotationType); 
	 * // An annotation that starts and ends out of the range. Should be detected as test case 1.
	 * document.newAnnotation(11, 12, annotationType); 
	 * 
	 * // - Run the tests -----------------------------------------------------------------------------
	 * boolean empty = true;
	 * for (final Annotation annotation : document.getContainedAnnotation(5, 11, annotationType)) {
	 * 	empty = false;
	 * 	// An instance that is fully contained by the tested range - this one does not need to be tested.
	 * 	assertFalse(5 == annotation.getStart() && 6 == annotation.getEnd()); 
	 * 	// One instance that overlaps over the left side of the range.
	 * 	assertTrue(0 == annotation.getStart() && 6 == annotation.getEnd()); 
	 * 	// The spanning instance.
	 * 	assertTrue(0 == annotation.getStart() && 10 == annotation.getEnd()); 
	 * }
	 * assertFalse(empty);
	 * </pre>
	 * 
	 * @param start
	 *            the start offset of our test range.
	 * @param end
	 *            the end offset of our test range.
	 * @param types
	 *            the annotation types to return, or all annotations if omitted.
	 * @return
	 */
	public Iterable<Annotation> getAnnotations(int start, int end, TypedKey<BaseTypeSystem, String>... types) throws InvalidRangeException;

	/**
	 * Check if an annotation has specific annotations, for example does a sentence contain tokens.
	 */
	public boolean hasAnnotations(Annotation container, TypedKey<BaseTypeSystem, String>... types) throws InvalidRangeException;

	/**
	 * Returns the annotations for a specified annotation or null if not present. For example, when a sentence annotation is
	 * provided, its tokens are returned.
	 */
	public Iterable<Annotation> getAnnotations(Annotation container, TypedKey<BaseTypeSystem, String>... types) throws InvalidRangeException;

	/**
	 * See {@link #getAnnotations(Annotation, TypedKey[])}
	 */
	public boolean hasAnnotations(int start, int end, TypedKey<BaseTypeSystem, String>... types) throws InvalidRangeException;

	/**
	 * Return all annotations that are contained by this range, e.g. if <tt>start &lt;= offset &lt; end</tt> is true.
	 * 
	 * @param start
	 *            the start offset of our test range.
	 * @param end
	 *            the end offset of our test range.
	 * @return
	 */
	public Iterable<Annotation> getContainedAnnotations(int start, int end, TypedKey<BaseTypeSystem, String>... types) throws InvalidRangeException;

	/**
	 * @return the document's ID.
	 */
	public long getID();

	/**
	 * Remove an annotation from the document.
	 */
	public boolean removeAnnotation(Annotation annotation);

	/**
	 * Remove all annotations from the document.
	 */
	public void removeAnnotations();

	/**
	 * @return the document's text.
	 */
	public String getText();

	/**
	 * @return the document's annotations.
	 */
	public Iterable<Annotation> getAnnotations();

	/**
	 * @return the document's language, or {@code null} if undetermined.
	 */
	public Language getLanguage();

	/**
	 * TODO: Make this return a map when implemented by the underlying document representation. TODO: Can we define a wrapper
	 * class to easily/safely access string values that may also be memoized?
	 * 
	 * @return the properties containing meta-data from the document, or {@code null} if undetermined.
	 */
	public Properties getDocumentMetadata();
}
