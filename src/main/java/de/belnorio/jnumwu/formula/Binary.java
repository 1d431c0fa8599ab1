/*
 * Base for two-operand expression nodes, which subclasses steer through performOperation,
 * newBinary, isCommutative, isAssociative and sortConstants. evaluate first spreads the operation
 * over a comparison found on either side. Next, sortConstants splits the flattened operands into
 * constants and counted terms, each group is combined with performOperation, and the two results
 * are joined. When nothing was sorted, evaluate evaluates both sides and tries to lift a constant
 * out of a nested associative node. The class also supplies printing with braces,
 * order-insensitive equality and hashing for commutative nodes, and flattening of operands.
 */
package de.belnorio.jnumwu.formula;

import java.text.NumberFormat;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public abstract class Binary extends Expression {
    private static final long serialVersionUID = 7591292821526447508L;
    /**
     * Operands are set once at construction; subclasses and relations read them directly.
     */
    final Expression left;
    final Expression right;

    public Binary(Expression left, Expression right) {
        this.left = left;
        this.right = right;
    }
    
    @Override
    public Expression evaluate(ReferenceResolver resolver, Expression which, int count) {
        Expression e = null;
        // Chains the term count times with newBinary, so count 3 gives (x op x) op x; a count of
        // zero or less returns null.
        for (int i = 0; i < count; i++) {
            if (e == null) {
                e = which;
            } else {
                e = this.newBinary(e, which);
            }
        }
        return e;
    }    
    
    @Override
    public Expression evaluate(ReferenceResolver resolver) {
        // Relations and Sequence nodes are left out of the step that spreads the operation over a
        // comparison.
        if (!(this instanceof Relation) && !(this instanceof Sequence)) {
            // A comparison on the left is spread out: (a REL b) op c becomes (a op c) REL (b op
            // c), and both new sides are evaluated before the comparison is rebuilt.
            if (left instanceof ComparisonRelation) {
                ComparisonRelation equation = (ComparisonRelation) left;
                Binary newLeft = newBinary(equation.getLeft(), right);
                Binary newRight = newBinary(equation.getRight(), right);
                equation = equation.newBinary(newLeft.evaluate(resolver),
                                                          newRight.evaluate(resolver));
                return equation.evaluate(resolver);
            } else if (right instanceof ComparisonRelation) {
                ComparisonRelation equation = (ComparisonRelation) right;
                Binary newLeft = newBinary(left, equation.getLeft());
                Binary newRight = newBinary(left, equation.getRight());
                equation = equation.newBinary(newLeft, newRight);
                return equation.evaluate(resolver);
            }            
        }
        
        LinkedList<Constant> constants = new LinkedList<Constant>();
        LinkedHashMap<Expression, Integer> expressions = new LinkedHashMap<Expression, Integer>();
        // The base sortConstants fills these only for commutative nodes; for all others both stay
        // empty and control reaches the side-by-side evaluation below.
        sortConstants(resolver, constants, expressions);
       
        Expression c = null;
        // Constants are combined pairwise from left to right through performOperation, for example
        // (2 + 3) + 4.
        for (Constant cur : constants) {
            if (c == null) {
                c = cur;
            } else {
                c = performOperation(resolver, c, cur);
            }
        }
        
        Expression e = null;
        // Each term is expanded by the count-taking evaluate and then joined to the running
        // result.
        for (Map.Entry<Expression, Integer> exp : expressions.entrySet()) {
            if (e == null) {
                e = evaluate(resolver, exp.getKey(), exp.getValue());
            } else {
                e = performOperation(resolver, e, evaluate(resolver, exp.getKey(), exp.getValue()));
            }
        }
        
        if (e == null && c != null) return c;
        // Both groups are present here. The constant goes first when the original left operand was
        // a constant and last otherwise, so 2 + x keeps its constant in front.
        if (c != null) {
            if (getLeft() instanceof Constant) {
                return performOperation(resolver, c, e);
            }
            return performOperation(resolver, e, c);
        }
        if (e != null) return e;
        
        // try to move constants up
        Expression l = left.evaluate(resolver);
        Expression r = right.evaluate(resolver);
        // Handles c1 op (c2 op' y) when the inner node is associative under this one: c1 and c2
        // are combined first, so 2 + (3 + x) becomes 5 + x, built as the inner node's kind.
        if (l instanceof Constant && r instanceof Binary) {
            Binary rightBinary = (Binary) r;
            if (rightBinary.left instanceof Constant) {
                if (rightBinary.isAssociative(this)) {
                    l = performOperation(resolver, l, rightBinary.left);
                    return rightBinary.newBinary(l, rightBinary.right).evaluate(resolver);
                }
            }
        }
        // Handles the mirror case (y op' c1) op c2: c1 and c2 are combined first, and the inner
        // node's own performOperation joins y with the result, so (x + 3) + 2 becomes x + 5.
        if (r instanceof Constant && l instanceof Binary) {
            Binary leftBinary = (Binary) l;
            if (leftBinary.right instanceof Constant) {
                if (leftBinary.isAssociative(this)) {
                    r = performOperation(resolver, leftBinary.right, r);
                    return leftBinary.performOperation(resolver, leftBinary.left, r).evaluate(resolver);
                }
            }
        }
        // With no constant to lift, the evaluated sides are combined directly.
        return performOperation(resolver, l, r);
    }

    /**
     * Returns this node when both operands are the very instances it already holds, so evaluation
     * that changed nothing keeps the same object.
     */
    protected Expression checkSimplyfyBase(ReferenceResolver resolver, Expression left, Expression right) {
        if (left == this.left && right == this.right) return this;
        return newBinary(left, right);
    }

    /**
     * Combines two operands that evaluate has already separated; subclasses either fold them here
     * or only rebuild the node.
     */
    protected abstract Expression performOperation(ReferenceResolver resolver, Expression left, Expression right);

    /**
     * Factory for a node of the same concrete kind; distribution, chaining and simplification
     * rebuild nodes through it.
     */
    public abstract Binary newBinary(Expression left, Expression right);
    
    public abstract boolean isCommutative();

    @Override
    public void getVariables(Set<Variable> variables) {
        left.getVariables(variables);
        right.getVariables(variables);
    }

    @Override
    public void getFunctions(Set<Function> functions) {
        left.getFunctions(functions);
        right.getFunctions(functions);
    }

    public Expression getLeft() {
        return left;
    }

    public Expression getRight() {
        return right;
    }

    /**
     * Looks only at the two direct operands; constants nested deeper are not counted.
     */
    @Override
    public boolean hasConstant() {
        return left instanceof Constant || right instanceof Constant;
    }

    protected abstract String getOperation();

    @Override
    public String toString() {
        return toString(null);
    }

    @Override
    public StringBuilder toHTMLString(StringBuilder buf) {
        return toHTMLString(buf, null);
    }
    
    @Override
    public StringBuilder toHTMLString(StringBuilder buf, NumberFormat numberFormat) {
        HtmlOutput.childExpression(buf, this, left, numberFormat);
        HtmlOutput.operation(buf, getOperation());
        HtmlOutput.childExpression(buf, this, right, numberFormat);
        return buf;
    }

    @Override
    public String toString(NumberFormat numberFormat) {
        StringBuilder buf = new StringBuilder();
        // An operand is wrapped in braces unless it reports itself braceless under this node.
        if (left.isBraceless(this)) {
            buf.append(left.toString(numberFormat));
        } else {
            buf.append("(").
                append(left.toString(numberFormat)).
                append(")");
        }
        buf.append(getOperation());
        if (isRightBraceless(right)) {
            buf.append(right.toString(numberFormat));
        } else {
            buf.append("(").
                append(right.toString(numberFormat)).
                append(")");
        }
        return buf.toString();
    }

    /**
     * A right operation of equal rank needs braces unless this one is commutative: x - (y - z).
     */
    boolean isRightBraceless(Expression right) {
        return right.isBraceless(this) && (isCommutative() || !(right instanceof Binary) || right.getPrecedence() != getPrecedence());
    }

    protected void sortConstants(ReferenceResolver resolver, LinkedList<Constant> constants, LinkedHashMap<Expression, Integer> exps) {
        // Only commutative operations may reorder operands, so only they collect constants. Each
        // operand is evaluated first, and equal terms are counted by equals and hashCode, so x * y
        // * x gives x with count 2 and y with count 1.
        if (isCommutative()) {
            // collect all constants so we can flip to front
            LinkedList<Expression> toList = this.toList();
            for (Expression e : toList) {
                e = e.evaluate(resolver);
                if (e instanceof Constant) {
                    // NEUTRAL is skipped by identity.
                    if (e != Constant.NEUTRAL) {
                        constants.add((Constant) e);
                    }
                } else {
                    Integer count = exps.get(e);
                    if (count == null) {
                        exps.put(e, 1);
                    } else {
                        exps.put(e, count.intValue() + 1);
                    }
                }
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Binary other = (Binary) obj;
        // Operands must match in order, except that commutative nodes also accept a crosswise
        // match, so a + b equals b + a.
        if (this.left != other.left && (this.left == null || !this.left.equals(other.left))) {
            if (!isCommutative()) {
                return false;
            }
            if (this.left != other.right && (this.left == null || !this.left.equals(other.right))) {
                return false;
            }
            if (this.right != other.left && (this.right == null || !this.right.equals(other.left))) {
                return false;
            }
            return true;
        }
        if (this.right != other.right && (this.right == null || !this.right.equals(other.right))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the class name, the left hash and the right hash in that order, each step
        // multiplying by 41.
        int hash = 41 * getClass().getName().hashCode();
        hash = 41 * hash + (this.left != null ? this.left.hashCode() : 0);
        hash = 41 * hash + (this.right != null ? this.right.hashCode() : 0);
        if (isCommutative()) {
            // we want a symmetric hash on both left and right
            int hash2 = 41 * getClass().getName().hashCode();
            hash2 = 41 * hash2 + (this.right != null ? this.right.hashCode() : 0);
            hash2 = 41 * hash2 + (this.left != null ? this.left.hashCode() : 0);
            // Returning the smaller of the two orderings' hashes gives a + b and b + a the same
            // value, which agrees with the crosswise equals.
            if (hash2 < hash) {
                return hash2;
            }
        }
        return hash;
    }
    
    /**
     * Factors out an operand that two products share when their other operands are constants, and
     * applies this node's operation to those constants. For example, x*2 + x*3 becomes (2 + 3)*x,
     * and all four pairings of the operand positions are tried. Quotients are handled the same
     * way, and when no pattern fits, checkSimplyfyBase rebuilds the node.
     */
    public Expression simplyfyAddSub(ReferenceResolver resolver, Expression left, Expression right) {
        if (left instanceof Mul && right instanceof Mul) {
            Mul leftMul = (Mul) left;
            Mul rightMul = (Mul) right;
            if (leftMul.right.equals(rightMul.right)) { 
                if (leftMul.left instanceof Constant && rightMul.left instanceof Constant) {
                    return new Mul(newBinary(leftMul.left, rightMul.left), leftMul.right).evaluate(resolver);
                }
            }
            if (leftMul.left.equals(rightMul.left)) { 
                if (leftMul.right instanceof Constant && rightMul.right instanceof Constant) {
                    return new Mul(newBinary(leftMul.right, rightMul.right), leftMul.left).evaluate(resolver);
                }
            }
            if (leftMul.right.equals(rightMul.left)) { 
                if (leftMul.left instanceof Constant && rightMul.right instanceof Constant) {
                    return new Mul(newBinary(leftMul.left, rightMul.right), leftMul.right).evaluate(resolver);
                }
            }
            if (leftMul.left.equals(rightMul.right)) { 
                if (leftMul.right instanceof Constant && rightMul.left instanceof Constant) {
                    return new Mul(newBinary(leftMul.right, rightMul.left), leftMul.left).evaluate(resolver);
                }
            }
        }
        
        if (left instanceof Div && right instanceof Div) {
            Div leftDiv = (Div) left;
            Div rightDiv = (Div) right;
            // Same denominator: a/x + b/x becomes (a + b)/x when a and b are both constants.
            if (leftDiv.right.equals(rightDiv.right)) {
                if (leftDiv.left instanceof Constant && rightDiv.left instanceof Constant) {
                    return new Div(newBinary(leftDiv.left, rightDiv.left), leftDiv.right).evaluate(resolver);
                }
            }
            // Same numerator: x/a + x/b becomes (1/a + 1/b)*x.
            if (leftDiv.left.equals(rightDiv.left)) {
                if (leftDiv.right instanceof Constant && rightDiv.right instanceof Constant) {
                    return new Mul(newBinary(new Div(ONE, leftDiv.right), new Div(ONE, rightDiv.right)), leftDiv.left).evaluate(resolver);
                }
            }
        }
        return checkSimplyfyBase(resolver, left, right);
    }

    @Override
    public boolean hasUnits() {
        return left.hasUnits() || right.hasUnits();
    }

    public LinkedList<Expression> toList() {
        LinkedList<Expression> r = new LinkedList<Expression>();
        toList(r);
        return r;
    }

    /**
     * Flattens chains of the same node class or a subclass into their operands from left to right,
     * so (a + b) + (c + d) gives a, b, c, d; nodes of other kinds stay whole.
     */
    private void toList(LinkedList<Expression> result) {
        if (this.getClass().isAssignableFrom(left.getClass())) {
            ((Binary) left).toList(result);
        } else {
            result.add(left);
        }
        
        if (this.getClass().isAssignableFrom(right.getClass())) {
            ((Binary) right).toList(result);
        } else {
            result.add(right);
        }
    }
}
