package at.allaza.ie.views.nlp;

import at.allaza.ie.Annotation;
import at.allaza.ie.BaseTypeSystem;

/**
 * View of a named entity annotation; the constructor rejects any other type.
 */
public class NamedEntity extends NLPCompoundAnnotation
{
    protected NamedEntity(Annotation annotation)
    {
        super(annotation);
        if (!annotation.getType().equals(BaseTypeSystem.NamedEntity))
            throw new RuntimeException("annotation is not of type BaseTypeSystem.AnnotationTypes.NounPhrase");
    }

    /**
     * Returns the instance identifier of this named entity.
     * @return The instance identifier of this named entity; otherwise null if none is set.
     */
    public String getInstanceIdentifier()
    {
        // Null when the feature is absent; otherwise its toString, with the CharSequence check
        // active only when assertions are enabled.
        Object returns = this.annotation.getFeature(BaseTypeSystem.NamedEntityFeatures.EntityInstance);
        assert returns == null || returns instanceof CharSequence : "feature Entity Instance of wrong type. Should be String";
        return returns == null ? null : returns.toString();
    }

    /**
     * Returns the class identifier of this named entity.
     * @return The class identifier of this named entity; otherwise null if none is set.
     */
    public String getClassIdentifier()
    {
        Object returns = this.annotation.getFeature(BaseTypeSystem.NamedEntityFeatures.EntityClass);
        assert returns == null || returns instanceof CharSequence : "feature Entity Instance of wrong type. Should be String";
        return returns == null ? null : returns.toString();
    }

    /**
     * Returns the confidence  that is associated to this NamedEntity.
     * @return The confidence that is associated to this NamedEntity, negative infinity if this
     * information is missing or NaN if it is not a number.
     */
    public double getConfidence()
    {
        Object returns = this.annotation.getFeature(BaseTypeSystem.NamedEntityFeatures.Confidence);
        if (returns == null)
            return Double.NEGATIVE_INFINITY;
        if (returns instanceof Number)
            return ((Number)returns).doubleValue();
        return Double.NaN;
    }

    /**
     * Identifies a manually tagged named entity. {@see BaseTypeSystem.NamedEntityFeatures.ManualAnnotation}
     */
    public boolean isManual()
    {
        // Only Boolean.TRUE reads as manual; a missing feature or FALSE does not.
        Object returns = this.annotation.getFeature(BaseTypeSystem.NamedEntityFeatures.ManualAnnotation);
        return Boolean.TRUE.equals(returns);
    }
}
