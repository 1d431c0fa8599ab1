/*
 * Wraps a single Value as a leaf of the expression tree. Evaluating it returns the same object, it
 * reports no variables or functions, and it prints itself through HtmlOutput or Value.toString.
 * Equality and hashing depend only on the wrapped value and the exact runtime class. newConstant
 * hands back the shared constants of Expression for four specific Value instances instead of
 * allocating a new node.
 */
package de.belnorio.jnumwu.formula;

import de.belnorio.jnumwu.core.Value;

import java.text.NumberFormat;
import java.util.Set;

/**
 * A {@link Expression} representing a {@link Value}.
 * <p/>
 * TODO maybe it is better to make this class abstract and create a BigConstant
 * and SmallConstant (like BigInteger, SmallInteger)
 */
public class Constant extends Expression implements Comparable<Constant>
{
   private static final long serialVersionUID = -8517198995618563235L;
   /**
    * toString and equals accept a null here, while compareTo, hasUnits and
    * resolvePercentOrPromille call methods on it.
    */
   final Value value;

   public Constant(Value value)
   {
      this.value = value;
   }

   public Value getValue()
   {
      return value;
   }

   @Override
   public Expression evaluate(ReferenceResolver resolver)
   {
      // A constant is already fully evaluated, so the same instance is returned; callers such as
      // Cosinus rely on this when they test evaluate == expression.
      return this;
   }

   @Override
   public StringBuilder toHTMLString(StringBuilder buf)
   {
      return toHTMLString(buf, null);
   }


   @Override
   public StringBuilder toHTMLString(StringBuilder buf, NumberFormat numberFormat)
   {
      return HtmlOutput.value(buf, value, numberFormat);
   }

   /**
    * Renders the value relative to the unit text toKey, which HtmlOutput parses into a Value to
    * divide by.
    */
   public StringBuilder toHTMLString(StringBuilder buf, NumberFormat numberFormat, String toKey)
   {
      return HtmlOutput.value(buf, value, numberFormat, toKey);
   }

   @Override
   public String toString(NumberFormat numberFormat)
   {
      // A null value prints as the empty string instead of failing.
      if (value == null)
      {
         return "";
      }
      return value.toString(numberFormat);
   }

   /**
    * As a leaf node, a constant adds nothing to either collected set.
    */
   @Override
   public void getVariables(Set<Variable> variables)
   {
   }

   @Override
   public void getFunctions(Set<Function> function)
   {
   }

   @Override
   public boolean equals(Object obj)
   {
      if (obj == null)
      {
         return false;
      }
      // Uses exact class comparison, so a subclass instance holding the same value is not equal.
      if (getClass() != obj.getClass())
      {
         return false;
      }
      final Constant other = (Constant) obj;
      // The reference check also covers two null values; otherwise Value.equals decides.
      if (value != other.value && (value == null || !value.equals(other.value)))
      {
         return false;
      }
      return true;
   }

   @Override
   public int hashCode()
   {
      int hash = 3;
      // For a null value the hash is 59 * 3 = 177.
      hash = 59 * hash + (value != null ? value.hashCode() : 0);
      return hash;
   }

   @Override
   public int compareTo(Constant o)
   {
      return value.compareTo(o.value);
   }

   @Override
   public boolean hasConstant()
   {
      return true;
   }

   @Override
   public boolean isAssociative(Expression parent)
   {
      return true;
   }

   @Override
   public Expression evaluate(ReferenceResolver resolver, Expression which, int count)
   {
      // Only a single occurrence is handled, by evaluating which in place of this constant; any
      // other count throws.
      if (count != 1)
      {
         throw new UnsupportedOperationException("Not supported yet.");
      }
      return which.evaluate(resolver);
   }

   @Override
   public boolean hasUnits()
   {
      return !this.value.getUnits().isEmpty();
   }

   Constant resolvePercentOrPromille()
   {
      Value r = this.value.resolvePercentOrPromille();
      // Value returns itself when there is nothing to resolve, and in that case the existing
      // Constant is reused.
      if (r == value)
      {
         return this;
      }
      return new Constant(r);
   }

   static Constant newConstant(Value value)
   {
      // These are identity checks, so an equal but distinct Value still gets a new Constant.
      if (value == Value.NEUTRAL)
      {
         return Expression.NEUTRAL;
      }
      if (value == Value.ONE)
      {
         return Expression.ONE;
      }
      if (value == Value.MINUS_ONE)
      {
         return Expression.MINUS_ONE;
      }
      if (value == Value.ZERO)
      {
         return Expression.ZERO;
      }
      return new Constant(value);
   }

}
