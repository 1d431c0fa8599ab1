/*
 * Natural logarithm node. evaluate evaluates the operand and returns NEUTRAL unchanged. Any other
 * constant becomes a constant holding Math.log of its number, with the same units. Otherwise the
 * node stays symbolic, returning this when the operand is the same object.
 */
package de.belnorio.jnumwu.formula;

import de.belnorio.jnumwu.core.Value;

public class Ln extends Unary {

    public Ln(Expression expression) {
        super(expression);
    }

    @Override
    public Expression newUnary(Expression expression) {
        return new Ln(expression);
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
            // Math.log gives negative infinity for 0 and NaN for negative numbers; e, about 2.718,
            // gives 1.
            double ln = Math.log(doubleValue);
            Value newValue = new Value(ln, value.getUnits());
            return new Constant(newValue);
        } else if (evaluate == expression) {
            return this;
        }
        else return new Ln(evaluate);
    }

    @Override
    public boolean isAssociative(Expression parent) {
        return true;
    }

    @Override
    public String getOperation() {
        return "ln";
    }
}
