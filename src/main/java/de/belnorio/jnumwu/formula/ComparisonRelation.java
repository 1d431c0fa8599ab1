/*
 * Base for comparisons that can be chained by using a comparison as the left or right operand, as
 * in a < b < c. matches first checks any nested comparison on either side. It then compares only
 * the two adjacent ends: the rightmost plain operand of the left side against the leftmost plain
 * operand of the right side, both evaluated. Subclasses decide the result for two constants in
 * performMatch.
 */
package de.belnorio.jnumwu.formula;

import de.belnorio.jnumwu.core.Value;

public abstract class ComparisonRelation extends BaseRelation {
    private static final long serialVersionUID = -9074498422382116348L;

    public ComparisonRelation(Expression left, Expression right) {
        super(left, right);
    }
    
    @Override
    public abstract ComparisonRelation newBinary(Expression left, Expression right);

    /**
     * Descends through comparisons along their left operands until it reaches a non-comparison,
     * then evaluates that. The right-hand helper below does the same along right operands.
     */
    public static Expression getEvaluatedLeftNonRelation(ReferenceResolver resolver, Expression that) {
        if (that instanceof ComparisonRelation) {
            return getEvaluatedLeftNonRelation(resolver, ((ComparisonRelation) that).getLeft());
        } else {
            return that.evaluate(resolver);
        }
    }

    public static Expression getEvaluatedRightNonRelation(ReferenceResolver resolver, Expression that) {
        if (that instanceof ComparisonRelation) {
            return getEvaluatedRightNonRelation(resolver, ((ComparisonRelation) that).getRight());
        } else {
            return that.evaluate(resolver);
        }
    }

    @Override
    public Match matches(ReferenceResolver resolver) {
        Match match = null;
        if (left instanceof ComparisonRelation) {
            match = ((ComparisonRelation) left).matches(resolver);
            // A No from a nested comparison decides the whole chain at once.
            if (match == Match.No) return Match.No;
        }
        if (right instanceof ComparisonRelation) {
            Match tmpMatch = ((ComparisonRelation) right).matches(resolver);
            if (tmpMatch == Match.No) return Match.No;
            if (tmpMatch == Match.Undefined) match = Match.Undefined;
            if (match == null) match = tmpMatch;
        }
        
        Expression l = getEvaluatedRightNonRelation(resolver, left);
        Expression r = getEvaluatedLeftNonRelation(resolver, right);
        
        if (l instanceof Constant && r instanceof Constant) {
            Constant lc = (Constant) l;
            Constant rc = (Constant) r;
                        
            // A side without units is rebuilt from its number and the other side's Value before
            // the two are compared, so a bare 5 can meet 3 m.
            if (lc.getValue().getUnits().isEmpty()) {
                lc = new Constant(new Value(lc.getValue().doubleValue(), rc.getValue()));
            } else if (rc.getValue().getUnits().isEmpty()) {
                rc = new Constant(new Value(rc.getValue().doubleValue(), lc.getValue()));
            }
            Match tmpMatch = performMatch(lc, rc);
            if (tmpMatch == Match.No) return Match.No;
            if (tmpMatch == Match.Undefined) match = Match.Undefined;
            // With no result from a nested comparison, this comparison alone decides.
            if (match == null) return tmpMatch;
            return match;
        } else {
            if (match == Match.Yes) match = Match.No;
            return Match.Undefined;
        }
    }

    protected abstract Match performMatch(Constant left, Constant right);
}
