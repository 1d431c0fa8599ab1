/*
 * Checked exception thrown by a model selector that cannot choose a clusterer.
 * ModelSelectingClusterer wraps it in a ClusteringException.
 */
package at.allaza.clustering.modelselection;

public class ClusteringModelSelectionException extends Exception {

    private static final long serialVersionUID = -3911298766050757416L;

    public ClusteringModelSelectionException(String message) {
        super(message);
    }

    public ClusteringModelSelectionException(String message, Throwable cause) {
        super(message, cause);
    }

}
