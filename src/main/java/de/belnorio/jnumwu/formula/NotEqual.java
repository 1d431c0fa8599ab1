/*
 * Inequality relation over two constants.
 */
package de.belnorio.jnumwu.formula;

public class NotEqual extends ComparisonRelation {
    private static final long serialVersionUID = -7069939108694546048L;

    public NotEqual(Expression left, Expression right) {
        super(left, right);
    }

    @Override
    protected Match performMatch(Constant lc, Constant rc) {
        // Decided by Value.equals, not compareTo: equal values give No, and any others give Yes.
        return lc.getValue().equals(rc.getValue()) ? Match.No: Match.Yes;
    }


    @Override
    public NotEqual newBinary(Expression left, Expression right) {
        return new NotEqual(left, right);
    }

    @Override
    public String getOperation() {
        return " != ";
    }

}
