/*
 * Equality relation: when both sides are constants, it answers Yes or No through Value.equals. If
 * the left side is a Variable, evaluation evaluates only the right side and rebuilds the Equal
 * around it, so the left Variable is never evaluated here. Otherwise the ComparisonRelation
 * evaluation applies.
 */
package de.belnorio.jnumwu.formula;

public class Equal extends ComparisonRelation
{
   private static final long serialVersionUID = 4540910210596758269L;

   public Equal(Expression left, Expression right)
   {
      super(left, right);
   }

   @Override
   protected Match performMatch(Constant lc, Constant rc)
   {
      // Uses exact equality of values and never returns Undefined.
      return lc.getValue().equals(rc.getValue())
             ? Match.Yes
             : Match.No;
   }

   @Override
   public Equal newBinary(Expression left, Expression right)
   {
      return new Equal(left, right);
   }

   @Override
   public boolean isCommutative()
   {
      return true;
   }

   @Override
   public String getOperation()
   {
      return " = ";
   }

   @Override
   public Expression evaluate(final ReferenceResolver resolver)
   {
      if (getLeft() instanceof Variable)
      {
         return new Equal(left, right.evaluate(resolver));
      }
      else
      {
         return super.evaluate(resolver);
      }
   }
}
