/*
 * Sine node. evaluate evaluates the operand and returns NEUTRAL as it is. Any other constant
 * becomes a constant holding the sine, with the operand's units kept. A result that is not
 * constant stays symbolic, and this node is reused when the operand is unchanged.
 */
package de.belnorio.jnumwu.formula;

import de.belnorio.jnumwu.core.Value;

public class Sinus extends Unary {

    public Sinus(Expression expression) {
        super(expression);
    }

    @Override
    public Expression newUnary(Expression expression) {
        return new Sinus(expression);
    }

    @Override
    public boolean hasConstant() {
        return false;
    }

    @Override
    public Expression evaluate(ReferenceResolver resolver) {
        Expression evaluate = expression.evaluate(resolver);
        if (evaluate instanceof Constant) {
            if (evaluate == NEUTRAL) return NEUTRAL;
            Constant c = (Constant) evaluate;
            Value value = c.getValue();
            double doubleValue = value.doubleValue();
            // Unlike the hyperbolic sine, the number goes through convertDegreeToRad before
            // Math.sin.
            double sin = Math.sin(convertDegreeToRad(doubleValue));
            Value newValue = new Value(sin, value.getUnits());
            return new Constant(newValue);
        } else if (evaluate == expression) {
            return this;
        }
        else return new Sinus(evaluate);
    }

    @Override
    public boolean isAssociative(Expression parent) {
        return true;
    }

    @Override
    public String getOperation() {
        return "sin";
    }
}
