/*
 * Detects a document's language from a text excerpt and records it as the Language feature of the
 * document-level DocumentStructure annotation, creating that annotation when it is missing.
 * annotate runs detection and then annotateDocument. The static helpers annotateDocument and
 * getDocumentLanguage both find the annotation through getDocumentAnnotation, so reading returns
 * what writing stored.
 */
package at.allaza.ie.languagedetection;

import at.allaza.ie.AnnotatedDocument;
import at.allaza.ie.Annotation;
import at.allaza.ie.Annotator;
import at.allaza.ie.BaseTypeSystem;
import at.allaza.ie.Language;
import net.iharder.Base64;

import java.io.IOException;

/**
 * <p>A object of this class defines an {@link Annotator} which detects and annotates the
 * language of entire document. It annotates the document structure with the Language feature from
 * the {@link BaseTypeSystem}.</p>
 */
public class LanguageAnnotator implements Annotator {

  private final LanguageDetector detector;

  public LanguageAnnotator(Language[] languages, Base64.InputStream[] models)
      throws IOException {
    this.detector = new LanguageDetector(languages, models);
  }

  public LanguageAnnotator(Language... languages) throws IOException {
    // Loads a detection model for each given language except Undefined.
    this.detector = new LanguageDetector(languages);
  }

  @Override
  public void annotate(AnnotatedDocument document) {
    // detect language
    Language lang = detectLanguage(document);
    annotateDocument(document, lang);
  }

  public Language detectLanguage(AnnotatedDocument document) {
    String text = document.getText();
    // only an excerpt of up to 256 characters around the middle of the text is used
    int middle = text.length()/2;
    // For a 1000-character text, middle is 500 and the excerpt is characters 372 to 627; a
    // 100-character text is used whole, and an empty text yields an empty excerpt.
    String document_excerpt = text.substring(Math.max(0, middle-128), Math.min(text.length(), middle+128));
    return detectLanguage(document_excerpt);
  }

  public Language detectLanguage(String text) {
    return detector.detect(text);
  }

  public static void annotateDocument(AnnotatedDocument document, Language language) {
    Annotation doc_structure = getDocumentAnnotation(document);
    // Only the first DocumentStructure annotation whose StructureType is Document counts; if none
    // exists, one covering the whole text is created and marked as Document so later lookups find
    // it.
    if (doc_structure == null) {
      // generate annotation document ...
      doc_structure = document.newAnnotation(0, document.getText().length(),
          BaseTypeSystem.DocumentStructure);
      doc_structure.setFeature(BaseTypeSystem.DocumentStructureFeatures.StructureType,
          BaseTypeSystem.DocumentStructureFeatures.StructureTypeValue.Document);
    }
    // annotate
    doc_structure.setFeature(BaseTypeSystem.DocumentStructureFeatures.Language, language);
  }

  public static Language getDocumentLanguage(AnnotatedDocument document) {
    Annotation doc_structure = getDocumentAnnotation(document);
    // Returns null when the document has no document-level structure annotation.
    return doc_structure != null ? doc_structure.getFeature(BaseTypeSystem.DocumentStructureFeatures.Language) : null;
  }

  private static Annotation getDocumentAnnotation(AnnotatedDocument document) {
    Annotation doc_structure = null;
    for (Annotation annotation : document.getAnnotations(BaseTypeSystem.DocumentStructure)) {
      if (annotation.getFeature(BaseTypeSystem.DocumentStructureFeatures.StructureType) ==
          BaseTypeSystem.DocumentStructureFeatures.StructureTypeValue.Document) {
        doc_structure = annotation;
        break;
      }
    }
    return doc_structure;
  }
}
