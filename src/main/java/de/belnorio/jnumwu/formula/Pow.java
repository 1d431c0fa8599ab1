/*
 * Power node, shown with the ↑ sign. Text and HTML print a root when the exponent is ONE over
 * something, or a constant whose reciprocal is a whole number. Otherwise they print base↑exponent,
 * bracketed as isBraceless asks. performOperation computes constant powers whose exponent has no
 * units, then applies the rules for exponent zero, base zero, base one and nested powers, in that
 * order.
 */
package de.belnorio.jnumwu.formula;

import de.belnorio.jnumwu.core.Value;

import java.text.NumberFormat;

public class Pow extends Binary {

    private static final long serialVersionUID = 980294327105141924L;

    public Pow(Expression left, Expression right) {
        super(left, right);
    }

    @Override
    public String toString(NumberFormat numberFormat) {
        StringBuilder buf = new StringBuilder();
        // An exponent that is ONE / n, matched by identity with ONE, prints as n, the RADIC sign,
        // then the base.
        if (right instanceof Div) {
            Div div = (Div) right;
            if (div.getLeft() == ONE) {
                if (div.getRight().isBraceless(this)) buf.append(div.getRight().toString(numberFormat));
                else buf.append("(").append(div.getRight().toString(numberFormat)).append(")");
                buf.append(Value.RADIC);
                if (left.isBraceless(this)) buf.append(left.toString(numberFormat));
                else buf.append("(").append(left.toString(numberFormat)).append(")");
                return buf.toString();
            }
        }
        if (right instanceof Constant) {
            Constant c = (Constant) right;
            // An exponent of 1 prints just the base. For 0.5, r is exactly 2, so a square root
            // prints. For 0.3, r is about 3.33, which is not whole, so it prints base↑0.3. For 0,
            // r is infinite and the difference is NaN, so the ↑ form is used.
            double rv = c.getValue().doubleValue(true);
            if (rv == 1) {
                buf.append(left.toString(numberFormat));
            }
            else {
                double r = 1/rv;
                double rint = Math.rint(r);
                if (rv <= 0.5 && Math.abs(r - rint) <= 1e-06) {
                    buf.append(Value.convertDoubleToString(rint, numberFormat));
                    buf.append(Value.RADIC);
                    if (left.isBraceless(this)) buf.append(left.toString(numberFormat));
                    else buf.append('(').append(left.toString(numberFormat)).append(')');
                } else {
                    if (left.isBraceless(this)) buf.append(left.toString(numberFormat));
                    else buf.append('(').append(left.toString(numberFormat)).append(')');
                    buf.append('↑');
                    buf.append(right.toString(numberFormat));
                }
            }
            return buf.toString();
        }
        if (left.isBraceless(this)) buf.append(left.toString(numberFormat));
        else buf.append("(").append(left.toString(numberFormat)).append(")");
        buf.append('↑');
        if (isRightBraceless(right)) buf.append(right.toString(numberFormat));
        else buf.append("(").append(right.toString(numberFormat)).append(")");

        return buf.toString();
    }


    @Override
    public StringBuilder toHTMLString(StringBuilder buf, NumberFormat numberFormat) {
        // Starts with an empty parentPow, which the three-argument form hands on to HtmlOutput.
        return toHTMLString(buf, numberFormat, "");
    }
    public StringBuilder toHTMLString(StringBuilder buf, NumberFormat numberFormat, String parentPow) {
        if (right instanceof Div) {
            Div div = (Div) right;
            if (div.getLeft() == ONE) {
                return HtmlOutput.radic(buf, this, div.getRight(), left, numberFormat, parentPow);
            }
        }
        if (right instanceof Constant) {
            Constant c = (Constant) right;
            double rv = c.getValue().doubleValue(true);
            // Same root test as the text form, but the root index passed on is r itself rather
            // than rint. An exponent of 1 has no special case here.
            if (rv <= 0.5) {
                double r = 1 / rv;
                double rint = Math.rint(r);
                if (Math.abs(r - rint) <= 1e-06) {
                    return HtmlOutput.radic(buf, this, new Constant(new Value(r)), left, numberFormat, parentPow);
                }
            }
        }
        return HtmlOutput.pow(buf, this, left, right, numberFormat, parentPow);
    }

    @Override
    protected String getOperation() {
        return "↑";
    }


    @Override
    public Pow newBinary(Expression left, Expression right) {
        return new Pow(left, right);
    }

    @Override
    protected Expression performOperation(ReferenceResolver resolver, Expression left, Expression right) {
        // Two constants are combined by Value.pow only when the exponent carries no units.
        if ((left instanceof Constant) && (right instanceof Constant) && !right.hasUnits()) {
            Constant lc = (Constant) left;
            Constant rc = (Constant) right;
            return new Constant(Value.pow(lc.getValue(), rc.getValue()));
        }
        // x↑0 gives ONE, 0↑x gives ZERO, and 1↑x gives ONE.
        if (right.equals(ZERO)) {
            return ONE;
        }
        if (left.equals(ZERO)) {
            return ZERO;
        }
        if (left.equals(ONE)) {
            return ONE;
        }

        // Nested powers collapse: (x↑2)↑3 becomes x↑(2*3), which evaluates again to x↑6.
        if (left instanceof Pow) {
            Pow pow = (Pow) left;
            return new Pow(pow.left, new Mul(pow.right, right)).evaluate(resolver);
        }

        // A new node is built only when an operand object changed, so identity signals no change.
        if (left != this.left || right != this.right) {
            return newBinary(left, right);
        } else {
            return this;
        }
    }

    @Override
    public boolean isAssociative(Expression parent) {
        return false;
    }

    @Override
    public boolean isCommutative() {
        return false;
    }
}
