package at.allaza.ie.views.nlp;

import at.allaza.ie.BaseTypeSystem;

import java.util.List;

/**
 * Trait for NLP-aware annotations that support access to structure elements.
 */
public interface HasStructureElements
{
    /**
     * Document structure annotations within this span; the second form keeps only one structure
     * type.
     */
    List<StructureElement> getStructureElements();

    List<StructureElement> getStructureElements(BaseTypeSystem.DocumentStructureFeatures.StructureTypeValue structureType);
}
