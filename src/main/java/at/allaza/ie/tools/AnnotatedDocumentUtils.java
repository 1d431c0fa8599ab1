/*
 * Merges annotated documents and counts or edits their annotations. concat joins the texts into a
 * new DefaultDocument and copies each annotation with its features, shifted to where its source
 * text starts in the joined text. The getAnnotationCount overloads count annotations, optionally
 * narrowed by type and by one feature value. setLanguage writes a language onto the document-level
 * structure annotations. Source documents are only read, and every method is static with no shared
 * state.
 */
package at.allaza.ie.tools;

import at.allaza.ie.AnnotatedDocument;
import at.allaza.ie.Annotation;
import at.allaza.ie.BaseTypeSystem;
import at.allaza.ie.Language;
import at.allaza.ie.impl.DefaultDocument;
import at.allaza.util.typedkey.TypedKey;

import gnu.trove.list.array.TIntArrayList;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class AnnotatedDocumentUtils
{

    /**
     * Two passes are needed: the full text must be set on the result before annotations are added
     * to it, and the first pass records each document's start offset for the second. For texts
     * "abc" and "de" the offsets are 0 and 3, so an annotation spanning 0 to 2 in the second
     * document becomes 3 to 5. Document-type structure annotations are skipped, so the sources'
     * per-document annotations and their features, such as the language set by setLanguage, are
     * not carried into the result.
     */
    public static AnnotatedDocument concat(List<AnnotatedDocument> documents)
    {
        AnnotatedDocument result = new DefaultDocument();

        //calculate offsets and calculate total length
        TIntArrayList offsetList = new TIntArrayList();
        StringBuilder text = new StringBuilder();
        for (AnnotatedDocument document : documents)
        {
            // The offset is recorded before appending, so it is the index where this document's
            // text begins.
            offsetList.add(text.length());
            text.append(document.getText());
        }
        result.setText(text.toString());

        int i = 0;
        for (AnnotatedDocument document : documents)
        {
            // i advances in step with the loop, pairing each document with its offset from the
            // first pass; this relies on the list yielding documents in the same order both times.
            int offset = offsetList.getQuick(i++);

            for (Annotation annotation : document.getAnnotations())
            {
                // copy non-doc-structure-annotations and structure-annotations != Document
                if (!BaseTypeSystem.DocumentStructure.equals(annotation.getType()) ||
                        BaseTypeSystem.DocumentStructureFeatures.StructureTypeValue.Document !=
                        annotation.getFeature(BaseTypeSystem.DocumentStructureFeatures.StructureType))
                {
                    // Start and end move by the same offset, so span lengths stay unchanged.
                    Annotation newAnnotation = result.newAnnotation
                    (
                        offset + annotation.getStart(),
                        offset + annotation.getEnd(),
                        annotation.getType()
                    );

                    //copy features
                    @SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
                    Iterator<TypedKey<BaseTypeSystem, ? extends Serializable>> featureKeyIterator = annotation.getFeatureKeys();
                    // Every feature key present on the source is set on the copy with the same
                    // value; the cast only widens the generic key type so setFeature accepts it.
                    while (featureKeyIterator.hasNext())
                    {
                        @SuppressWarnings({"unchecked"})
                        TypedKey<BaseTypeSystem, Serializable> featureKey =
                            (TypedKey<BaseTypeSystem, Serializable>) featureKeyIterator.next();
                        Serializable feature = annotation.getFeature(featureKey);
                        newAnnotation.setFeature(featureKey, feature);
                    }
                }
            }
        }

        return result;
    }

    /**
     * A Collection answers with size() directly; any other Iterable is walked once and each
     * element counted, so a one-shot iterable is consumed.
     */
    public static int getAnnotationCount(Iterable<Annotation> annotations)
    {
        int annotationCount = 0;

        if (annotations instanceof Collection)
        {
            annotationCount = ((Collection)annotations).size();
        }
        else
        {
            for (Iterator<Annotation> iterator = annotations.iterator(); iterator.hasNext();)
            {
                iterator.next();
                ++annotationCount;
            }
        }

        return annotationCount;
    }

    /**
     * Counts annotations whose feature under featureKey is the same object as featureValue,
     * compared with == rather than equals, which matches enum constants; a null featureValue
     * counts annotations whose feature is null.
     */
    public static <T extends Serializable> int getAnnotationCount(Iterable<Annotation> annotations,
        TypedKey<BaseTypeSystem, T> featureKey, T featureValue)
    {
        int annotationCount = 0;

        for (Iterator<Annotation> iterator = annotations.iterator(); iterator.hasNext();)
        {
            Annotation annotation = iterator.next();
            if (annotation.getFeature(featureKey) == featureValue)
            {
                ++annotationCount;
            }
        }

        return annotationCount;
    }

    /**
     * Narrows to annotations of the given type before counting; which ones qualify is decided by
     * document.getAnnotations(type).
     */
    public static <T extends Serializable> int getAnnotationCount(AnnotatedDocument document, TypedKey<BaseTypeSystem, String> type)
    {
        return getAnnotationCount(document.getAnnotations(type));
    }

    public static <T extends Serializable> int getAnnotationCount(AnnotatedDocument document,
        TypedKey<BaseTypeSystem, String> type, TypedKey<BaseTypeSystem, T> featureKey, T featureValue)
    {
        return getAnnotationCount(document.getAnnotations(type), featureKey, featureValue);
    }

    /**
     * Every Document-type structure annotation gets the new language. The return value is the
     * previous language of the last one visited, Language.Undefined if it had none, or null when
     * no Document annotation exists, so callers can tell a missing annotation from an unset
     * language.
     */
    public static Language setLanguage(AnnotatedDocument annotatedDocument, Language language)
    {
        Language oldLanguage = null;
        for (Annotation annotation : annotatedDocument.getAnnotations(BaseTypeSystem.DocumentStructure))
        {
            if (annotation.getFeature(BaseTypeSystem.DocumentStructureFeatures.StructureType) ==
                BaseTypeSystem.DocumentStructureFeatures.StructureTypeValue.Document)
            {
                oldLanguage = annotation.getFeature(BaseTypeSystem.DocumentStructureFeatures.Language);
                if (oldLanguage == null)
                    oldLanguage = Language.Undefined;

                annotation.setFeature(BaseTypeSystem.DocumentStructureFeatures.Language, language);
            }
        }

        return oldLanguage;
    }

}
