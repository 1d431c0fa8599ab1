/*
 * Exercises static helpers on annotated documents: joining documents, counting annotations by type
 * or feature value, swapping the document language and loading classpath resources. The fixture
 * builds a German document with one token at [1,3) that carries a given StopWord value, so every
 * shift and count can be checked against known offsets.
 */
package at.allaza.ie.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import at.allaza.ie.AnnotatedDocument;
import at.allaza.ie.Annotation;
import at.allaza.ie.BaseTypeSystem;
import at.allaza.ie.Language;
import at.allaza.ie.BaseTypeSystem.TokenFeatures;
import at.allaza.ie.impl.DefaultDocument;
import at.allaza.ie.languagedetection.LanguageDetector;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.junit.jupiter.api.Test;

class AnnotatedDocumentUtilsTest {

	static AnnotatedDocument document(String text, String stopWord) {
		DefaultDocument doc = new DefaultDocument();
		doc.setText(text);
		AnnotatedDocumentUtils.setLanguage(doc, Language.German);
		Annotation token = doc.newAnnotation(1, 3, BaseTypeSystem.Token);
		token.setFeature(TokenFeatures.StopWord, stopWord);
		return doc;
	}

	@Test
	void concatShiftsAnnotationsAndKeepsOneDocumentAnnotation() {
		// The second part's token moves by 2, the length of "ab", from [1,3) to [3,5), which is
		// "de" in "abcdef".
		AnnotatedDocument joined = AnnotatedDocumentUtils.concat(List.of(document("ab", "x"), document("cdef", "y")));
		assertEquals("abcdef", joined.getText());
		// A query for [4,5) finds the shifted token inside its new range.
		Annotation second = joined.getAnnotations(4, 5, BaseTypeSystem.Token).iterator().next();
		assertEquals("de", second.getText());
		assertEquals("y", second.getFeature(TokenFeatures.StopWord));
		assertEquals(2, AnnotatedDocumentUtils.getAnnotationCount(joined, BaseTypeSystem.Token));
		// The two inputs each had their own language set, yet the joined text holds exactly one
		// DocumentStructure annotation.
		assertEquals(1, AnnotatedDocumentUtils.getAnnotationCount(joined.getAnnotations(0, 6, BaseTypeSystem.DocumentStructure)));
		// Both parts were German, but the joined document reports Undefined, so it does not take a
		// language from its inputs.
		assertEquals(Language.Undefined, joined.getLanguage());
	}

	@Test
	void annotationCountByFeatureAndLanguageSwap() {
		AnnotatedDocument doc = document("abcd", "x");
		assertEquals(1, AnnotatedDocumentUtils.getAnnotationCount(doc, BaseTypeSystem.DocumentStructure,
				BaseTypeSystem.DocumentStructureFeatures.Language, Language.German));
		// The only StopWord value present is "x", so counting "y" gives 0.
		assertEquals(0, AnnotatedDocumentUtils.getAnnotationCount(doc.getAnnotations(), TokenFeatures.StopWord, "y"));
		// setLanguage returns the language it replaces.
		assertEquals(Language.German, AnnotatedDocumentUtils.setLanguage(doc, Language.English));
		assertEquals(Language.English, doc.getLanguage());
		doc.removeAnnotations();
		// Once every annotation is removed there is no language to replace, and setLanguage
		// returns null.
		assertNull(AnnotatedDocumentUtils.setLanguage(doc, Language.English));
	}

	@Test
	void resourcesLoadFromTheClassesPackage() throws IOException {
		try (InputStream in = ResourceLoader.getInputStream(LanguageDetector.class, "en_ld.bin")) {
			// The name resolves in LanguageDetector's package; only the resource's first byte is
			// checked.
			assertEquals(0xAC, in.read());
		}
		// The same name in ResourceLoader's own package does not exist, and this shows up as an
		// IOException.
		assertThrows(IOException.class, () -> ResourceLoader.getInputStream(ResourceLoader.class, "en_ld.bin"));
	}
}
