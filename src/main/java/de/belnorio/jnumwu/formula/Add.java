/*
 * Represents a sum in the expression tree and decides how two operands combine when the inherited
 * Binary.evaluate walks them. Evaluation flattens nested sums with toList and groups like terms in
 * sortConstants into a map from term to repeat count. It then rebuilds the result: evaluate with a
 * count turns a repeated term into a product with that count, and performOperation folds two
 * constants, drops a zero operand, or passes the rest to simplyfyAddSub to find shared factors.
 */
package de.belnorio.jnumwu.formula;

import de.belnorio.jnumwu.core.Value;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class Add extends Binary {
    private static final long serialVersionUID = 8405586876855562096L;
    
    public Add(Expression left, Expression right) {
        super(left, right);
    }
    
    @Override
    protected String getOperation() {
        return " + ";
    }

    @Override
    public Add newBinary(Expression left, Expression right) {
        return new Add(left, right);
    }

    @Override
    protected Expression performOperation(ReferenceResolver resolver, Expression left, Expression right) {
        if (left instanceof Constant && right instanceof Constant) {
            Constant lc = (Constant) left;
            Constant rc = (Constant) right;
            // Constants fold only when both carry equal units or are both temperatures, so 1 m + 1 s
            // stays a sum.
            if (Value.equalUnits(lc.getValue(), rc.getValue()) || lc.getValue().isTemperature() && rc.getValue().isTemperature())
               return new Constant(lc.getValue().add(rc.getValue()));
        }
        // A ZERO operand that survives constant folding is dropped, so 0 + x returns x itself.
        if (left.equals(ZERO)) return right;
        if (right.equals(ZERO)) return left;

        return simplyfyAddSub(resolver, left, right);
    }
    
    @Override
    public boolean isAssociative(Expression parent) {
        // Only another sum counts as associative, which lets Binary.evaluate lift a constant out
        // of a sum nested in this one.
        return parent instanceof Add;
    }

    @Override
    public boolean isCommutative() {
        return true;
    }
    
    @Override
    public Expression evaluate(ReferenceResolver resolver, Expression which, int count) {
        // A term seen n times becomes n times the term; for example, x + x + x arrives with count
        // 3 and is evaluated as 3 * x, while a count of 1 skips the product.
        if (count != 1) {
            return new Mul(new Constant(new Value(count)), which).evaluate(resolver);
        }
        return which.evaluate(resolver);
    }
    
    @Override
    protected void sortConstants(ReferenceResolver resolver, LinkedList<Constant> constants, LinkedHashMap<Expression, Integer> exps) {
        // Maps each non-constant term to its summed coefficient, keeping the order in which terms
        // are first seen.
        LinkedHashMap<Expression, Constant> expressions = new LinkedHashMap<Expression, Constant>();
        
        LinkedList<Expression> toList = this.toList();
        for (Expression e : toList) {
            // A product is split into c, the product of its constant factors, and r, the product
            // of the remaining factors, so 2*x*3 gives c = 6 and r = x.
            if (e instanceof Mul) {
                Value c = null;
                Expression r = null;
                
                Mul mul = (Mul) e;
                LinkedList<Expression> ml = mul.toList();                
                for (Expression m : ml) {
                    if (m instanceof Constant) {
                        if (c == null) {
                            c = ((Constant)m).getValue();
                        } else {
                            c = c.mul(((Constant)m).getValue());
                        }                        
                    } else {
                        if (r == null) {
                            r = m;
                        } else {
                            r = new Mul(r, m).evaluate();
                        }
                    }
                }
                
                // Merges with an earlier coefficient for the same r: 2*x followed by 3*x gives 5,
                // and a product with no constant factor adds one.
                Constant previous = expressions.remove(r);
                if (previous != null) {
                    if (c != null) {
                        c = previous.getValue().add(c);
                    } else {
                        c = previous.getValue().add(Value.ONE);
                    }
                }
                if (r != null) {
                    if (c != null) {
                        expressions.put(r, new Constant(c));
                    } else {
                        expressions.put(r, Constant.ONE);
                    }                    
                } else {
                    constants.add(new Constant(c));
                }
            } else if (e instanceof Constant) {
                // NEUTRAL is compared by identity and is never added to the constant list.
                if (e != Constant.NEUTRAL) {
                    constants.add((Constant) e);
                }
            } else {
                // A bare term adds one to its coefficient, so x + x gives 2.
                Constant c = expressions.get(e);
                expressions.put(e, c != null ? new Constant(Value.ONE.add(c.getValue())) : Constant.ONE);
            }
        }
        
        for (Map.Entry<Expression, Constant> e : expressions.entrySet()) {
            Constant value = e.getValue();
            Value v = value.getValue();
            double dv = v.getValue();
            int iv = (int)dv;
            // Whole unitless coefficients become repeat counts that evaluate later turns back into
            // products; fractional ones such as 2.5, or ones with units, stay as an explicit
            // product counted once.
            if (iv == dv && !value.hasUnits()) {
                // A NEUTRAL coefficient, matched by identity, is counted as one.
                if (v == Value.NEUTRAL) {
                    exps.put(e.getKey(), 1);
                } else {
                    exps.put(e.getKey(), iv);
                }
            } else {
                exps.put(new Mul(value, e.getKey()), 1);
            }
        }
    }    
}
