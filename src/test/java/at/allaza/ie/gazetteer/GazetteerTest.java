/*
 * Tests the two gazetteer annotators. RegularExpressionGazetteerAnnotator matches entry labels as
 * regular expressions over the text. UriAnnotator preprocesses labels with a tokenizer chosen by
 * the entry language and matches the resulting tokens. The public helpers entry, provider and
 * entities are reused by the pipeline factory tests to build in-memory gazetteers and to list
 * found named entities as text=uri, with a trailing ! for black-listed ones.
 */
package at.allaza.ie.gazetteer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import at.allaza.ie.AnnotatedDocument;
import at.allaza.ie.Annotation;
import at.allaza.ie.Annotator;
import at.allaza.ie.BaseTypeSystem;
import at.allaza.ie.BaseTypeSystem.NamedEntityFeatures;
import at.allaza.ie.ExtractionException;
import at.allaza.ie.Language;
import at.allaza.ie.impl.DefaultDocument;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

public class GazetteerTest {

	/**
	 * Builds an entry with the fixed entity class Place and category city; a null language marks
	 * an entry that applies to any language.
	 */
	public static GazetteerEntry entry(String label, String language, String uri) {
		return new GazetteerEntry() {
			public String getLabel() { return label; }
			public String getLanguage() { return language; }
			public String getUri() { return uri; }
			public String getEntityClass() { return "Place"; }
			public String[] getCategories() { return new String[] { "city" }; }
		};
	}

	public static GazetteerEntryProvider provider(boolean regex, GazetteerEntry... entries) {
		return new GazetteerEntryProvider() {
			public boolean getRegularExpressionMatching() { return regex; }
			public Iterable<GazetteerEntry> getEntries() { return List.of(entries); }
		};
	}

	public static List<String> entities(AnnotatedDocument doc) {
		List<String> found = new ArrayList<String>();
		for (Annotation a : doc.getAnnotations(BaseTypeSystem.NamedEntity))
			found.add(a.getText() + "=" + a.getFeature(NamedEntityFeatures.EntityInstance)
					+ (a.getFeature(NamedEntityFeatures.BlackListed) != null ? "!" : ""));
		return found;
	}

	@Test
	void regularExpressionsOfTheLanguageOrOfNone() {
		DefaultDocument doc = new DefaultDocument();
		doc.setText("Wien Vienna Vienne");
		// With the last flag true, matches create entities; only the English entry and the entry
		// without a language apply to an English document, so Wien is not found.
		new RegularExpressionGazetteerAnnotator(provider(true, entry("Wien", "de", "urn:de"), entry("Vienna", "en", "urn:en"),
				entry("Vienne", null, "urn:any")), Language.English, true).annotate(doc);
		// With the flag false, matches only mark existing entities; the expected result shows that
		// ne$, which hits just the end of Vienne, and na V, which spans two words, mark nothing.
		new RegularExpressionGazetteerAnnotator(provider(true, entry("ne$", null, "-"), entry("na V", null, "-")),
				Language.English, false).annotate(doc);
		assertEquals(List.of("Vienna=urn:en", "Vienne=urn:any"), entities(doc));
		// Vienne now matches exactly through an English entry, so the existing Vienne entity gets
		// the black-list mark and no new entity is added.
		new RegularExpressionGazetteerAnnotator(provider(true, entry("Vienne", "en", "-")), Language.English, false).annotate(doc);
		assertEquals(List.of("Vienna=urn:en", "Vienne=urn:any!"), entities(doc));
	}

	/**
	 * Annotates the whole text as one sentence and each whitespace-separated run as a token whose
	 * stem is the lower-cased text, recording its name in ran on every call.
	 */
	static Annotator tokenizer(List<String> ran, String name) {
		return doc -> {
			ran.add(name);
			doc.newAnnotation(0, doc.getText().length(), BaseTypeSystem.Sentence);
			Matcher m = Pattern.compile("\\S+").matcher(doc.getText());
			while (m.find())
				doc.newAnnotation(m.start(), m.end(), BaseTypeSystem.Token)
						.setFeature(BaseTypeSystem.TokenFeatures.Stem, m.group().toLowerCase());
		};
	}

	@Test
	void labelsArePreprocessedOnceByTheirLanguageOrTheFallback() {
		List<String> ran = new ArrayList<String>();
		GazetteerEntryProvider gazetteer = provider(false, entry("Wien", "de", "urn:wien"), entry("Rom", null, "urn:rom"));
		// The German tokenizer serves de labels and the second argument serves all others,
		// including Rom, which has no language.
		UriAnnotator annotator = new UriAnnotator(gazetteer, tokenizer(ran, "fallback"), Map.of("de", tokenizer(ran, "de")), true);
		for (int i = 0; i < 2; i++) {
			DefaultDocument doc = new DefaultDocument();
			doc.setText("ROM und WIEN");
			// The document is tokenized before matching; the lower-cased stems let the upper-case
			// ROM and WIEN match the labels.
			tokenizer(new ArrayList<String>(), "").annotate(doc);
			annotator.annotate(doc);
			assertEquals(List.of("ROM=urn:rom", "WIEN=urn:wien"), entities(doc));
		}
		// Across both documents each label was preprocessed only once: de for Wien, then fallback
		// for Rom, in entry order.
		assertEquals(List.of("de", "fallback"), ran);

		// With an empty map, Wien goes to the failing fallback tokenizer, and the failure surfaces
		// as ExtractionException naming the label, even when the document is empty.
		UriAnnotator failing = new UriAnnotator(gazetteer, doc -> {
			throw new UnsupportedOperationException();
		}, Map.of(), true);
		assertEquals("cannot preprocess the gazetteer label 'Wien'",
				assertThrows(ExtractionException.class, () -> failing.annotate(new DefaultDocument())).getMessage());
	}
}
