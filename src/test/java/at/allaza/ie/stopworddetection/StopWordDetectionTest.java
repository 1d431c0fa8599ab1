/*
 * Checks how tokens get their StopWord mark. The helper splits text on single spaces into Token
 * annotations and runs the simple annotator, then the language-list annotator, over the same
 * document. It then reads each token back as "text:feature". Tokens without a mark show "null",
 * and the expected lists fix which tokens each pass marks.
 */
package at.allaza.ie.stopworddetection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import at.allaza.ie.Annotation;
import at.allaza.ie.BaseTypeSystem;
import at.allaza.ie.BaseTypeSystem.TokenFeatures;
import at.allaza.ie.Language;
import at.allaza.ie.impl.DefaultDocument;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class StopWordDetectionTest {

	static List<String> stopWords(String text, Language language) throws IOException {
		DefaultDocument doc = new DefaultDocument();
		doc.setText(text);
		for (int start = 0, end; start < text.length(); start = end + 1) {
			// Each token ends at the next space or at the end of the text, and the loop then steps
			// past that space, so "x 42" gives [0,1) and [2,4); two spaces in a row would give an
			// empty token.
			end = text.indexOf(' ', start) < 0 ? text.length() : text.indexOf(' ', start);
			doc.newAnnotation(start, end, BaseTypeSystem.Token);
		}
		// The simple pass runs first, and the expected "simple" marks on "x", "42" and "--" stay
		// after the list pass has run.
		new SimpleStopWordDetectionAnnotator().annotate(doc);
		new StopWordDetectionAnnotator(language).annotate(doc);
		List<String> marks = new ArrayList<String>();
		for (Annotation token : doc.getAnnotations(BaseTypeSystem.Token))
			marks.add(token.getText() + ":" + token.getFeature(TokenFeatures.StopWord));
		return marks;
	}

	@Test
	void marksShortAndLetterlessTokensAndListedWords() throws IOException {
		assertEquals(List.of("x:simple", "42:simple", "--:simple", "A4:null", "The:en", "cat:null"),
				stopWords("x 42 -- A4 The cat", Language.English));
		assertEquals(List.of("Über:de", "Katzen:null"), stopWords("Über Katzen", Language.German));
	}

	@Test
	void everyLanguageButUndefinedHasAList() throws IOException {
		for (Language language : Language.values())
			if (language != Language.Undefined)
				new StopWordDetectionAnnotator(language);
		// Undefined has no list resource, so the constructor fails with an IOException that names
		// the file it tried to open.
		assertEquals("resource 'ud_stopwords.txt' not found",
				assertThrows(IOException.class, () -> new StopWordDetectionAnnotator(Language.Undefined)).getMessage());
	}
}
