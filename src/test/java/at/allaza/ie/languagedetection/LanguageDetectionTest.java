/*
 * Tests LanguageDetector and LanguageAnnotator on one-sentence English, German and French samples,
 * which are public so the pipeline tests can reuse them. It checks detection from plain strings
 * and from documents, and that annotating stores the language where getDocumentLanguage and
 * getLanguage read it. It also checks that asking for a language whose model is not on the class
 * path makes the constructor throw an IOException.
 */
package at.allaza.ie.languagedetection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import at.allaza.ie.Language;
import at.allaza.ie.impl.DefaultDocument;

import java.io.IOException;

import org.junit.jupiter.api.Test;

public class LanguageDetectionTest {

	public static final String EN = "The committee discussed the proposal for several hours, and most of the members agreed that "
			+ "the new rules should be introduced before the end of the year.";
	public static final String DE = "Der Ausschuss hat den Vorschlag mehrere Stunden lang diskutiert, und die meisten Mitglieder "
			+ "waren sich einig, dass die neuen Regeln noch vor Ende des Jahres eingeführt werden sollten.";
	public static final String FR = "Le comité a discuté de la proposition pendant plusieurs heures, et la plupart des membres "
			+ "étaient d'accord pour que les nouvelles règles soient introduites avant la fin de l'année.";

	@Test
	void detectsEnglishGermanAndFrench() throws IOException {
		LanguageDetector detector = new LanguageDetector(Language.English, Language.German, Language.French);
		assertEquals(Language.English, detector.detect(EN));
		assertEquals(Language.German, detector.detect(DE));
		assertEquals(Language.French, detector.detect(FR));

		LanguageAnnotator annotator = new LanguageAnnotator(Language.English, Language.German, Language.French);
		assertEquals(Language.German, annotator.detectLanguage(DE));
		DefaultDocument doc = new DefaultDocument();
		// The doubled French text still detects as French; detectLanguage accepts a document as
		// well as a string.
		doc.setText(FR + " " + FR);
		assertEquals(Language.French, annotator.detectLanguage(doc));
		annotator.annotate(doc);
		assertEquals(Language.French, LanguageAnnotator.getDocumentLanguage(doc));
		assertEquals(Language.French, doc.getLanguage());
	}

	@Test
	void annotationCreatedForADocumentWithoutOneIsReadBack() throws IOException {
		DefaultDocument doc = new DefaultDocument();
		doc.setText(EN);
		// Removing all annotations also removes the document-wide one, so no language can be read
		// until the annotator creates a new one.
		doc.removeAnnotations();
		assertNull(LanguageAnnotator.getDocumentLanguage(doc));
		new LanguageAnnotator(Language.English, Language.German).annotate(doc);
		assertEquals(Language.English, LanguageAnnotator.getDocumentLanguage(doc));
		assertEquals(Language.English, doc.getLanguage());
	}

	@Test
	void languageWithoutModelFails() {
		// The failure comes at construction, and the message names the missing resource file.
		IOException e = assertThrows(IOException.class, () -> new LanguageDetector(Language.English, Language.Latin));
		assertEquals("resource 'la_ld.bin' not found", e.getMessage());
	}
}
