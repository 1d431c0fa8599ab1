package de.belnorio.jnumwu.formula;

import de.belnorio.jnumwu.core.Value;

public class Sub extends Binary {

    public Sub(Expression left, Expression right) {
        super(left, right);
    }

    @Override
    protected String getOperation() {
        return " - ";
    }

    @Override
    public Sub newBinary(Expression left, Expression right) {
        return new Sub(left, right);
    }

    /**
     * A unary minus (NEUTRAL on the left) becomes -1 * x. Constants fold when their units are equal
     * or both are temperatures; x - 0 gives x and x - x gives 0.
     */
    @Override
    protected Expression performOperation(ReferenceResolver resolver, Expression left, Expression right) {
        // NEUTRAL on the left marks a unary minus: -x becomes -1 * x.
        if (left == NEUTRAL) return new Mul(MINUS_ONE, right).evaluate(resolver);
        if (left instanceof Constant && right instanceof Constant) {
            Value lv = ((Constant) left).getValue();
            Value rv = ((Constant) right).getValue();
            // Temperatures fold even when their units differ; other constants need equal units.
            if (Value.equalUnits(lv, rv) || lv.isTemperature() && rv.isTemperature())
                return new Constant(lv.sub(rv));
        }
        if (right.equals(ZERO) || right == NEUTRAL) return left;
        if (left.equals(right)) return ZERO;

        return simplyfyAddSub(resolver, left, right);
    }

    @Override
    public boolean isAssociative(Expression parent) {
        // a - (b - c) differs from (a - b) - c.
        return false;
    }

    @Override
    public boolean isCommutative() {
        return false;
    }
}
