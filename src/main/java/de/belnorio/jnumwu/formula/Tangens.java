/*
 * Represents the tangent of an expression, folding a constant operand to its numeric value.
 */
package de.belnorio.jnumwu.formula;

public class Tangens extends Unary {

    public Tangens(Expression expression) {
        super(expression);
    }

    @Override
    public Expression newUnary(Expression expression) {
        return new Tangens(expression);
    }

    @Override
    public boolean hasConstant() {
        return false;
    }

    @Override
    public Expression evaluate(ReferenceResolver resolver) {
        // In Grad mode the operand is read in degrees and converted first: tan 45 becomes
        // tan(π/4), about 1.
        return evaluate(resolver, x -> Math.tan(convertDegreeToRad(x)));
    }

    @Override
    public boolean isAssociative(Expression parent) {
        return true;
    }

    @Override
    public String getOperation() {
        return "tan";
    }
}
