/*
 * Binary node printed with a colon between its operands that never simplifies, because
 * performOperation only rebuilds the pair. It is neither commutative nor associative, so its
 * operands keep their order and the printer keeps their braces.
 */
package de.belnorio.jnumwu.formula;

public class Area extends Binary {
    private static final long serialVersionUID = 6837533812894998631L;
    
    public Area(Expression left, Expression right) {
        super(left, right);
    }

    @Override
    public Area newBinary(Expression left, Expression right) {
        return new Area(left, right);
    }

    @Override
    protected Area performOperation(ReferenceResolver resolver, Expression left, Expression right) {
        return newBinary(left, right);
    }

    @Override
    protected String getOperation() {
        return " : ";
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
