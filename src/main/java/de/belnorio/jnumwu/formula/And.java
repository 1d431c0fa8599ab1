package de.belnorio.jnumwu.formula;

public class And extends BaseRelation {

    private static final long serialVersionUID = -1539983366457475189L;

    public And(Expression left, Expression right) {
        super(left, right);
    }

    /**
     * Yes only if both sides are Yes; the right side is checked only after the left gives Yes.
     * Returns Undefined when left is not a Relation.
     */
    @Override
    public Match matches(ReferenceResolver resolver) {
        Match match = Match.Undefined;
        if (left instanceof Relation) {
            Relation l = (Relation) left;
            match = l.matches(resolver);
            if (match == Match.Yes && right instanceof Relation) {
                Relation r = (Relation) right;
                match = r.matches(resolver);
            }
        }
        return match;
    }

    @Override
    public And newBinary(Expression left, Expression right) {
        return new And(left, right);
    }

    @Override
    protected String getOperation() {
        return " && ";
    }
}
