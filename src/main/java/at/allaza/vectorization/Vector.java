/*
 * An abstract numeric vector addressed by integer index. Its derived operations (norms, scaling,
 * dot product, addition, subtraction, extremes) each pass a VectorProcedure to the subclass's
 * forEachComponent and then read the result. Subclasses supply storage through get, set and add
 * and decide which components iteration visits.
 */
package at.allaza.vectorization;

import at.allaza.vectorization.procedures.DoubleResultVectorProcedure;
import at.allaza.vectorization.procedures.VectorProcedure;
import at.allaza.vectorization.procedures.VectorProcedures;

public abstract class Vector {

    /**
     * Tracks the largest absolute value seen, starting at 0, so a vector with no visited
     * components gives 0.
     */
    private static class MaximumAbsoluteComponentProcedure extends DoubleResultVectorProcedure {

        private double maximum = 0;

        @Override
        public boolean processComponent(int index, double value) {
            double abs = Math.abs(value);
            if (abs > maximum) {
                maximum = abs;
            }
            return true;
        }

        @Override
        public double computeResult() {
            return maximum;
        }
    }

    protected Vector() {
    }

    public abstract int getComponentCount();

    public abstract int getHighestIndex();

    public abstract <P extends VectorProcedure> P forEachComponent(P procedure);

    public abstract double get(int index);

    public abstract void set(int index, double value);

    public abstract void add(int index, double value);

    public abstract Vector copy();

    public abstract void clear();

    /**
     * A p of positive infinity gives the largest absolute component. Any other p goes through the
     * sum-of-powers norm.
     */
    public double getLNorm(double p) {
        if (p == Double.POSITIVE_INFINITY) {
            return Math.abs(forEachComponent(new MaximumAbsoluteComponentProcedure()).computeResult());
        } else {
            return forEachComponent(new VectorProcedures.LNormProcedure(p)).computeResult();
        }
    }

    public void scale(double scale) {
        // Each visited component is written back through set while iteration runs, so only
        // components that forEachComponent visits are scaled.
        forEachComponent(new VectorProcedures.ScaleProcedure(this, scale));
    }

    public double dot(Vector other) {
        // Iterates the vector with fewer components and looks up the other one with get: 3
        // components against 100 means 3 lookups. When the counts are equal, other is the one
        // iterated.
        Vector shorter = other.getComponentCount() > getComponentCount() ? this : other;
        Vector longer = other.getComponentCount() > getComponentCount() ? other : this;
        VectorProcedures.DotProcedure proc = new VectorProcedures.DotProcedure(longer);
        shorter.forEachComponent(proc);
        return proc.computeResult();
    }

    public void add(Vector other) {
        // Adds each visited component of other into this at the same index. sub below does the
        // same with negated values.
        VectorProcedures.AddProcedure proc = new VectorProcedures.AddProcedure(this);
        other.forEachComponent(proc);
    }

    public void sub(Vector other) {
        VectorProcedures.SubProcedure proc = new VectorProcedures.SubProcedure(this);
        other.forEachComponent(proc);
    }

    /**
     * Returns 0, not negative infinity, when no component is visited. The minimum does the same.
     */
    public double getMaximumComponentValue() {
        VectorProcedures.MaximumComponentProcedure proc = new VectorProcedures.MaximumComponentProcedure();
        forEachComponent(proc);
        return proc.computeResult();
    }

    public double getMinimumComponentValue() {
        VectorProcedures.MinimumComponentProcedure proc = new VectorProcedures.MinimumComponentProcedure();
        forEachComponent(proc);
        return proc.computeResult();
    }
}
