package at.allaza.ie.impl;

import at.allaza.ie.AnnotatedDocument;
import at.allaza.ie.Annotation;
import at.allaza.ie.BaseTypeSystem;
import at.allaza.ie.InvalidRangeException;
import at.allaza.util.typedkey.TypedKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Simple annotation class with no performance tuning
 *
 */
public class DefaultAnnotation implements Annotation, Comparable<Annotation>, Serializable {

    private static final long serialVersionUID = 7917718994031950754L;
    int start;
    int end;

    private final TypedKey<BaseTypeSystem, String> type;
    // stores feature keys and values alternately: key at even, value at odd index
    private Object[] features;
    /**
     * Count of used slots in features, always even; the array may be longer than size after
     * growth.
     */
    private int size = 0;
    /** the associated document. */
    private final AnnotatedDocument doc;

    /**
     * Creates an annotation with the specified document, type, location, and features.
     * @param doc the associated document
     * @param start the starting character offset of the annotation
     * @param end the ending character offset of the annotation
     * @param type the type of the annotation
     * @param features the features of the annotation
     */
    DefaultAnnotation(int start, int end, TypedKey<BaseTypeSystem, String> type, Map<TypedKey<BaseTypeSystem, ? extends Serializable>, Serializable> features, AnnotatedDocument doc) throws InvalidRangeException {
        // Zero-length spans (start == end) are accepted; only negative offsets or end before start
        // are refused. The text length is not checked here, so getText can still fail later.
        if (start < 0 || end < 0 || end < start) {
            throw new InvalidRangeException("Annotations have to be gt than zero!");
        }
        if (doc == null) {
            throw new NullPointerException("Document can't be null");
        }
        if (type == null) {
            throw new NullPointerException("Type  can't be null");
        }

        this.start = start;
        this.end = end;
        this.type = type;
        this.doc = doc;
        if (features != null) {
            // Two slots per map entry; for example 3 features give an array of 6 with size 6.
            this.size = features.size() * 2;
            this.features = new Object[size];
            int i = 0;
            for(Map.Entry<TypedKey<BaseTypeSystem, ? extends Serializable>, Serializable> entry : features.entrySet()) {
                this.features[i] = entry.getKey();
                this.features[i + 1] = entry.getValue();
                i+=2;
            }
        } else {
            this.features = null;
        }
    }

    /**
     * Creates an annotation with the specified document, type, location with
     * empty features.
     * @param doc the associated document
     * @param start the starting character offset of the annotation
     * @param end the ending character offset of the annotation
     * @param type the type of the annotation
     */
    DefaultAnnotation(int start, int end, TypedKey<BaseTypeSystem, String> type, AnnotatedDocument doc) throws InvalidRangeException {
        this(start, end, type, null, doc);
    }

    @Override
    public int getStart() {
        return start;
    }

    @Override
    public int getEnd() {
        return end;
    }

    @Override
    public <T extends Serializable> T getFeature(TypedKey<BaseTypeSystem, T> key) {
        if (features == null) {
            return null;
        }
        for(int i = 0; i < size; i+=2) {
            // Identity comparison, not equals: enough, as createKey returns one object per equal
            // key.
            if(features[i] == key) {
                return (T) features[i+1];
            }
        }
        return null;
    }

    @Override
    public Iterator<TypedKey<BaseTypeSystem, ? extends Serializable>> getFeatureKeys() {
        ArrayList<TypedKey<BaseTypeSystem, ? extends Serializable>> keys = new ArrayList<TypedKey<BaseTypeSystem, ? extends Serializable>>(size);
        if (size == 0) {
            return keys.iterator();
        }
        for(int i = 0; i < size; i+=2) {
            keys.add((TypedKey<BaseTypeSystem, ? extends Serializable>) features[i]);
        }
        return keys.iterator();
    }

    @Override
    public TypedKey<BaseTypeSystem, String> getType() {
        return type;
    }

    @Override
    public <T extends Serializable> void setFeature(TypedKey<BaseTypeSystem, T> key, T value) {
        // The first growth makes room for exactly one pair; each later new key grows the array by
        // one pair, so adding n keys copies O(n^2) slots in total.
        if(features == null) {
            features = new Object[2];
        }
        // first check if that feature is already in there.
        for(int i = 0; i < size; i+=2) {
            if(features[i] == key) {
                // An existing key is overwritten in place, so a key never occupies two pairs.
                features[i+1] = value;
                return;
            }
        }
        // if it is still not in there, we have to add it
        if(features.length < size+2) {
            Object[] tmp = new Object[size+2];
            System.arraycopy(features, 0, tmp, 0, features.length);
            features = tmp;
        }
        features[size] = key;
        features[size+1] = value;
        size+=2;
    }

    @Override
    public String toString() {
        return String.format("type: %s span: [%d %d] text: %s",
                BaseTypeSystem.getTypeDescription(this.type),
                this.start,  this.end, this.getText());
    }

    /**
     * Changing offsets here does not move the annotation in any span index of a manager, so
     * lookups by range may miss it afterwards.
     */
    void setStart(int start) {
        this.start = start;
    }

    void setEnd(int end) {
        this.end = end;
    }

    @Override
    public AnnotatedDocument getDocument() {
        return doc;
    }

    @Override
    public String getText() {
        // Offsets are used directly on the document text; an end beyond the current text length
        // throws StringIndexOutOfBoundsException.
        return new String(doc.getText().substring(start, end));
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Built from offsets and type only, so a changed start or end also changes the hash of an
        // annotation held in a HashSet.
        result = prime * result + end;
        result = prime * result + start;
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is identity only, so two annotations with the same span and type are still
        // distinct in lists and sets.
        if (this == obj) {
            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int compareTo(Annotation o) {
        if (equals(o)) {
            return 0;
        }
        // Orders by start, then end, then type; for example [2,5) sorts before [2,7), which sorts
        // before [3,4). A result of 0 for distinct objects means equal span and type.
        if (start == o.getStart()) {
            // Plain subtraction is safe here because offsets are checked to be non-negative.
            int i =  end - o.getEnd();
            if (i == 0) {
                return this.type.compareTo(o.getType());
            }
            return i;
        } else {
            return start - o.getStart();
        }
    }
}
