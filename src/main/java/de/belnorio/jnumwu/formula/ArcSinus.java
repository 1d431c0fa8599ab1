/*
 * Represents the arcsine of an expression, folding it to a number when the operand is constant.
 */
package de.belnorio.jnumwu.formula;

public class ArcSinus extends Unary {

    public ArcSinus(Expression expression) {
        super(expression);
    }

    @Override
    public Expression newUnary(Expression expression) {
        return new ArcSinus(expression);
    }

    @Override
    public boolean hasConstant() {
        return false;
    }

    @Override
    public Expression evaluate(ReferenceResolver resolver) {
        // asin returns radians, which are converted to degrees in Grad mode: asin 1 gives π/2,
        // then 90.
        return evaluate(resolver, x -> convertRadDegee(Math.asin(x)));
    }

    @Override
    public boolean isAssociative(Expression parent) {
        return true;
    }

    @Override
    public String getOperation() {
        return "asin";
    }
}
