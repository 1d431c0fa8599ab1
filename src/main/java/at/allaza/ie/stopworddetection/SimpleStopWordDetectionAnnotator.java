package at.allaza.ie.stopworddetection;

import at.allaza.ie.AnnotatedDocument;
import at.allaza.ie.Annotation;
import at.allaza.ie.Annotator;
import at.allaza.ie.BaseTypeSystem;

/**
 * Marks the tokens of any language that are stop words by their form alone: tokens of one
 * character and tokens without a letter (punctuation, numbers). Their StopWord feature is
 * "simple".
 */
public class SimpleStopWordDetectionAnnotator implements Annotator {

  @Override
  public void annotate(AnnotatedDocument document) {
    for (Annotation token : document.getAnnotations(BaseTypeSystem.Token)) {
      String text = token.getText();
      // Empty and one-character tokens always match, a single letter such as "a" included; longer
      // tokens match only without any letter, e.g. "42" or "--".
      if (text.length() <= 1 || text.chars().noneMatch(Character::isLetter))
        token.setFeature(BaseTypeSystem.TokenFeatures.StopWord, "simple");
    }
  }
}
