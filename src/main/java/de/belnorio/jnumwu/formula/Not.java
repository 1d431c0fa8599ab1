/*
 * Logical negation of a relation. Its test delegates to the operand's test, and hasConstant
 * follows the operand.
 */
package de.belnorio.jnumwu.formula;

public class Not extends Unary implements Relation{
    private static final long serialVersionUID = 8412337021353918506L;

    public Not(Expression expression) {
        super(expression);
    }
    /**
     * Inverts Yes and No, and Undefined stays Undefined. The operand must be a Relation.
     */
    @Override
    public Match matches(ReferenceResolver resolver) {
        // The cast throws ClassCastException when the operand is not a Relation.
        Match match = ((Relation) expression).matches(resolver);
        if (match == Match.Yes) return Match.No;
        if (match == Match.No) return  Match.Yes;
        return Match.Undefined;
    }

    @Override
    public String getOperation() {
        return "!";
    }

    @Override
    public Expression newUnary(Expression expression) {
        return new Not(expression);
    }

    @Override
    public boolean hasConstant() {
        return expression.hasConstant();
    }

    @Override
    public boolean isAssociative(Expression parent) {
        return true;
    }

    @Override
    public Match matches() {
        // Without a resolver, a fresh DefaultReferenceResolver is made on each call.
        return matches(new DefaultReferenceResolver());
    }
}
