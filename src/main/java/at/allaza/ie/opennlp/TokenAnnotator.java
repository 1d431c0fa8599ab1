/*
 * Tokenizes the whole document text with an OpenNLP model loaded once per language, and records
 * each token span as a Token annotation.
 */
package at.allaza.ie.opennlp;

import at.allaza.ie.AnnotatedDocument;
import at.allaza.ie.Annotator;
import at.allaza.ie.BaseTypeSystem;
import at.allaza.ie.Language;
import opennlp.tools.tokenize.TokenizerME;
import opennlp.tools.tokenize.TokenizerModel;

import java.io.IOException;
import java.io.InputStream;

/**
 * Annotates the tokens of the whole text with OpenNLP's tokenizer for the language.
 */
public class TokenAnnotator implements Annotator {

  private final TokenizerME tokenizer;

  public TokenAnnotator(Language language) throws IOException {
    try (InputStream in = OpenNlp.open(language, "tokens")) {
      tokenizer = new TokenizerME(new TokenizerModel(in));
    }
  }

  @Override
  public void annotate(AnnotatedDocument document) {
    // The spans cover the whole text rather than each sentence, so tokens are produced even where
    // no sentences were found.
    OpenNlp.annotate(document, tokenizer.tokenizePos(document.getText()), BaseTypeSystem.Token);
  }
}
