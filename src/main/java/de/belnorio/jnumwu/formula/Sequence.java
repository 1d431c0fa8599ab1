/*
 * Comma-separated pair of expressions that is neither commutative nor associative.
 */
package de.belnorio.jnumwu.formula;

public class Sequence extends Binary {

    private static final long serialVersionUID = 6837533812894998631L;

    public Sequence(Expression left, Expression right) {
        super(left, right);
    }

    @Override
    public Sequence newBinary(Expression left, Expression right) {
        return new Sequence(left, right);
    }

    @Override
    protected Sequence performOperation(ReferenceResolver resolver, Expression left, Expression right) {
        // No simplification is done: the operands always go into a new Sequence, even when
        // unchanged. So here identity never signals that nothing changed.
        return newBinary(left, right);
    }


    @Override
    protected String getOperation() {
        return " , ";
    }

    @Override
    public boolean isCommutative() {
        return false;
    }

    @Override
    public boolean isAssociative(Expression parent) {
        return false;
    }


}
