package de.belnorio.jnumwu.formula;

import de.belnorio.jnumwu.core.Value;

public class SinusH extends Unary {

    public SinusH(Expression expression) {
        super(expression);
    }

    @Override
    public Expression newUnary(Expression expression) {
        return new SinusH(expression);
    }

    @Override
    public boolean hasConstant() {
        return false;
    }

    /**
     * The argument is not an angle, so it is passed to Math.sinh as it is, whatever the degree mode;
     * 1 gives about 1.175. Units are kept, and NEUTRAL passes through.
     */
    @Override
    public Expression evaluate(ReferenceResolver resolver) {
        Expression evaluate = expression.evaluate(resolver);
        if (evaluate instanceof Constant) {
            if (evaluate == NEUTRAL) return NEUTRAL;
            Constant c = (Constant) evaluate;
            Value value = c.getValue();
            double doubleValue = value.doubleValue();
            double sinh = Math.sinh(doubleValue);
            Value newValue = new Value(sinh, value.getUnits());
            return new Constant(newValue);
        } else if (evaluate == expression) {
            return this;
        }
        else return new SinusH(evaluate);
    }

    @Override
    public boolean isAssociative(Expression parent) {
        return true;
    }

    @Override
    public String getOperation() {
        return "sinh";
    }
}
