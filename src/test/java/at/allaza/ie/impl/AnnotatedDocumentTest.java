/*
 * Runs the same annotation scenarios against DefaultDocument with its default manager, with a
 * PartitionedAnnotationManager and with a DefaultAnnotationManager, so each storage backend must
 * give the same answers. It covers overlap and containment queries by range and type, removal,
 * resetting the text, results in document order, and that language, features and the
 * annotation-to-document link survive Java serialization.
 */
package at.allaza.ie.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.allaza.ie.Annotation;
import at.allaza.ie.BaseTypeSystem;
import at.allaza.ie.InvalidRangeException;
import at.allaza.ie.Language;
import at.allaza.ie.BaseTypeSystem.DocumentStructureFeatures;
import at.allaza.ie.BaseTypeSystem.TokenFeatures;
import at.allaza.util.typedkey.TypedKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.apache.commons.lang.SerializationUtils;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

class AnnotatedDocumentTest {

	static final TypedKey<BaseTypeSystem, String> T = BaseTypeSystem.Token;

	static Stream<Supplier<DefaultDocument>> documents() {
		return Stream.of(DefaultDocument::new, () -> new DefaultDocument(new PartitionedAnnotationManager()),
				() -> new DefaultDocument(new DefaultAnnotationManager()));
	}

	/**
	 * Builds start-end strings and sorts them as strings, so results compare regardless of
	 * iteration order; as strings, 11-12 sorts before 5-6.
	 */
	static List<String> spans(Iterable<Annotation> annotations) {
		List<String> spans = new ArrayList<String>();
		for (Annotation a : annotations)
			spans.add(a.getStart() + "-" + a.getEnd());
		spans.sort(null);
		return spans;
	}

	@ParameterizedTest
	@MethodSource("documents")
	void annotationsAreFoundByRangeTypeAndContainment(Supplier<DefaultDocument> factory) {
		DefaultDocument doc = factory.get();
		// The parts sit at 0-10 for the digits, 11-13 for 12, and 14-48 for the 34-character
		// sentence.
		doc.setText("0123456789 12 the text goes on here for a while.");
		Annotation wide = doc.newAnnotation(0, 10, T);
		doc.newAnnotation(5, 6, T);
		doc.newAnnotation(0, 6, T);
		doc.newAnnotation(11, 12, T);
		Annotation sentence = doc.newAnnotation(14, 48, BaseTypeSystem.Sentence,
				Map.<TypedKey<BaseTypeSystem, ? extends Serializable>, Serializable>of(TokenFeatures.Stem, "s"));

		// Returns tokens overlapping 5-11: 0-10, 0-6 and 5-6 overlap, while 11-12 starts at the
		// range end, which is exclusive, and is left out.
		assertEquals(List.of("0-10", "0-6", "5-6"), spans(doc.getAnnotations(5, 11, T)));
		// Containment needs the whole span inside 5-11, so only 5-6 qualifies.
		assertEquals(List.of("5-6"), spans(doc.getContainedAnnotations(5, 11, T)));
		// Without a type, annotations of every kind overlapping 40-41 are returned, including the
		// 0-48 annotation the document keeps over its whole text.
		assertEquals(List.of("0-48", "14-48"), spans(doc.getAnnotations(40, 41)));
		assertEquals(List.of("14-48"), spans(doc.getAnnotations(BaseTypeSystem.Sentence)));
		// No token overlaps the sentence span 14-48.
		assertFalse(doc.hasAnnotations(sentence, T));
		// The token 11-12 overlaps the range 11-14.
		assertTrue(doc.hasAnnotations(11, 14, T));
		assertEquals("the text goes on here for a while.", sentence.getText());
		assertEquals("s", sentence.getFeature(TokenFeatures.Stem));
		assertThrows(InvalidRangeException.class, () -> doc.newAnnotation(6, 5, T));

		assertTrue(doc.removeAnnotation(wide));
		// Removing an annotation that is already gone returns false.
		assertFalse(doc.removeAnnotation(wide));
		assertEquals(List.of("0-6", "11-12", "5-6"), spans(doc.getAnnotations(0, 20, T)));
		doc.setText("new");
		// Setting new text drops all annotations except one spanning the new text, 0-3.
		assertEquals(List.of("0-3"), spans(doc.getAnnotations()));
	}

	@ParameterizedTest
	@MethodSource("documents")
	void rangeQueriesReturnDocumentOrder(Supplier<DefaultDocument> factory) {
		DefaultDocument doc = factory.get();
		doc.setText("one two three");
		// Created out of order to check that range queries return annotations by position, not by
		// insertion.
		Annotation three = doc.newAnnotation(8, 13, T);
		Annotation one = doc.newAnnotation(0, 3, T);
		Annotation two = doc.newAnnotation(4, 7, T);
		List<Annotation> contained = new ArrayList<Annotation>();
		doc.getContainedAnnotations(0, 13, T).forEach(contained::add);
		List<Annotation> overlapping = new ArrayList<Annotation>();
		doc.getAnnotations(0, 13, T).forEach(overlapping::add);
		assertEquals(List.of(one, two, three), contained);
		assertEquals(List.of(one, two, three), overlapping);
	}

	@ParameterizedTest
	@MethodSource("documents")
	void languageAndFeaturesSurviveSerialization(Supplier<DefaultDocument> factory) {
		DefaultDocument doc = factory.get();
		doc.setText("Hello world");
		assertEquals(Language.Undefined, doc.getLanguage());
		Annotation token = doc.newAnnotation(0, 5, T);
		token.setFeature(TokenFeatures.Stem, "hello");
		// Setting a feature again replaces its earlier value.
		token.setFeature(TokenFeatures.Stem, "hell");
		token.setFeature(TokenFeatures.NormalizedForm, "hello");
		// getLanguage reads the Language feature of the document-wide structure annotation, so
		// setting it here sets the document language.
		doc.getAnnotations(BaseTypeSystem.DocumentStructure).iterator().next()
				.setFeature(DocumentStructureFeatures.Language, Language.English);

		// Deep copy through Java serialization; the copied annotation must point back to the copy
		// and read its text from it.
		DefaultDocument copy = (DefaultDocument) SerializationUtils.clone(doc);
		assertEquals(Language.English, copy.getLanguage());
		Annotation copied = copy.getAnnotations(0, 5, T).iterator().next();
		assertEquals("hell", copied.getFeature(TokenFeatures.Stem));
		assertEquals("hello", copied.getFeature(TokenFeatures.NormalizedForm));
		assertSame(copy, copied.getDocument());
		assertEquals("Hello", copied.getText());
	}
}
