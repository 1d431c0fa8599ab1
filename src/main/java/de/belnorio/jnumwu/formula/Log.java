/*
 * Logarithm node with a chosen base. It evaluates like the natural log node but divides by ln of
 * the base. Its text and HTML names show the base, using plain log for base 10. The base is
 * carried into every node built by newUnary or evaluate.
 */
package de.belnorio.jnumwu.formula;

import de.belnorio.jnumwu.core.Value;

public class Log extends Unary {

    private final double base;

    public Log(double base, Expression expression) {
        super(expression);
        this.base = base;
    }

    @Override
    public Expression newUnary(Expression expression) {
        return new Log(base, expression);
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
            // Change of base: base 2 with 8 gives ln 8 / ln 2, about 3.
            double log = Math.log(doubleValue) / Math.log(base);
            Value newValue = new Value(log, value.getUnits());
            return new Constant(newValue);
        } else if (evaluate == expression) {
            return this;
        }
        else return new Log(base, evaluate);
    }

    @Override
    public boolean isAssociative(Expression parent) {
        return true;
    }

    @Override
    public String getOperation() {
        // Double.toString decides the label. Base 10 gives just log. Base 2 prints as 2.0, whose
        // trailing .0 is cut to give log2, and 2.5 stays as log2.5.
        String doubleToString = Double.toString(base);
        if ("10.0".equals(doubleToString)) return "log";
        if (doubleToString.endsWith(".0")) doubleToString = doubleToString.substring(0, doubleToString.length() - 2);
        return "log" + doubleToString;
    }

    @Override
    public String getHtmlOperation() {
        String doubleToString = Double.toString(base);
        // Same base label as getOperation, set as a small subscript.
        if ("10.0".equals(doubleToString)) return "log";
        if (doubleToString.endsWith(".0")) doubleToString = doubleToString.substring(0, doubleToString.length() - 2);
        return "log<sub><small>" + doubleToString + "</small></sub>";
    }
}
