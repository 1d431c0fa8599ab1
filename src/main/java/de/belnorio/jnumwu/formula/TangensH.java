/*
 * Represents the hyperbolic tangent of an expression, folding a constant operand to a number.
 */
package de.belnorio.jnumwu.formula;

public class TangensH extends Unary {

    public TangensH(Expression expression) {
        super(expression);
    }

    @Override
    public Expression newUnary(Expression expression) {
        return new TangensH(expression);
    }

    @Override
    public boolean hasConstant() {
        return false;
    }

    @Override
    public Expression evaluate(ReferenceResolver resolver) {
        // There is no degree conversion here, since the argument is not an angle; tanh 0 gives 0
        // in either mode.
        return evaluate(resolver, x -> Math.tanh(x));
    }

    @Override
    public boolean isAssociative(Expression parent) {
        return true;
    }

    @Override
    public String getOperation() {
        return "tanh";
    }
}
