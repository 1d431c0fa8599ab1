/*
 * Unary exponential node. A constant argument becomes Math.exp of its number, with the argument's
 * units carried onto the result; for example, exp(0) gives 1 in the same units. NEUTRAL stays
 * NEUTRAL. A symbolic argument gives back this node, or a new Exp wrapping the evaluated argument.
 */
package de.belnorio.jnumwu.formula;

import de.belnorio.jnumwu.core.Value;

public class Exp extends Unary
{

   public Exp(Expression expression)
   {
      super(expression);
   }

   @Override
   public Expression newUnary(Expression expression)
   {
      return new Exp(expression);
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
         final double exp = Math.exp(doubleValue);
         final Value newValue = new Value(exp, value.getUnits());
         return new Constant(newValue);
      }
      else
      {
         // The reference check lets unchanged subtrees keep their identity for their parent's own
         // checks.
         if (evaluate == expression)
         {
            return this;
         }
         else
         {
            return new Exp(evaluate);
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
      return "exp";
   }
}
