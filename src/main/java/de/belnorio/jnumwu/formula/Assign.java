/*
 * Binary node for an assignment, printed as :=; performOperation only rebuilds it and never folds
 * it.
 */
package de.belnorio.jnumwu.formula;

public class Assign extends Binary {
    private static final long serialVersionUID = 8405586876855562097L;
    
    public Assign(Expression left, Expression right) {
        super(left, right);
    }

    @Override
    protected String getOperation() {
        return " := ";
    }

    @Override
    public Assign newBinary(Expression left, Expression right) {
        return new Assign(left, right);
    }

    @Override
    protected Expression performOperation(ReferenceResolver resolver, Expression left, Expression right) {
        return new Assign(left, right);
    }

    @Override
    public boolean isAssociative(Expression parent) {
        return parent instanceof Assign;
    }

    @Override
    public boolean isCommutative() {
        return false;
    }

    @Override
    public Expression evaluate(ReferenceResolver resolver) {
        // With a variable on the left, only the right side is evaluated and the left side is kept
        // as written. Any other left side goes through the generic Binary evaluation.
        if (getLeft() instanceof Variable) {
            return new Assign(left, right.evaluate(resolver));
        }
        return super.evaluate(resolver);
    }
}
