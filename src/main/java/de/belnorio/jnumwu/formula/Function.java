/*
 * Represents a named call whose name also serves as its operation text, so equality, hashing and
 * printing distinguish f from g.
 */
package de.belnorio.jnumwu.formula;

import java.util.Set;

/**
 * A call of a user function such as f(x) or f(x, y); it stays symbolic.
 */
public class Function extends Unary {

    private final String name;

    public Function(String name, Expression expression) {
        super(expression);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public Expression newUnary(Expression expression) {
        // Keeps the name when the operand is rebuilt.
        return new Function(name, expression);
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
    public String getOperation() {
        return name;
    }

    /**
     * Adds itself before recursing into the operand, so f (g (x)) collects both f and g.
     */
    @Override
    public void getFunctions(Set<Function> functions) {
        functions.add(this);
        super.getFunctions(functions);
    }
}
