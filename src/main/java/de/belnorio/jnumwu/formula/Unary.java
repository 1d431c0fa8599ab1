package de.belnorio.jnumwu.formula;

import de.belnorio.jnumwu.core.Value;

import java.text.NumberFormat;
import java.util.Set;
import java.util.function.DoubleUnaryOperator;

/**
 * Base of the one-operand operations (functions, if and not). Angles are read and written in
 * degrees by default, so sin 90 gives 1.
 */
public abstract class Unary extends Expression {

    public enum DegreeMode {
        Rad, Grad
    }

    /**
     * Static: one mode for every expression in every thread; a change affects all later
     * evaluations.
     */
    private static DegreeMode degreeMode = DegreeMode.Grad;

    protected final Expression expression;

    public Unary(Expression expression) {
        this.expression = expression;
    }

    public static void setDegreeMode(DegreeMode mode) {
        degreeMode = mode;
    }

    protected static double convertDegreeToRad(double value) {
        return degreeMode == DegreeMode.Grad ? Math.toRadians(value) : value;
    }

    /**
     * For inverse functions, whose results are angles.
     */
    protected static double convertRadDegee(double value) {
        return degreeMode == DegreeMode.Grad ? Math.toDegrees(value) : value;
    }

    public abstract Expression newUnary(Expression expression);

    public abstract String getOperation();

    public String getHtmlOperation() {
        return getOperation();
    }

    /**
     * Evaluates the operand and returns this when it did not change.
     */
    @Override
    public Expression evaluate(ReferenceResolver resolver, Expression which, int count) {
        Expression evaluate = expression.evaluate(resolver);
        // Returning this when nothing changed lets callers detect an unchanged tree with ==.
        if (evaluate == expression) return this;
        return newUnary(evaluate);
    }

    /**
     * Folds a constant operand through f and keeps its units; NEUTRAL passes through.
     */
    protected Expression evaluate(ReferenceResolver resolver, DoubleUnaryOperator f) {
        Expression evaluate = expression.evaluate(resolver);
        if (evaluate == NEUTRAL) return NEUTRAL;
        if (evaluate instanceof Constant) {
            Value value = ((Constant) evaluate).getValue();
            // The units are kept unchanged; e.g. sin 90 gives 1 in Grad mode.
            return new Constant(new Value(f.applyAsDouble(value.doubleValue()), value.getUnits()));
        }
        if (evaluate == expression) return this;
        return newUnary(evaluate);
    }

    @Override
    public void getVariables(Set<Variable> variables) {
        expression.getVariables(variables);
    }

    @Override
    public void getFunctions(Set<Function> functions) {
        expression.getFunctions(functions);
    }

    /**
     * The blank keeps names such as "log2" apart from the operand, so the text parses again.
     */
    @Override
    public String toString(NumberFormat numberFormat) {
        return getOperation() + " (" + expression.toString(numberFormat) + ")";
    }

    @Override
    public StringBuilder toHTMLString(StringBuilder buf, NumberFormat numberFormat) {
        return HtmlOutput.function(buf, this, expression, numberFormat);
    }

    @Override
    public boolean hasUnits() {
        return expression.hasUnits();
    }

    @Override
    public boolean equals(Object obj) {
        // getClass rather than instanceof, so a Function named "asin" never equals an ArcSinus.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return getOperation().equals(((Unary) obj).getOperation()) && expression.equals(((Unary) obj).expression);
    }

    @Override
    public int hashCode() {
        // Uses the same parts as equals.
        return 41 * getOperation().hashCode() + expression.hashCode();
    }
}
