/*
 * Builds AnnotatorPipeline instances from per-language lists of annotators. Each language gets the
 * same default chain of tokenizing, sentence splitting, tagging, normalizing, stemming and stop
 * word marking. The named-entity variant appends gazetteer annotators to those lists, and gives
 * the gazetteer annotators a separate pipeline that runs only the default chain. Every pipeline is
 * created through the map constructor, which uses the map's keys as the languages to detect.
 */
package at.allaza.ie.pipelines;

import at.allaza.ie.AnnotatedDocument;
import at.allaza.ie.Annotator;
import at.allaza.ie.BaseTypeSystem;
import at.allaza.ie.Language;
import at.allaza.ie.gazetteer.GazetteerEntryProvider;
import at.allaza.ie.gazetteer.RegularExpressionGazetteerAnnotator;
import at.allaza.ie.gazetteer.UriAnnotator;
import at.allaza.ie.normalizing.NormalizingAnnotator;
import at.allaza.ie.opennlp.PartOfSpeechAnnotator;
import at.allaza.ie.opennlp.SentenceAnnotator;
import at.allaza.ie.opennlp.TokenAnnotator;
import at.allaza.ie.stemming.StemmingAnnotator;
import at.allaza.ie.stopworddetection.SimpleStopWordDetectionAnnotator;
import at.allaza.ie.stopworddetection.StopWordDetectionAnnotator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Factory to generate the annotator pipeline with a given gazetteers.
 */
public class AnnotatorPipelineFactory {

  public static AnnotatorPipeline createLinguisticPipeline(Language... languages) throws IOException {
    // A null or empty language list is rejected before any models are loaded; duplicate languages
    // collapse into one map entry, the later list replacing the earlier.
    if (languages == null)
      throw new IllegalArgumentException("parameter is null");
    if (languages.length == 0)
      throw new IllegalArgumentException("need to specify at least one language");
    HashMap<Language, List<Annotator>> annotatorMap = new HashMap<Language, List<Annotator>>();
    for(Language lang : languages)
      annotatorMap.put(lang, createDefaultAnnotators(lang));
    return new AnnotatorPipeline(annotatorMap);
  }

  public static AnnotatorPipeline createNamedEntityRecognitionPipeline(
      GazetteerEntryProvider gazetteerWhiteList, GazetteerEntryProvider gazetteerBlackList,
      Language... languages) throws IOException {
    if (languages == null)
      throw new IllegalArgumentException("parameter is null");
    if (languages.length == 0)
      throw new IllegalArgumentException("need to specify at least one language");

    // generate default annotators for the given languages
    HashMap<Language, List<Annotator>> annotatorMap = new HashMap<Language, List<Annotator>>();
    for(Language lang : languages)
      annotatorMap.put(lang, createDefaultAnnotators(lang));

    // create pipeline jsut with the default annotators
    // (on copies of the lists, as the gazetteer annotators are added to these below)
    HashMap<Language, List<Annotator>> preprocessingMap = new HashMap<Language, List<Annotator>>();
    // The lists are copied so that appending gazetteer annotators below changes only the final
    // pipeline; the preprocessing pipeline keeps its own lists, while both share the same
    // annotator instances.
    for (Map.Entry<Language, List<Annotator>> entry : annotatorMap.entrySet())
      preprocessingMap.put(entry.getKey(), new ArrayList<Annotator>(entry.getValue()));
    AnnotatorPipeline preprocessingPipeline = AnnotatorPipelineFactory.createPipeline(preprocessingMap);

    // create urihandler
    Map<String, Annotator> languageAnnotatorMap = new HashMap<String, Annotator>(languages.length);
    // Maps each two-letter code to an annotator that runs the preprocessing chain with the
    // language forced, skipping detection; the loop variable is final so the anonymous class can
    // capture it.
    for (final Language language : languages)
      languageAnnotatorMap.put(language.twoChars, new Annotator(){

        @Override
        public void annotate(AnnotatedDocument document) {
          preprocessingPipeline.annotate(document, language);
        }

      });

    // adding whitelist handler
    if (gazetteerWhiteList != null) {
        // map whitelist entries in general gazetteer
        if(gazetteerWhiteList.getRegularExpressionMatching()){
            // With regular-expression matching, each language gets its own
            // RegularExpressionGazetteerAnnotator built with that language and true, appended
            // after the defaults.
            for (Map.Entry<Language, List<Annotator>> entry : annotatorMap.entrySet())
                entry.getValue().add(new RegularExpressionGazetteerAnnotator(
                        gazetteerWhiteList, entry.getKey(), true));
        } else { // regular whitelist
            // Otherwise one UriAnnotator instance is shared by all languages; it receives a
            // preprocessing annotator that detects the language itself, the per-language map
            // above, and true.
            final UriAnnotator whitelist_uri_annotator = new UriAnnotator(gazetteerWhiteList,
                new Annotator() {

                  @Override
                  public void annotate(AnnotatedDocument document) {
                      // This call runs language detection and throws UnsupportedOperationException
                      // for a non-empty text whose detected language has no entry in the map.
                      preprocessingPipeline.annotate(document);
                  }

                }, languageAnnotatorMap, true);
            for (Map.Entry<Language, List<Annotator>> entry : annotatorMap.entrySet())
                entry.getValue().add(whitelist_uri_annotator);
        }
    }

    // adding blacklist handler
    if (gazetteerBlackList != null) {
        // The blacklist mirrors the whitelist with false instead of true; since it is handled
        // second, its annotators run after the whitelist ones in each list.
        if(gazetteerBlackList.getRegularExpressionMatching()){
            for (Map.Entry<Language, List<Annotator>> entry : annotatorMap.entrySet())
                entry.getValue().add(new RegularExpressionGazetteerAnnotator(
                        gazetteerBlackList, entry.getKey(), false));
        } else { // regular blacklist
            final UriAnnotator blacklist_uri_annotator = new UriAnnotator(gazetteerBlackList,
                new Annotator() {

                  @Override
                  public void annotate(AnnotatedDocument document) {
                      preprocessingPipeline.annotate(document);
                  }

                }, languageAnnotatorMap, false);
            for (Map.Entry<Language, List<Annotator>> entry : annotatorMap.entrySet())
              entry.getValue().add(blacklist_uri_annotator);
        }
    }
    // The final pipeline keeps this map itself, so its lists hold the defaults followed by any
    // whitelist and then blacklist annotators.
    return AnnotatorPipelineFactory.createPipeline(annotatorMap);

  }

  public static AnnotatorPipeline createPipeline(
      Map<Language, List<Annotator>> annotatorMap) throws IOException {
    return new AnnotatorPipeline(annotatorMap);
  }

  /**
   * Each call constructs new annotator instances for the language; an IOException from any
   * constructor propagates to the caller.
   */
  public static List<Annotator> createDefaultAnnotators(Language language) throws IOException {

    TokenAnnotator tokenizer = new TokenAnnotator(language);
    SentenceAnnotator sentence_detector = new SentenceAnnotator(language);
    // generate pos tagger annotator for each language
    PartOfSpeechAnnotator pos_tagger = new PartOfSpeechAnnotator(language);
    // generate normalizing annotator
    NormalizingAnnotator normalizer = new NormalizingAnnotator(language);
    // generate stemming annotator
    StemmingAnnotator stemmer = new StemmingAnnotator(language, 
        BaseTypeSystem.TokenFeatures.NormalizedForm);
    // generate stop word detector
    SimpleStopWordDetectionAnnotator simple_stopword_detector = new SimpleStopWordDetectionAnnotator();
    StopWordDetectionAnnotator stopword_detector = new StopWordDetectionAnnotator(language);

    // generate pipeline
    List<Annotator> list = new ArrayList<Annotator>();
    // List order is execution order: tokens and sentences come first, and the stemmer, configured
    // with the NormalizedForm token feature, follows the normalizer.
    list.add(tokenizer);
    list.add(sentence_detector);
    list.add(pos_tagger);
    list.add(normalizer);
    list.add(stemmer);
    list.add(simple_stopword_detector);
    list.add(stopword_detector);
    return list;
  }

}
