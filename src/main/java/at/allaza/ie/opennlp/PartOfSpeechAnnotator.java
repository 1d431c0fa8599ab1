/*
 * Tags the tokens of each sentence with a per-language OpenNLP tagger and writes the results as
 * token features. The constructor picks the tagger's output format and the tag factory together:
 * English gets Penn tags parsed by the factory, and other languages get raw tags looked up in
 * UD_TAGS. annotate only reads Sentence and Token annotations, so those must already be present.
 */
package at.allaza.ie.opennlp;

import at.allaza.ie.AnnotatedDocument;
import at.allaza.ie.Annotation;
import at.allaza.ie.Annotator;
import at.allaza.ie.BaseTypeSystem;
import at.allaza.ie.Language;
import at.allaza.ie.postags.PartOfSpeechTagFactory;
import at.allaza.ie.postags.PennTreebankTagFactory;
import at.allaza.ie.postags.UnifiableTag;
import at.allaza.ie.postags.UnifiedTag;
import opennlp.tools.postag.POSModel;
import opennlp.tools.postag.POSTagFormat;
import opennlp.tools.postag.POSTaggerME;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Tags the tokens of each sentence with OpenNLP's POS tagger for the language. Every token gets
 * the raw tag and the unified tag; English tokens also get their Penn Treebank tag.
 */
public class PartOfSpeechAnnotator implements Annotator {

  /** Universal Dependencies tags (the German model's tags) in the unified tag set */
  private static final Map<String, UnifiedTag> UD_TAGS = Map.ofEntries(
      Map.entry("ADJ", UnifiedTag.ADJECTIVE), Map.entry("ADV", UnifiedTag.ADVERB),
      Map.entry("CCONJ", UnifiedTag.CONJUNCTION), Map.entry("SCONJ", UnifiedTag.CONJUNCTION),
      Map.entry("DET", UnifiedTag.DETERMINER), Map.entry("NOUN", UnifiedTag.NOUN),
      Map.entry("PROPN", UnifiedTag.PROPER_NOUN), Map.entry("NUM", UnifiedTag.NUMBER),
      Map.entry("PART", UnifiedTag.PARTICLE), Map.entry("PRON", UnifiedTag.PRONOUN),
      Map.entry("ADP", UnifiedTag.PREPOSITION), Map.entry("PUNCT", UnifiedTag.PUNCTUATION),
      Map.entry("VERB", UnifiedTag.VERB), Map.entry("AUX", UnifiedTag.VERB),
      Map.entry("INTJ", UnifiedTag.OTHER), Map.entry("SYM", UnifiedTag.OTHER),
      Map.entry("X", UnifiedTag.OTHER));

  private final POSTaggerME tagger;
  /** the tag set of the tagger's tags, or null for Universal Dependencies tags */
  private final PartOfSpeechTagFactory<?> tagFactory;

  public PartOfSpeechAnnotator(Language language) throws IOException {
    // The model stream is only needed while POSModel reads it, so try-with-resources closes it
    // before the constructor returns.
    try (InputStream in = OpenNlp.open(language, "pos")) {
      POSModel model = new POSModel(in);
      if (language == Language.English) {
        // PENN output and PennTreebankTagFactory must stay paired, since setTag passes every raw
        // tag to that factory.
        tagger = new POSTaggerME(model, POSTagFormat.PENN);
        tagFactory = new PennTreebankTagFactory();
      } else {
        tagger = new POSTaggerME(model);
        tagFactory = null;
      }
    }
  }

  @Override
  public void annotate(AnnotatedDocument document) {
    for (Annotation sentence : document.getAnnotations(BaseTypeSystem.Sentence)) {
      List<Annotation> tokens = new ArrayList<Annotation>();
      // Index i of the returned tags is matched back to tokens.get(i), so words and tokens must be
      // filled in the same order.
      for (Annotation token : document.getContainedAnnotations(sentence.getStart(), sentence.getEnd(),
          BaseTypeSystem.Token))
        tokens.add(token);
      String[] words = new String[tokens.size()];
      for (int i = 0; i < words.length; i++)
        words[i] = tokens.get(i).getText();
      String[] tags = tagger.tag(words);
      for (int i = 0; i < tags.length; i++) {
        Annotation token = tokens.get(i);
        token.setFeature(BaseTypeSystem.TokenFeatures.PosTagRaw, tags[i]);
        // A null factory marks the UD path. Only the part before the first '+' is looked up, so a
        // joined tag such as ADP+DET maps to PREPOSITION, and tags missing from UD_TAGS become
        // UNKNOWN.
        if (tagFactory != null)
          setTag(token, tagFactory, tags[i]);
        else
          token.setFeature(BaseTypeSystem.TokenFeatures.PosTagUnified,
              UD_TAGS.getOrDefault(tags[i].split("\\+")[0], UnifiedTag.UNKNOWN));
      }
    }
  }

  /**
   * Generic so that the wildcard factory is captured as one type T. The parsed tag can then be
   * stored under the factory's own feature and converted to a unified tag.
   */
  private static <T extends Enum<T> & UnifiableTag> void setTag(Annotation token,
      PartOfSpeechTagFactory<T> factory, String raw) {
    T tag = factory.fromString(raw);
    token.setFeature(factory.getTokenFeature(), tag);
    token.setFeature(BaseTypeSystem.TokenFeatures.PosTagUnified, tag.toUnifiedTag());
  }
}
