/*
 * Unary hyperbolic cosine node. A constant argument is replaced by Math.cosh of its number, used
 * directly with no angle conversion, and the argument's units carry over to the result. NEUTRAL
 * passes through. A symbolic argument yields this node again, or a new CosinusH around the
 * evaluated argument.
 */
package de.belnorio.jnumwu.formula;

import de.belnorio.jnumwu.core.Value;

public class CosinusH extends Unary
{

   public CosinusH(Expression expression)
   {
      super(expression);
   }

   @Override
   public Expression newUnary(Expression expression)
   {
      return new CosinusH(expression);
   }

   @Override
   public boolean hasConstant()
   {
      return false;
   }

   @Override
   public Expression evaluate(final ReferenceResolver resolver)
   {
      final Expression evaluate = expression.evaluate(resolver);
      if (evaluate instanceof Constant)
      {
         if (evaluate == NEUTRAL)
         {
            return NEUTRAL;
         }
         final Constant c = (Constant) evaluate;
         final Value value = c.getValue();
         final double doubleValue = value.doubleValue();
         // Unlike Cosinus, the number goes in without convertDegreeToRad; for example, an argument
         // of 0 gives 1.
         final double cosh = Math.cosh(doubleValue);
         final Value newValue = new Value(cosh, value.getUnits());
         return new Constant(newValue);
      }
      else
      {
         if (evaluate == expression)
         {
            return this;
         }
         else
         {
            return new CosinusH(evaluate);
         }
      }
   }

   @Override
   public boolean isAssociative(Expression parent)
   {
      return true;
   }

   @Override
   public String getOperation()
   {
      return "cosh";
   }
}
