/*
 * Binary node that converts the left quantity into the units of the right one. When both sides are
 * constants, temperatures are converted through kelvin, and other values are rescaled by the
 * numeric factor of the right value. Any other pair of operands is rebuilt unchanged with
 * newBinary. The node is neither commutative nor associative, so operand order matters.
 */
package de.belnorio.jnumwu.formula;

import de.belnorio.jnumwu.core.Value;

public class Convert extends Binary
{
   private static final long serialVersionUID = -6638681106450652796L;

   public Convert(Expression left, Expression right)
   {
      super(left, right);
   }

   @Override
   public Convert newBinary(Expression left, Expression right)
   {
      return new Convert(left, right);
   }

   @SuppressWarnings("NestedAssignment")
   @Override
   protected Expression performOperation(final ReferenceResolver resolver, Expression left, final Expression right)
   {
      // NEUTRAL on the left absorbs the conversion; NEUTRAL on the right lets the left operand
      // pass through unchanged.
      if (left == NEUTRAL)
      {
         return NEUTRAL;
      }
      if (right == NEUTRAL)
      {
         return left;
      }
      if (left instanceof Constant && right instanceof Constant)
      {
         final Constant lc = (Constant) left;
         final Constant rc = (Constant) right;
         // The clone keeps setSiObjects from altering the value held by the left Constant; lcv
         // carries the left number tagged with the target's SI objects.
         Value lcv = lc.getValue().clone();
         lcv.setSiObjects(rc.getValue().getSiObjects());
         double v = rc.getValue().doubleValue(true);
         // Temperatures skip the factor path: they go through kelvin to the first unit key of the
         // target.
         if (rc.getValue().isTemperature() && lc.getValue().isTemperature())
         {
            Value inKelvin = lc.getValue().toKelvin();
            return new Constant(inKelvin.toTemperature(rc.getValue().getUnits().keySet().iterator().next()));
         }
         // A target factor of 1 needs no rescaling, so the re-tagged value is returned directly.
         if (v == 1.0)
         {
            return new Constant(lcv);
         }
         // The result stays an unevaluated Mul of v and lcv / v, which keeps the factor v visible
         // as a separate operand.
         final Value value = new Value(v);
         final Constant constant = new Constant(value);
         return new Mul(constant,
                        new Div(new Constant(lcv),
                                constant).evaluate(resolver));
      }
      return newBinary(left, right);
   }

   @Override
   protected String getOperation()
   {
      return " \u21DB ";
   }

   @Override
   public boolean isCommutative()
   {
      return false;
   }

   @Override
   public boolean isAssociative(Expression parent)
   {
      return false;
   }
}
