/*
 * Splits the document text into sentences with an OpenNLP model loaded once per language, and
 * records each detected span as a Sentence annotation.
 */
package at.allaza.ie.opennlp;

import at.allaza.ie.AnnotatedDocument;
import at.allaza.ie.Annotator;
import at.allaza.ie.BaseTypeSystem;
import at.allaza.ie.Language;
import opennlp.tools.sentdetect.SentenceDetectorME;
import opennlp.tools.sentdetect.SentenceModel;

import java.io.IOException;
import java.io.InputStream;

/**
 * Annotates the sentences of the text with OpenNLP's sentence detector for the language.
 */
public class SentenceAnnotator implements Annotator {

  private final SentenceDetectorME detector;

  public SentenceAnnotator(Language language) throws IOException {
    try (InputStream in = OpenNlp.open(language, "sentence")) {
      detector = new SentenceDetectorME(new SentenceModel(in));
    }
  }

  @Override
  public void annotate(AnnotatedDocument document) {
    // sentPosDetect returns character-offset spans into the full text, which is why the whole
    // document text is passed in one call.
    OpenNlp.annotate(document, detector.sentPosDetect(document.getText()), BaseTypeSystem.Sentence);
  }
}
