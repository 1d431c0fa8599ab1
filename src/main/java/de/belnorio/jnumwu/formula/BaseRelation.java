/*
 * Shared base for binary relations that are neither associative nor commutative. matches without
 * arguments uses a fresh DefaultReferenceResolver. performOperation evaluates both sides before it
 * rebuilds the relation.
 */
package de.belnorio.jnumwu.formula;

public abstract class BaseRelation extends Binary implements Relation {
    private static final long serialVersionUID = -4703498957091791140L;

    public BaseRelation(Expression left, Expression right) {
        super(left, right);
    }

    @Override
    public boolean isAssociative(Expression parent) {
        return false;
    }

    @Override
    public boolean isCommutative() {
        return false;
    }

    @Override
    public Match matches() {
        return matches(new DefaultReferenceResolver());
    }

    @Override
    protected Expression performOperation(ReferenceResolver resolver, Expression left, Expression right) {
        return newBinary(left.evaluate(resolver), right.evaluate(resolver));
    }
}
