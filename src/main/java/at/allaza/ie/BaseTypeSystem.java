/*
 * Defines the fixed vocabulary of annotation types and features as static TypedKey constants: the
 * top-level keys name annotation types, and each nested class groups the feature keys for one kind
 * of annotation. Every key is built by TypedKey.createKey with BaseTypeSystem.class as owner, a
 * name and the class of the value it carries. The class holds no state beyond these constants and
 * cannot be instantiated. Two static lookups turn keys into readable labels: getTypeDescription
 * matches with equals and falls back to the key's own name, while getFeatureDescriptor matches by
 * reference and falls back to "Unknown Feature Key", so a new key needs a branch in the matching
 * lookup to get a label.
 */
package at.allaza.ie;

import at.allaza.ie.postags.FrenchTreebankTag;
import at.allaza.ie.postags.ParoleTag;
import at.allaza.ie.postags.PennTreebankTag;
import at.allaza.ie.postags.STTSTag;
import at.allaza.ie.postags.TaniTag;
import at.allaza.ie.postags.UnifiedTag;
import at.allaza.util.typedkey.TypedKey;

import java.io.Serializable;

/**
 * This type system provides basic types and features for commonly used
 * analyzing techniques.
 */
public class BaseTypeSystem {
  private static final long serialVersionUID = -1442174364992931159L;

  /*
   * the basic types are defined as keys here.
   */
  public static final TypedKey<BaseTypeSystem, String> Sentence = TypedKey
          .createKey(BaseTypeSystem.class, "s", String.class);

  /**
   * Type keys use short names ("t", "np", "kp" and so on) that differ from one another and from
   * the feature names below, so no two type keys in this class share a name.
   */
  public static final TypedKey<BaseTypeSystem, String> Token = TypedKey.createKey(BaseTypeSystem.class, "t",
          String.class);

  public static final TypedKey<BaseTypeSystem, String> NounPhrase = TypedKey.createKey(BaseTypeSystem.class, "np",
          String.class);

  public static final TypedKey<BaseTypeSystem, String> VerbPhrase = TypedKey.createKey(BaseTypeSystem.class, "vp",
          String.class);

  public static final TypedKey<BaseTypeSystem, String> KeyPhrase = TypedKey.createKey(BaseTypeSystem.class, "kp",
          String.class);

  public static final TypedKey<BaseTypeSystem, String> KeySentence = TypedKey.createKey(BaseTypeSystem.class, "ks",
          String.class);

  public static final TypedKey<BaseTypeSystem, String> NamedEntity = TypedKey.createKey(BaseTypeSystem.class, "ne",
          String.class);

  /**
   * The features for this type are grouped in DocumentStructureFeatures; getTypeDescription labels
   * it "Document Structure".
   */
  public static final TypedKey<BaseTypeSystem, String> DocumentStructure = TypedKey.createKey(BaseTypeSystem.class,
          "ds", String.class);

  public static final TypedKey<BaseTypeSystem, String> Date = TypedKey
          .createKey(BaseTypeSystem.class, "date", String.class);

  public static final TypedKey<BaseTypeSystem, String> Event = TypedKey.createKey(BaseTypeSystem.class, "event",
          String.class);

  /**
   * No feature group is declared for this type, and getTypeDescription labels it "TLink" rather
   * than spelling out the field name.
   */
  public static final TypedKey<BaseTypeSystem, String> TimeMLTLink = TypedKey.createKey(BaseTypeSystem.class, "tlink",
          String.class);

  /**
   * Its features live in NamedEntityTupleFeatures, which stores whole arrays of classes and
   * annotations as values.
   */
  public static final TypedKey<BaseTypeSystem, String> NamedEntityTuple = TypedKey.createKey(BaseTypeSystem.class,
          "tup", String.class);

  public static final TypedKey<BaseTypeSystem, String> EMail = TypedKey
          .createKey(BaseTypeSystem.class, "eml", String.class);

  /**
   * PhoneNumber has no branch in getTypeDescription, so that method returns the key's own name for
   * it, and no feature group is declared for it.
   */
  public static final TypedKey<BaseTypeSystem, String> PhoneNumber = TypedKey.createKey(BaseTypeSystem.class, "phone",
          String.class);

  /**
   * make this class not instantiable
   */
  private BaseTypeSystem() {
  }

  /**
   * All features attached to a token.
   */
  public static class TokenFeatures implements Serializable {
    /**
     * Fixes the serialized form's version for TokenFeatures; the other nested Serializable classes
     * declare none, so Java computes theirs from the class structure.
     */
    private static final long serialVersionUID = 2559375397498561490L;

    /**
     * Each tag-set key carries its own tag class as value type, so a token can hold tags from
     * several tag sets at once under separate keys; PosTagRaw holds the untyped tag string.
     */
    public static final TypedKey<BaseTypeSystem, PennTreebankTag> PosTagPennTreebank = TypedKey.createKey(
            BaseTypeSystem.class, "PosTagPennTreebank", PennTreebankTag.class);

    public static final TypedKey<BaseTypeSystem, STTSTag> PosTagSTTS = TypedKey
            .createKey(BaseTypeSystem.class, "PosTagSTTS", STTSTag.class);

    public static final TypedKey<BaseTypeSystem, ParoleTag> PosTagParole = TypedKey.createKey(BaseTypeSystem.class,
            "PosTagParole", ParoleTag.class);

    public static final TypedKey<BaseTypeSystem, FrenchTreebankTag> PosTagFrench = TypedKey.createKey(BaseTypeSystem.class,
            "PosTagFrench", FrenchTreebankTag.class);

    public static final TypedKey<BaseTypeSystem, TaniTag> PosTagTani = TypedKey
            .createKey(BaseTypeSystem.class, "PosTagTani", TaniTag.class);

    public static final TypedKey<BaseTypeSystem, UnifiedTag> PosTagUnified = TypedKey.createKey(BaseTypeSystem.class,
            "PosTagUnified", UnifiedTag.class);

    /**
     * A plain String value, unlike the tag-set keys above, so it can hold a tag that fits none of
     * the tag classes.
     */
    public static final TypedKey<BaseTypeSystem, String> PosTagRaw = TypedKey.createKey(BaseTypeSystem.class,
            "PosTagRaw", String.class);

    public static final TypedKey<BaseTypeSystem, String> Stem = TypedKey.createKey(BaseTypeSystem.class, "Stem",
            String.class);

    public static final TypedKey<BaseTypeSystem, String> WordForm = TypedKey.createKey(BaseTypeSystem.class, "WordForm",
            String.class);

    public static final TypedKey<BaseTypeSystem, String> NormalizedForm = TypedKey.createKey(BaseTypeSystem.class,
            "NormalizedForm", String.class);

    /**
     * Typed as String, not Boolean, even though the name suggests a flag; callers read it as text.
     */
    public static final TypedKey<BaseTypeSystem, String> StopWord = TypedKey.createKey(BaseTypeSystem.class,
            "StopWord", String.class);
  }

  /**
   * All features attached to a document structure.
   */
  public static class DocumentStructureFeatures implements Serializable {

    /**
     * StructureLevel holds text, while StructureType holds one of the fixed StructureTypeValue
     * constants.
     */
    public static final TypedKey<BaseTypeSystem, String> StructureLevel = TypedKey.createKey(BaseTypeSystem.class,
            "StructureLevel", String.class);

    public static final TypedKey<BaseTypeSystem, StructureTypeValue> StructureType = TypedKey.createKey(
            BaseTypeSystem.class, "StructureType", StructureTypeValue.class);

    /**
     * Inside DocumentStructureFeatures the simple name Language in an expression resolves to this
     * field, which obscures the enum type, so code in this class must reach enum constants through
     * the qualified name at.allaza.ie.Language.
     */
    public static final TypedKey<BaseTypeSystem, Language> Language = TypedKey.createKey(BaseTypeSystem.class,
            "Language", Language.class);

    /**
     * The enum's values are the allowed values of the StructureType feature.
     */
    public static enum StructureTypeValue implements Serializable {
      /**
       * Declaration order fixes ordinal() and compareTo order, and Java serializes enum constants
       * by name, so reordering changes ordering results and renaming a constant breaks reading
       * previously serialized values.
       */
      Topic, Paragraph, Subsection, Section, Document, Segment
    }
  }

  /**
   * All features attached to a NP.
   */
  public static class NounPhraseFeatures implements Serializable {
    /**
     * The only feature declared for noun phrases; getFeatureDescriptor labels it "Text".
     */
    public static final TypedKey<BaseTypeSystem, String> Text = TypedKey
            .createKey(BaseTypeSystem.class, "Text", String.class);
  }

  /**
   * All features attached to all types of named entities.
   */
  public static class NamedEntityFeatures implements Serializable {
    public static final TypedKey<BaseTypeSystem, String> EntityClass = TypedKey.createKey(BaseTypeSystem.class,
            "EntityClass", String.class);

    public static final TypedKey<BaseTypeSystem, String> EntityInstance = TypedKey.createKey(BaseTypeSystem.class,
            "EntityInstance", String.class);

    /**
     * The value is a whole String array; arrays use identity for equals, so two category arrays
     * with the same contents do not compare equal.
     */
    public static final TypedKey<BaseTypeSystem, String[]> EntityCategories = TypedKey.createKey(BaseTypeSystem.class,
            "EntityCategories", String[].class);

    public static final TypedKey<BaseTypeSystem, String> EntityNormalizedForm = TypedKey.createKey(
            BaseTypeSystem.class, "EntityNormalizedForm", String.class);

    /**
     * Boxed Boolean, as with BlackListed below, so a stored value is an object rather than a
     * primitive.
     */
    public static final TypedKey<BaseTypeSystem, Boolean> ManualAnnotation = TypedKey.createKey(BaseTypeSystem.class,
            "ManualAnnotation", Boolean.class);

    /**
     * getFeatureDescriptor checks this Confidence key by reference, under the label "Confidence".
     */
    public static final TypedKey<BaseTypeSystem, Double> Confidence = TypedKey.createKey(BaseTypeSystem.class,
            "Confidence", Double.class);

    public static final TypedKey<BaseTypeSystem, Boolean> BlackListed = TypedKey.createKey(BaseTypeSystem.class,
            "BlackListed", Boolean.class);
  }

  /**
   * The only feature group for key phrases, holding just a confidence score.
   */
  public static class KeyPhraseFeatures implements Serializable {
    /**
     * This key has the same name and value type as NamedEntityFeatures.Confidence, so createKey
     * returns the same object: both name one feature.
     */
    public static final TypedKey<BaseTypeSystem, Double> Confidence = TypedKey.createKey(BaseTypeSystem.class,
            "Confidence", Double.class);
  }

  /**
   * getFeatureDescriptor labels these keys "Normalized Date" and "Date ID".
   */
  public static class DateFeatures implements Serializable {
    public static final TypedKey<BaseTypeSystem, String> NormalizedDate = TypedKey.createKey(BaseTypeSystem.class,
            "NormalizedDate", String.class);

    /**
     * The value is a boxed Integer, and EventFeatures.EventId below uses the same value type.
     */
    public static final TypedKey<BaseTypeSystem, Integer> DateId = TypedKey
            .createKey(BaseTypeSystem.class, "DateId", Integer.class);

  }

  /**
   * Splits an e-mail annotation into two string parts; getFeatureDescriptor labels them "EMail
   * Domain" and "EMail Username".
   */
  public static class EMailFeatures implements Serializable {
    public static final TypedKey<BaseTypeSystem, String> Domain = TypedKey
            .createKey(BaseTypeSystem.class, "Domain", String.class);

    public static final TypedKey<BaseTypeSystem, String> Username = TypedKey
            .createKey(BaseTypeSystem.class, "Username", String.class);

  }

  public static class EventFeatures implements Serializable {
    /**
     * Stored as free text rather than an enum, so getFeatureDescriptor only labels the key and
     * does not check its values.
     */
    public static final TypedKey<BaseTypeSystem, String> EventType = TypedKey.createKey(BaseTypeSystem.class,
            "EventType", String.class);

    public static final TypedKey<BaseTypeSystem, Integer> EventId = TypedKey
            .createKey(BaseTypeSystem.class, "EventId", Integer.class);

  }

  public static class NamedEntityTupleFeatures implements Serializable {
    /**
     * Both tuple features store arrays: the classes as Strings and the instances as Annotation
     * objects.
     */
    public static final TypedKey<BaseTypeSystem, String[]> EntityTupleClass = TypedKey.createKey(BaseTypeSystem.class,
            "EntityTupleClass", String[].class);

    public static final TypedKey<BaseTypeSystem, Annotation[]> EntityTupleInstance = TypedKey.createKey(
            BaseTypeSystem.class, "EntityTupleInstance", Annotation[].class);

  }

  /**
   * No top-level type key is declared for sentiment here; these features carry Double scores whose
   * range is not checked anywhere in this class.
   */
  public static class SentimentFeatures implements Serializable {
    public static final TypedKey<BaseTypeSystem, Double> Polarity = TypedKey.createKey(BaseTypeSystem.class,
            "Polarity", Double.class);

    public static final TypedKey<BaseTypeSystem, Double> Objectivity = TypedKey.createKey(BaseTypeSystem.class,
            "Objectivity", Double.class);
  }

  /**
   * Returns a descriptive name for the passed type or feature. If no screen
   * name is present, the method returns the type's or feature's name.
   */
  public static String getTypeDescription(TypedKey<?, String> type_or_feature) {
    // Compares with equals, so any key equal to a type constant matches even if it is a different
    // object. Passing null throws NullPointerException on the first comparison. Feature keys that
    // carry String values are accepted too but match no branch; for example, TokenFeatures.Stem
    // falls through to getName(), and so does PhoneNumber.
    if (type_or_feature.equals(BaseTypeSystem.DocumentStructure))
      return "Document Structure";
    else if (type_or_feature.equals(BaseTypeSystem.NamedEntity))
      return "Named Entity";
    else if (type_or_feature.equals(BaseTypeSystem.NounPhrase))
      return "Noun Phrase";
    else if (type_or_feature.equals(BaseTypeSystem.VerbPhrase))
      return "Verb Phrase";
    else if (type_or_feature.equals(BaseTypeSystem.KeyPhrase))
      return "Keyword Phrase";
    else if (type_or_feature.equals(BaseTypeSystem.KeySentence))
      return "Keyword Sentence";
    else if (type_or_feature.equals(BaseTypeSystem.Sentence))
      return "Sentence";
    else if (type_or_feature.equals(BaseTypeSystem.Token))
      return "Token";
    else if (type_or_feature.equals(BaseTypeSystem.Date))
      return "Date";
    else if (type_or_feature.equals(BaseTypeSystem.Event))
      return "Event";
    else if (type_or_feature.equals(BaseTypeSystem.EMail))
      return "EMail";
    else if (type_or_feature.equals(BaseTypeSystem.TimeMLTLink))
      return "TLink";
    else if (type_or_feature.equals(BaseTypeSystem.NamedEntityTuple))
      return "Named Entity Tuple";
    else
      return type_or_feature.getName();
  }

  /**
   * Returns a detailed descriptor for the given feature key.
   * 
   * @param featurekey
   *          A key class
   * @return A string describing the feature's purpose, or "Unknown Feature Key"
   *         when no descriptor could be found for the given key.
   */
  public static String getFeatureDescriptor(TypedKey<BaseTypeSystem, ? extends Serializable> featurekey) {
    // Matching uses identity (==); createKey interns keys, so an equal key built elsewhere is the
    // same object and is recognized, while a key of another name or value type yields "Unknown
    // Feature Key". KeyPhraseFeatures.Confidence is the same key as NamedEntityFeatures.Confidence.
    if (featurekey == BaseTypeSystem.DocumentStructureFeatures.StructureType)
      return "Structure Type";
    else if (featurekey == BaseTypeSystem.DocumentStructureFeatures.StructureLevel)
      return "Structure Level";
    else if (featurekey == BaseTypeSystem.DocumentStructureFeatures.Language)
      return "Language";
    else if (featurekey == BaseTypeSystem.TokenFeatures.NormalizedForm)
      return "Normalized Form";
    else if (featurekey == BaseTypeSystem.TokenFeatures.PosTagPennTreebank)
      return "POS Tag PennTreebank";
    else if (featurekey == BaseTypeSystem.TokenFeatures.PosTagSTTS)
      return "POS Tag STTS";
    else if (featurekey == BaseTypeSystem.TokenFeatures.PosTagParole)
      return "POS Tag Parole";
    else if (featurekey == BaseTypeSystem.TokenFeatures.PosTagFrench)
      return "POS Tag French";
    else if (featurekey == BaseTypeSystem.TokenFeatures.PosTagTani)
      return "POS Tag Tani";
    else if (featurekey == BaseTypeSystem.TokenFeatures.PosTagUnified)
      return "POS Tag Unified";
    else if (featurekey == BaseTypeSystem.TokenFeatures.PosTagRaw)
      return "POS Tag Raw";
    else if (featurekey == BaseTypeSystem.TokenFeatures.Stem)
      return "Stem";
    else if (featurekey == BaseTypeSystem.TokenFeatures.StopWord)
      return "Stop Word";
    else if (featurekey == BaseTypeSystem.TokenFeatures.WordForm)
      return "Word Form";
    else if (featurekey == BaseTypeSystem.NounPhraseFeatures.Text)
      return "Text";
    else if (featurekey == BaseTypeSystem.NamedEntityFeatures.Confidence)
      return "Confidence";
    else if (featurekey == BaseTypeSystem.NamedEntityFeatures.EntityClass)
      return "Entity Class";
    else if (featurekey == BaseTypeSystem.NamedEntityFeatures.EntityInstance)
      return "Entity Instance";
    else if (featurekey == BaseTypeSystem.NamedEntityFeatures.EntityCategories)
      return "Entity Categories";
    else if (featurekey == BaseTypeSystem.NamedEntityFeatures.EntityNormalizedForm)
      return "Entity Normalized Form";
    else if (featurekey == BaseTypeSystem.NamedEntityFeatures.ManualAnnotation)
      return "Manual Annotation";
    else if (featurekey == BaseTypeSystem.NamedEntityFeatures.BlackListed)
      return "Black Listed";
    else if (featurekey == BaseTypeSystem.DateFeatures.NormalizedDate)
      return "Normalized Date";
    else if (featurekey == BaseTypeSystem.DateFeatures.DateId)
      return "Date ID";
    else if (featurekey == BaseTypeSystem.EventFeatures.EventType)
      return "Event Type";
    else if (featurekey == BaseTypeSystem.EventFeatures.EventId)
      return "Event ID";
    else if (featurekey == BaseTypeSystem.EMailFeatures.Username)
      return "EMail Username";
    else if (featurekey == BaseTypeSystem.EMailFeatures.Domain)
      return "EMail Domain";
    else if (featurekey == BaseTypeSystem.NamedEntityTupleFeatures.EntityTupleClass)
      return "Entity Tuple Class";
    else if (featurekey == BaseTypeSystem.NamedEntityTupleFeatures.EntityTupleInstance)
      return "Entity Tuple Instance";
    else if (featurekey == BaseTypeSystem.SentimentFeatures.Objectivity)
      return "Objectivity";
    else if (featurekey == BaseTypeSystem.SentimentFeatures.Polarity)
      return "Polarity";
    else
      return "Unknown Feature Key";
  }

}
