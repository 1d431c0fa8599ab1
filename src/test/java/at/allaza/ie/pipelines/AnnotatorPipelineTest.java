/*
 * Tests AnnotatorPipeline dispatch: a pipeline set up for English and German runs only the
 * annotators registered for the detected or given language, and rejects languages outside its set.
 */
package at.allaza.ie.pipelines;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import at.allaza.ie.AnnotatedDocument;
import at.allaza.ie.Language;
import at.allaza.ie.impl.DefaultDocument;
import at.allaza.ie.languagedetection.LanguageDetectionTest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AnnotatorPipelineTest {

	@Test
	void runsTheAnnotatorsOfTheDetectedOrGivenLanguage() throws IOException {
		List<String> ran = new ArrayList<String>();
		AnnotatorPipeline pipeline = new AnnotatorPipeline(Language.English, Language.German);
		pipeline.addAnnotator(Language.English, doc -> ran.add("en"));
		pipeline.addAnnotator(Language.German, doc -> ran.add("de"));
		// French was not declared at construction, so registering an annotator for it is rejected.
		assertThrows(UnsupportedOperationException.class, () -> pipeline.addAnnotator(Language.French, doc -> {}));

		assertEquals(Language.German, pipeline.annotate(LanguageDetectionTest.DE).getLanguage());
		AnnotatedDocument given = pipeline.annotate(LanguageDetectionTest.DE, Language.English);
		assertEquals(Language.English, given.getLanguage());
		DefaultDocument doc = new DefaultDocument();
		doc.setText(LanguageDetectionTest.EN);
		pipeline.annotate(doc);
		assertEquals(Language.English, doc.getLanguage());
		// One run per annotate call: German detected, English given despite the German text,
		// English detected for the document.
		assertEquals(List.of("de", "en", "en"), ran);

		// Empty text yields Undefined and runs no annotator, so ran stays at three entries.
		assertEquals(Language.Undefined, pipeline.annotate("").getLanguage());
		assertEquals(3, ran.size());
		assertThrows(UnsupportedOperationException.class,
				() -> pipeline.annotate(LanguageDetectionTest.FR, Language.French));
		// Once documents have been annotated, adding an annotator throws even for the declared
		// English.
		assertThrows(UnsupportedOperationException.class, () -> pipeline.addAnnotator(Language.English, d -> {}));
	}
}
