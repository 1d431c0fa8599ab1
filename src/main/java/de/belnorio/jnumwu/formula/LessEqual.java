/*
 * Less-or-equal relation over two constants, answering Yes when the left value compares at or
 * below the right.
 */
package de.belnorio.jnumwu.formula;

public class LessEqual extends ComparisonRelation {

    private static final long serialVersionUID = -8056118163202613002L;

    public LessEqual(Expression left, Expression right) {
        super(left, right);
    }

    @Override
    protected Match performMatch(Constant lc, Constant rc) {
        // Equal values compare to zero, so 3 against 3 gives Yes here but No in Less.
        return lc.getValue().compareTo(rc.getValue()) <= 0 ? Match.Yes: Match.No;
    }


    @Override
    public LessEqual newBinary(Expression left, Expression right) {
        return new LessEqual(left, right);
    }

    @Override
    protected String getOperation() {
        return " <= ";
    }

}
