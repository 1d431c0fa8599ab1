/*
 * Common logarithm node, labelled lg. evaluate works like the natural log node but uses
 * Math.log10, so a constant 1000 becomes 3 with its units kept. NEUTRAL passes through, and
 * operands that are not constant stay symbolic, reusing this node when unchanged.
 */
package de.belnorio.jnumwu.formula;

import de.belnorio.jnumwu.core.Value;

public class Log10 extends Unary {

    public Log10(Expression expression) {
        super(expression);
    }


    @Override
    public Expression newUnary(Expression expression) {
        return new Log10(expression);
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
            double lg = Math.log10(doubleValue);
            Value newValue = new Value(lg, value.getUnits());
            return new Constant(newValue);
        } else if (evaluate == expression) {
            return this;
        }
        else return new Log10(evaluate);
    }

    @Override
    public boolean isAssociative(Expression parent) {
        // Returns false here, while the other logarithm nodes answer true.
        return false;
    }

    @Override
    public String getOperation() {
        return "lg";
    }
}
