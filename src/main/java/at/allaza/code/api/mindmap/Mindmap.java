package at.allaza.code.api.mindmap;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The mind map of a document as the enrichment service sends it back; no member is read yet.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Mindmap {
}
