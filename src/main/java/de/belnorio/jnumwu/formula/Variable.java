/*
 * Holds a named term in an expression tree: evaluation returns the variable itself while no value
 * is bound, and delegates to the bound expression once one is set. Equality and hashing use the
 * name alone, so two Variable objects with the same name count as one entry in the set that
 * getVariables fills, even if they carry different values.
 */
package de.belnorio.jnumwu.formula;

import java.text.NumberFormat;
import java.util.Set;

/**
 * A named unknown such as x, "quoted name" or A1. It stays symbolic while no value is bound.
 */
public class Variable extends Expression {

    private final String name;

    /**
     * Null means unbound; setValue may replace or clear it at any time.
     */
    private Expression value;

    public Variable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Expression getValue() {
        return value;
    }

    public void setValue(Expression value) {
        this.value = value;
    }

    @Override
    public Expression evaluate(ReferenceResolver resolver, Expression which, int count) {
        // Only the bound value is evaluated, through its one-argument evaluate, so which and count
        // have no effect here; returning this keeps an unbound variable symbolic.
        return value != null ? value.evaluate(resolver) : this;
    }

    @Override
    public boolean hasConstant() {
        return false;
    }

    @Override
    public boolean isAssociative(Expression parent) {
        return true;
    }

    @Override
    public void getVariables(Set<Variable> variables) {
        variables.add(this);
    }

    @Override
    public void getFunctions(Set<Function> functions) {
    }

    @Override
    public StringBuilder toHTMLString(StringBuilder buf, NumberFormat numberFormat) {
        return buf.append(HtmlOutput.VARIABLE_TAG).append(name).append(HtmlOutput.VARIABLE_TAG_END);
    }

    @Override
    public String toString(NumberFormat numberFormat) {
        return name;
    }

    @Override
    public boolean hasUnits() {
        // Units come only from the bound value, so an unbound variable reports none.
        return value != null && value.hasUnits();
    }

    @Override
    public boolean equals(Object obj) {
        // The bound value is not compared, only the name.
        return obj instanceof Variable && name.equals(((Variable) obj).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
