/*
 * Tests pipelines from AnnotatorPipelineFactory end to end on real text. The linguistic pipeline
 * for English and German must give sentences, tokens, part-of-speech tags, stems, normalized forms
 * and stop words. The named entity pipeline works over token-matched or regular-expression
 * gazetteers with a black list, and pipelines can be built from default annotators plus custom
 * ones. Expected counts and tags reflect the OpenNLP models loaded from the class path. The errors
 * for a language without models and for no language at all are also checked.
 */
package at.allaza.ie.pipelines;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.allaza.ie.AnnotatedDocument;
import at.allaza.ie.Annotation;
import at.allaza.ie.Annotator;
import at.allaza.ie.BaseTypeSystem;
import at.allaza.ie.BaseTypeSystem.TokenFeatures;
import at.allaza.ie.Language;
import at.allaza.ie.gazetteer.GazetteerEntry;
import at.allaza.ie.gazetteer.GazetteerEntryProvider;
import at.allaza.ie.gazetteer.GazetteerTest;
import at.allaza.ie.languagedetection.LanguageDetectionTest;
import at.allaza.ie.postags.PennTreebankTag;
import at.allaza.ie.postags.UnifiedTag;
import at.allaza.ie.views.nlp.NLPDocument;
import at.allaza.ie.views.nlp.NamedEntity;
import at.allaza.ie.views.nlp.Token;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AnnotatorPipelineFactoryTest {

	static final String EN = "Anna moved from Vienna to New York last year. She says that she never liked the streets of Paris.";

	/**
	 * Returns the first token with exactly this text; Optional.get throws NoSuchElementException
	 * if none matches.
	 */
	static Token token(NLPDocument doc, String text) {
		return doc.getTokens().stream().filter(t -> t.getText().equals(text)).findFirst().get();
	}

	@Test
	void linguisticPipelineTagsEnglishAndGerman() throws IOException {
		AnnotatorPipeline pipeline = AnnotatorPipelineFactory.createLinguisticPipeline(Language.English, Language.German);
		AnnotatedDocument en = pipeline.annotate(LanguageDetectionTest.EN);
		assertEquals(Language.English, en.getLanguage());
		NLPDocument doc = new NLPDocument(en);
		assertEquals(1, doc.getSentences().size());
		// 29 tokens: 27 words plus the comma and the final period.
		assertEquals(29, doc.getTokens().size());
		Token committee = token(doc, "committee");
		assertEquals(PennTreebankTag.NN, committee.getPosTagPennTreebank());
		assertEquals(UnifiedTag.NOUN, committee.getPosTagUnified());
		// The stem is a truncated form, not a dictionary word: committee gives committe.
		assertEquals("committe", committee.getStem());
		assertFalse(committee.isStopWord());
		// The normalized form is lower-cased, and The counts as a stop word while committee does
		// not.
		assertEquals("the", token(doc, "The").getNormalizedForm());
		assertTrue(token(doc, "The").isStopWord());

		doc = new NLPDocument(pipeline.annotate("Die Regeln gelten ab sofort. Der Ausschuss und der Rat haben das beschlossen."));
		assertEquals(Language.German, doc.getDocument().getLanguage());
		assertEquals(2, doc.getSentences().size());
		Token rules = token(doc, "Regeln");
		assertEquals(UnifiedTag.NOUN, rules.getPosTagUnified());
		assertEquals("regel", rules.getStem());
		assertEquals("ausschuss", token(doc, "Ausschuss").getNormalizedForm());
		assertTrue(token(doc, "Die").isStopWord());
		// The Token view gives unified tags; the raw tagger output stays on the underlying
		// annotation, found here by the token's own span.
		Annotation raw = doc.getDocument().getContainedAnnotations(rules.getStart(), rules.getEnd(), BaseTypeSystem.Token).iterator().next();
		assertEquals("NOUN", raw.getFeature(TokenFeatures.PosTagRaw));
		assertEquals(UnifiedTag.CONJUNCTION, token(doc, "und").getPosTagUnified());

		// The message names the missing OpenNLP tokens model together with the language and its
		// code.
		IOException e = assertThrows(IOException.class, () -> AnnotatorPipelineFactory.createLinguisticPipeline(Language.French));
		assertEquals("OpenNLP tokens model for French ('fr') not found on the class path", e.getMessage());
		// An empty language list is rejected with IllegalArgumentException.
		assertEquals("need to specify at least one language",
				assertThrows(IllegalArgumentException.class, () -> AnnotatorPipelineFactory.createLinguisticPipeline()).getMessage());
	}

	@Test
	void germanContractionTakesTheUnifiedTagOfItsFirstPart() throws IOException {
		AnnotatedDocument de = AnnotatorPipelineFactory.createLinguisticPipeline(Language.German)
				.annotate("Die Kinder spielten gestern im großen Garten.", Language.German);
		Token im = token(new NLPDocument(de), "im");
		// im stays one token tagged ADP+DET; its unified tag comes from the first part, ADP,
		// giving PREPOSITION.
		assertEquals(UnifiedTag.PREPOSITION, im.getPosTagUnified());
		assertEquals("ADP+DET", de.getContainedAnnotations(im.getStart(), im.getEnd(), BaseTypeSystem.Token)
				.iterator().next().getFeature(TokenFeatures.PosTagRaw));
	}

	/**
	 * Pairs consecutive varargs into English label, uri entries; integer division drops an odd
	 * trailing element, for example five arguments give two entries.
	 */
	static GazetteerEntryProvider gazetteer(boolean regex, String... labelsAndUris) {
		GazetteerEntry[] entries = new GazetteerEntry[labelsAndUris.length / 2];
		for (int i = 0; i < entries.length; i++)
			entries[i] = GazetteerTest.entry(labelsAndUris[2 * i], "en", labelsAndUris[2 * i + 1]);
		return GazetteerTest.provider(regex, entries);
	}

	@Test
	void namedEntityPipelineMatchesTokensOrRegularExpressions() throws IOException {
		// Arguments are the entity gazetteer, the black-list gazetteer and the languages.
		AnnotatorPipeline tokens = AnnotatorPipelineFactory.createNamedEntityRecognitionPipeline(
				gazetteer(false, "Vienna", "urn:vienna", "York", "urn:york", "new york", "urn:ny", "Paris", "urn:paris"),
				gazetteer(false, "Paris", "-"), Language.English);
		AnnotatedDocument doc = tokens.annotate(EN);
		// The two-token label new york matches New York regardless of case, and York is not
		// reported separately; Paris is found and then black-listed by the second gazetteer.
		assertEquals(List.of("Vienna=urn:vienna", "New York=urn:ny", "Paris=urn:paris!"), GazetteerTest.entities(doc));
		NamedEntity vienna = new NLPDocument(doc).getNamedEntities().get(0);
		assertEquals("Place", vienna.getClassIdentifier());
		// Gazetteer matches take the class Place from the entry and get confidence 1.0.
		assertEquals(1.0, vienna.getConfidence());

		AnnotatorPipeline regex = AnnotatorPipelineFactory.createNamedEntityRecognitionPipeline(
				gazetteer(true, "V\\w+a", "urn:v", "\\bP\\w+", "urn:p"), gazetteer(true, "Paris", "-"), Language.English);
		assertEquals(List.of("Vienna=urn:v", "Paris=urn:p!"), GazetteerTest.entities(regex.annotate(EN)));
	}

	@Test
	void pipelineOfDefaultAnnotatorsAndOwnOnes() throws IOException {
		// The returned list is mutable, so custom annotators can be appended before building the
		// pipeline.
		List<Annotator> annotators = AnnotatorPipelineFactory.createDefaultAnnotators(Language.German);
		annotators.add(doc -> doc.newAnnotation(0, 3, BaseTypeSystem.KeyPhrase));
		AnnotatorPipeline pipeline = AnnotatorPipelineFactory.createPipeline(Map.of(Language.German, annotators));
		AnnotatedDocument doc = pipeline.annotate(LanguageDetectionTest.DE);
		assertEquals(Language.German, doc.getLanguage());
		// The first German token, Der, has the stem der.
		assertEquals("der", new NLPDocument(doc).getTokens().get(0).getStem());
		assertTrue(doc.getAnnotations(BaseTypeSystem.KeyPhrase).iterator().hasNext());
		// English gets seven default annotators.
		assertEquals(7, AnnotatorPipelineFactory.createDefaultAnnotators(Language.English).size());
	}
}
