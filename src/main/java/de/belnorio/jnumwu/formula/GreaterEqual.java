/*
 * Greater-or-equal relation. Two constant sides match Yes when Value.compareTo returns zero or
 * more, so equal values give Yes, unlike Greater; any negative result gives No.
 */
package de.belnorio.jnumwu.formula;

public class GreaterEqual extends ComparisonRelation
{
   private static final long serialVersionUID = -9038184777539187365L;

   public GreaterEqual(Expression left, Expression right)
   {
      super(left, right);
   }

   @Override
   protected Match performMatch(Constant lc, Constant rc)
   {
      return lc.getValue().compareTo(rc.getValue()) >= 0
             ? Match.Yes
             : Match.No;
   }

   @Override
   public GreaterEqual newBinary(Expression left, Expression right)
   {
      return new GreaterEqual(left, right);
   }

   @Override
   protected String getOperation()
   {
      return " >= ";
   }
}
