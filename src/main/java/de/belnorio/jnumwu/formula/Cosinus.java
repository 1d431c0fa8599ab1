/*
 * Unary cosine node. Once its argument evaluates to a constant, it passes the number through
 * convertDegreeToRad, takes Math.cos of the result, and keeps the argument's units on the result.
 * A non-constant argument leaves the node symbolic, and this instance is reused when evaluation
 * did not change the argument.
 */
package de.belnorio.jnumwu.formula;

import de.belnorio.jnumwu.core.Value;

public class Cosinus extends Unary
{
   private static final long serialVersionUID = -4569924638793010088L;

   public Cosinus(Expression expression)
   {
      super(expression);
   }

   @Override
   public Expression newUnary(Expression expression)
   {
      return new Cosinus(expression);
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
         // NEUTRAL propagates as it is instead of being treated as a number.
         if (evaluate == NEUTRAL)
         {
            return NEUTRAL;
         }
         final Constant c = (Constant) evaluate;
         final Value value = c.getValue();
         final double doubleValue = value.doubleValue();
         final double cos = Math.cos(convertDegreeToRad(doubleValue));
         // The argument's units are copied onto the result unchanged.
         final Value newValue = new Value(cos, value.getUnits());
         return new Constant(newValue);
      }
      else
      {
         // The identity check keeps the same node when evaluation changed nothing, so parents can
         // detect that nothing changed.
         if (evaluate == expression)
         {
            return this;
         }
         else
         {
            return new Cosinus(evaluate);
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
      return "cos";
   }
}
