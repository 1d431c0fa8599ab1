/*
 * Logical or of two relations, tested left to right.
 */
package de.belnorio.jnumwu.formula;

public class Or extends BaseRelation {
    private static final long serialVersionUID = 8412337021353918506L;

    public Or(Expression left, Expression right) {
        super(left, right);
    }

    @Override
    public Match matches(ReferenceResolver resolver) {
        // A Yes on the left returns at once, and the right is not tested. Otherwise the right's
        // answer is returned as it is, so a No or Undefined on the left is dropped. A right side
        // that is not a relation gives Undefined.
        Match match = null;
        if (left instanceof Relation) {
             match = ((Relation) left).matches(resolver);
            if (match == Match.Yes) return Match.Yes;
        }
        if (right instanceof Relation) {
            return ((Relation) right).matches(resolver);
        }
        return Match.Undefined;
    }




    @Override
    public Or newBinary(Expression left, Expression right) {
        return new Or(left, right);
    }

    @Override
    public String getOperation() {
        return " || ";
    }

}
