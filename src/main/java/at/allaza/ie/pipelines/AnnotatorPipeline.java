package at.allaza.ie.pipelines;

import at.allaza.ie.AnnotatedDocument;
import at.allaza.ie.Annotator;
import at.allaza.ie.Language;
import at.allaza.ie.impl.DefaultDocument;
import at.allaza.ie.languagedetection.LanguageAnnotator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An object of this class can be used to perform the annotation steps defined in the added
 * annotators in the respective order. To set up multi-language pipelines, {@link Annotator}
 * can be added for each supported language, which are only executed on the documents in the
 * corresponding language.
 */
public class AnnotatorPipeline implements Annotator {

  private final Map<Language, List<Annotator>> annotatorMap;
  private final LanguageAnnotator lang_detector;
  // state stuff
  private boolean finalized = false;

  protected AnnotatorPipeline(Map<Language, List<Annotator>> annotatorMap)
      throws IOException {
    this.annotatorMap = annotatorMap;
    // Detection is limited to the languages that are keys of the map, so detected languages always
    // have an annotator list unless detection returns something else.
    this.lang_detector = new LanguageAnnotator(annotatorMap.keySet().toArray(new Language[0]));
  }

  public AnnotatorPipeline(Language... languages) throws IOException {
    annotatorMap = new HashMap<Language, List<Annotator>>();
    for (Language language : languages) {
      annotatorMap.put(language, new ArrayList<Annotator>());
    }
    // Undefined among the languages gets an empty annotator list, but the detector loads no model
    // for it.
    lang_detector = new LanguageAnnotator(languages);
  }

  /**
   * Only languages given at construction are accepted, and only before the pipeline has first been
   * used.
   */
  public void addAnnotator(Language language, Annotator annotator) {
    if (!annotatorMap.containsKey(language))
      throw new UnsupportedOperationException("Language " + language + " not defined in pipeline!");
    if (finalized)
      throw new UnsupportedOperationException("the pipeline has already been used " +
          "and is thus unmutable");
    annotatorMap.get(language).add(annotator);
  }

  /**
   * Annotates the document with the given text.
   * The language is automatically detected for every document.
   * @return
   *    the annotated document
   */
  public AnnotatedDocument annotate(String text) {
    finalized = true;
    //create new document
    final DefaultDocument doc = new DefaultDocument();
    doc.setText(text);
    // check language and perform annoation of language specific
    if(text.length() > 0){
        lang_detector.annotate(doc);

        // A detected language with no registered list, such as an unrecognised code, raises an
        // exception rather than returning a partially annotated document.
        final List<Annotator> annotatorList = annotatorMap.get(doc.getLanguage());

        // check if there are annotators
        if (annotatorList == null)
          throw new UnsupportedOperationException("Unsupported language '" +
                  doc.getLanguage() + "', available languages: " + annotatorMap.keySet());

        for (final Annotator annotator : annotatorList) {
          annotator.annotate(doc);
        }
    }
    return doc;
  }

  public AnnotatedDocument annotate(String text, Language language) {
    finalized = true;
    // create a document and annotate it with the given text and/or the language
    DefaultDocument document = new DefaultDocument();
    document.setText(text);
    // Empty text returns before the language check, so an unsupported language is not reported for
    // empty input.
    if (text.length() == 0)
      return document;

    List<Annotator> annotatorList = annotatorMap.get(language);
    // check if there are annotators
    if (annotatorList == null)
      throw new UnsupportedOperationException("The language '" + language +
          "' is not supported in the current configurations (" + annotatorMap.keySet() + ")");
    // The given language is written to the document structure instead of running detection.
    LanguageAnnotator.annotateDocument(document, language);

    for (Annotator annotator : annotatorList)
      annotator.annotate(document);

    return document;
  }

  /**
   * Annotates the given document.
   * The language is automatically detected for every document.
   */
  @Override
  public void annotate(AnnotatedDocument document){
    finalized = true;
    // Unlike annotate(String), empty documents return without a language annotation.
    if(document.getText().length() == 0)
      return;
    // check language and perform annoation of language specific
    lang_detector.annotate(document);
    Language language = document.getLanguage();

    List<Annotator> annotatorList = annotatorMap.get(language);


    if (annotatorList != null) {
      for (Annotator annotator : annotatorList)
        annotator.annotate(document);
      return;
    }
    throw new UnsupportedOperationException("Cannot find a annotator pipeline for the language '" + language + "'");
  }


  /**
   * Annotates the {@link AnnotatedDocument} the provided language.
   */
  public void annotate(AnnotatedDocument document, Language language){
    // No empty-text guard here: annotators run even on empty documents.
    finalized = true;
    List<Annotator> annotatorList = annotatorMap.get(language);
    // check if there are annotators
    if (annotatorList == null)
      throw new UnsupportedOperationException("The language '" + language +
          "' is not supported in the current configurations (" + annotatorMap.keySet() + ")");
    LanguageAnnotator.annotateDocument(document, language);
    for (Annotator annotator : annotatorList)
      annotator.annotate(document);
  }

  public Set<Language> getLanguages() {
    // Returns the live key set of the internal map, not a copy.
    return annotatorMap.keySet();
  }

}
