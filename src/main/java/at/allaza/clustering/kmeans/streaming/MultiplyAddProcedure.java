/*
 * Adds scale times each visited component of a vector into the same index of a target vector, in
 * place. Both setOther and setScale must be called before the procedure is passed to
 * forEachComponent.
 */
package at.allaza.clustering.kmeans.streaming;

import at.allaza.vectorization.Vector;
import at.allaza.vectorization.procedures.VectorProcedure;

public class MultiplyAddProcedure implements VectorProcedure {

    private Vector other;
    private double scale;

    @Override
    public boolean processComponent(int index, double value) {
        other.add(index, scale * value);
        return true;
    }

    public void setOther(Vector other) {
        this.other = other;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

}
