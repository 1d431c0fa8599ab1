/*
 * Multiplication node. performOperation gets the already evaluated operands and tries rewrites in
 * a fixed order, and the first one that applies wins. The order is: distribute over sums and
 * differences, regroup constants, move divisions outward, merge powers of one base, drop factors
 * of one, multiply constants, then square equal operands. Output prints a MINUS_ONE factor as a
 * leading minus. It also writes a constant beside a variable with no operator, constant first; in
 * text this happens only when the variable has no value.
 */
package de.belnorio.jnumwu.formula;

import de.belnorio.jnumwu.core.Value;

import java.text.NumberFormat;

public class Mul extends Binary {

    private static final long serialVersionUID = -4002037741410789004L;

    public Mul(Expression left, Expression right) {
        super(left, right);
    }

    @Override
    public String toString(NumberFormat numberFormat) {
        // A MINUS_ONE factor on either side prints as a minus sign in front of the other side,
        // with no brackets added.
        if (left.equals(MINUS_ONE)) {
            StringBuilder buf = new StringBuilder();
            buf.append('-');
            buf.append(right.toString(numberFormat));
            return buf.toString();
        }
        if (right.equals(MINUS_ONE)) {
            StringBuilder buf = new StringBuilder();
            buf.append('-');
            buf.append(left.toString(numberFormat));
            return buf.toString();
        }
        // A constant times a variable without a value is written side by side. Each side is
        // bracketed unless isBraceless says otherwise, so 2 and x give 2x.
        if (right instanceof Variable && left instanceof Constant && ((Variable) right).getValue() == null) {
            StringBuilder buf = new StringBuilder();
            if (left.isBraceless(this)) buf.append(left.toString());
            else buf.append("(").append(left.toString(numberFormat)).append(")");
            if (right.isBraceless(this)) buf.append(right.toString());
            else buf.append("(").append(right.toString(numberFormat)).append(")");
            return buf.toString();
        }
        else if (left instanceof Variable && right instanceof Constant && ((Variable) left).getValue() == null) {
            StringBuilder buf = new StringBuilder();
            if (right.isBraceless(this)) buf.append(right.toString());
            else buf.append("(").append(right.toString(numberFormat)).append(")");
            if (left.isBraceless(this)) buf.append(left.toString());
            else buf.append("(").append(left.toString(numberFormat)).append(")");
            return buf.toString();
        }
        else return super.toString(numberFormat);
    }

    @Override
    protected String getOperation() {
        return " * ";
    }

    @Override
    public StringBuilder toHTMLString(StringBuilder buf, NumberFormat numberFormat) {
        if (left.equals(MINUS_ONE)) {
            buf.append('-');
            return right.toHTMLString(buf, numberFormat);
        }
        if (right.equals(MINUS_ONE)) {
            buf.append('-');
            return left.toHTMLString(buf, numberFormat);
        }
        if (right instanceof Variable && left instanceof Constant) {
            HtmlOutput.childExpression(buf, this, left, numberFormat);
            HtmlOutput.childExpression(buf, this, right, numberFormat);
            return buf;
        }
        if (left instanceof Variable && right instanceof Constant) {
            HtmlOutput.childExpression(buf, this, right, numberFormat);
            HtmlOutput.childExpression(buf, this, left, numberFormat);
            return buf;
        }
        else return super.toHTMLString(buf, numberFormat);
    }

    @Override
    public Binary newBinary(Expression left, Expression right) {
        return new Mul(left, right);
    }


    @Override
    protected Expression performOperation(ReferenceResolver resolver, Expression left, Expression right) {
        // Distributes (a + b) * c into a*c + b*c. It rebuilds through the left node's own
        // newBinary, so a difference stays a difference, then evaluates again.
        if (left instanceof Add || left instanceof Sub) {
            Binary l = (Binary) left;
            return l.newBinary(new Mul(l.left, right), new Mul(l.right, right)).evaluate(resolver);
        }
        // Same for the right side, with the other factor placed second: c * (a - b) becomes a*c -
        // b*c.
        if (right instanceof Add || right instanceof Sub) {
            Binary r = (Binary) right;
            return r.newBinary(new Mul(r.left, left), new Mul(r.right, left)).evaluate(resolver);
        }
        if (left instanceof Mul) {

            Mul l = (Mul) left;
            if (right instanceof Div) {
                Div r = (Div) right;
                return new Div(new Mul(l, r.left), r.right);
            }
            // Regroups constants so they meet: (2*x) * 3 becomes (2*3) * x, and evaluating folds
            // that to 6 * x. The next check treats (x*2) * 3 the same way.
            if (l.left instanceof Constant && right instanceof Constant) {
                return new Mul(new Mul(l.left, right), l.right).evaluate(resolver);
            }
            if (l.right instanceof Constant && right instanceof Constant) {
                return new Mul(new Mul(l.right, right), l.left).evaluate(resolver);
            }
        }
        if (right instanceof Mul) {
            Mul r = (Mul) right;
            if (r.left instanceof Constant && left instanceof Constant) {
                return new Mul(new Mul(r.left, left), r.right).evaluate(resolver);
            }
        }
        // Divisions move outward: (a/b) * (c/d) becomes (a*c) / (b*d), and (a/b) * c becomes (a*c)
        // / b.
        if (left instanceof Div) {
            Div l = (Div) left;
            if (right instanceof  Div) {
                Div r = (Div) right;
                return new Div(new Mul(l.left, r.left), new Mul(l.right, r.right));
            }
            return new Div(new Mul(l.left, right), l.right).evaluate(resolver);
        }
        if (right instanceof  Div) {
            Div r = (Div) right;
            return new Div(new Mul(left, r.left), r.right).evaluate(resolver);
        }

        // With the same base the exponents are added, so x↑2 * x↑3 becomes x↑5. With different
        // bases the later rules apply.
        if (left instanceof Pow && right instanceof Pow) {
            Pow leftPow = (Pow) left;
            Pow rightPow = (Pow) right;
            if (leftPow.getLeft().equals(rightPow.getLeft())){
                return new Pow(leftPow.getLeft(), new Add(leftPow.getRight(), rightPow.getRight()).evaluate(resolver));
            }
        }
        // A factor of ONE or NEUTRAL drops out. The right side is checked first, so the left one
        // is kept when both qualify.
        if (right.equals(ONE) || right.equals(NEUTRAL)) {
            return left;
        }
        if (left.equals(ONE) || left.equals(NEUTRAL)) {
            return right;
        }

        // If either constant is a percent whose raw value is not 1, both go through
        // resolvePercentOrPromille before Value.mul.
        if (left instanceof Constant && right instanceof Constant) {
            Constant lc = (Constant) left;
            Constant rc = (Constant) right;
            if ((lc.getValue().isPercent() && lc.getValue().getValue() != 1 || rc.getValue().isPercent() && rc.getValue().getValue() != 1)) {
                lc = lc.resolvePercentOrPromille();
                rc = rc.resolvePercentOrPromille();
            }
            return new Constant(lc.getValue().mul(rc.getValue()));
        }

        // Equal operands that get this far become a square: x * x gives x↑2.
        if (left.equals(right)) return new Pow(left, new Constant(new Value(2.0)));

        // A new node is built only when an operand object changed. Otherwise this is returned, so
        // callers can see by reference that nothing changed, as the unary evaluate methods do.
        if (left != this.left || right != this.right) {
            return newBinary(left, right);
        }
        return this;
    }

    @Override
    public boolean isAssociative(Expression parent) {
        return parent instanceof Mul;
    }

    @Override
    public boolean isCommutative() {
        return true;
    }

    @Override
    public Expression evaluate(ReferenceResolver resolver, Expression which, int count) {
        // Builds count equal factors of which: 3 gives which↑3, left unevaluated, as is any other
        // count but 1. A count of 1 evaluates which itself.
        if (count != 1) return new Pow(which, new Constant(new Value(count)));
        else return which.evaluate(resolver);
    }


}
