/*
 * Wraps an expression in an arccosine. evaluate reduces the argument first. If that gives a
 * constant, it takes Math.acos of the double value, passes the result through convertRadDegee and
 * keeps the argument's units. Otherwise it rebuilds the node around the evaluated argument.
 */
package de.belnorio.jnumwu.formula;

import de.belnorio.jnumwu.core.Value;

public class ArcCosinus extends Unary {
    private static final long serialVersionUID = -4569924638793010088L;
    
    public ArcCosinus(Expression expression) {
        super(expression);
    }

    @Override
    public Expression newUnary(Expression expression) {
        return new ArcCosinus(expression);
    }

    @Override
    public boolean hasConstant() {
        return false;
    }

    @Override
    public Expression evaluate(ReferenceResolver resolver) {
        Expression evaluate = expression.evaluate(resolver);
        if (evaluate instanceof Constant) {
            // NEUTRAL is passed through as it is instead of being fed to Math.acos.
            if (evaluate == NEUTRAL) return NEUTRAL;
            
            Constant c = (Constant) evaluate;
            Value value = c.getValue();
            double doubleValue = value.doubleValue();
            double acos = convertRadDegee(Math.acos(doubleValue));
            Value newValue = new Value(acos, value.getUnits());
            return new Constant(newValue);
        }
        // Returns this same node when evaluation left the argument object unchanged.
        if (evaluate == expression) return this;
        return new ArcCosinus(evaluate);
    }

    @Override
    public boolean isAssociative(Expression parent) {
        return true;
    }

    @Override
    public String getOperation() {
        return "acos";
    }    
}
