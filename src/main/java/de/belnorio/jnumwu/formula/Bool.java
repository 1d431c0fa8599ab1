/*
 * Constant truth value that is itself a relation: matches returns the stored Match whatever the
 * resolver, and evaluating it with a count returns the node itself. Three shared instances cover
 * Yes, No and Undefined. Equality compares the stored Match, so any new instance with the same
 * Match equals the shared one.
 */
package de.belnorio.jnumwu.formula;

import java.text.NumberFormat;
import java.util.Set;

public class Bool extends Expression implements Relation, Comparable<Bool> {
    private static final long serialVersionUID = -1539983366457475190L;
    
    public final static Bool TRUE = new Bool(Match.Yes);
    public final static Bool FALSE  = new Bool(Match.No);
    public final static Bool INDETERMINATE = new Bool(Match.Undefined);
    
    private final Match value;
    
    public Bool(Match value) {
        // A null Match is refused here, so value is never null afterwards.
        if (value == null) throw new NullPointerException();
        this.value = value;
    }
    
    @Override
    public Match matches(ReferenceResolver resolver) {
        return value;
    }

    @Override
    public boolean hasConstant() {
        return false;
    }
    
    @Override
    public Expression evaluate(ReferenceResolver resolver, Expression which, int count) {
        return this;
    }

    @Override
    public boolean isAssociative(Expression parent) {
        return true;
    }

    @Override
    public void getVariables(Set<Variable> variables) {
    }

    @Override
    public void getFunctions(Set<Function> functions) {
    }

    @Override
    public StringBuilder toHTMLString(StringBuilder buf, NumberFormat numberFormat) {
        // Appends the plain toString() text; numberFormat is not used.
        return buf.append(toString());
    }
    
    @Override
    public String toString(NumberFormat numberFormat) {
        // Each word is padded with one space on both sides, and Undefined prints as indeterminate.
        switch(value) {
            case No :
                return " false ";
            case Yes:
                return " true ";
            default:
                return " indeterminate ";
        }
    }

    @Override
    public boolean hasUnits() {
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 13 * hash + (this.value != null ? this.value.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Bool other = (Bool) obj;
        if (this.value != other.value) {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(Bool t) {
        // Order follows the declaration order of the Match enum constants.
        return value.compareTo(t.value);
    }

    @Override
    public Match matches() {
        return matches(new DefaultReferenceResolver());
    }
}
