/*
 * Strict greater-than relation. Two constant sides match Yes when Value.compareTo is positive and
 * No otherwise, so equal values give No; everything else comes from ComparisonRelation.
 */
package de.belnorio.jnumwu.formula;

public class Greater extends ComparisonRelation
{
   private static final long serialVersionUID = -72564459811565202L;

   public Greater(Expression left, Expression right)
   {
      super(left, right);
   }

   @Override
   protected Match performMatch(Constant lc, Constant rc)
   {
      return lc.getValue().compareTo(rc.getValue()) > 0
             ? Match.Yes
             : Match.No;
   }

   @Override
   public Greater newBinary(Expression left, Expression right)
   {
      return new Greater(left, right);
   }

   @Override
   protected String getOperation()
   {
      return " > ";
   }

}
