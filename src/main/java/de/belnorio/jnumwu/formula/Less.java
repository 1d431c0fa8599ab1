/*
 * Less-than relation: performMatch gets both sides as constants and answers Yes when the left
 * value compares below the right, else No; newBinary rebuilds it with new operands.
 */
package de.belnorio.jnumwu.formula;

public class Less extends ComparisonRelation {

    private static final long serialVersionUID = 6837533812894998630L;

    public Less(Expression left, Expression right) {
        super(left, right);
    }

    @Override
    protected Match performMatch(Constant lc, Constant rc) {
        return lc.getValue().compareTo(rc.getValue()) < 0 ? Match.Yes: Match.No;
    }


    @Override
    public Less newBinary(Expression left, Expression right) {
        return new Less(left, right);
    }

    @Override
    protected String getOperation() {
        return " < ";
    }


}
