/*
 * Binary logarithm node of the formula tree. evaluate first evaluates the operand. The NEUTRAL
 * constant is passed back as it is, and any other constant becomes a new constant holding the base
 * 2 log of its number, with the operand's units kept. A result that is not constant stays
 * symbolic, and this node is reused when the operand came back as the same object.
 */
package de.belnorio.jnumwu.formula;

import de.belnorio.jnumwu.core.Value;

public class Lb extends Unary {

    private static final double BASE = Math.log(2);

    public Lb(Expression expression) {
        super(expression);
    }

    @Override
    public Expression newUnary(Expression expression) {
        return new Lb(expression);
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
            // The base is changed through the natural log, so 8 gives ln 8 / ln 2, about 3.
            double lb = Math.log(doubleValue) / BASE;
            Value newValue = new Value(lb, value.getUnits());
            return new Constant(newValue);
        } else if (evaluate == expression) {
            return this;
        }
        else return new Lb(evaluate);
    }

    @Override
    public boolean isAssociative(Expression parent) {
        return true;
    }

    @Override
    public String getOperation() {
        return "lb";
    }
}
