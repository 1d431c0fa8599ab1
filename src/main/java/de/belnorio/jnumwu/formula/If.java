/*
 * Conditional node whose argument is expected to evaluate to a Sequence holding a condition, a
 * then-branch, an else-branch and an optional undefined-branch. When the first element is a
 * Relation, its match against the resolver picks the element at index 1, 2 or 3. NEUTRAL is
 * returned when that branch is absent. Any other argument shape leaves the If symbolic, around the
 * evaluated argument.
 */
package de.belnorio.jnumwu.formula;

import java.util.LinkedList;

public class If extends Unary
{

   public If(Expression expression)
   {
      super(expression);
   }

   @Override
   public Expression newUnary(Expression expression)
   {
      return new If(expression);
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
      if (evaluate instanceof Sequence)
      {
         final Sequence s = (Sequence) evaluate;
         LinkedList<Expression> toList = s.toList();
         // Assumes the Sequence yields at least one element; get(0) on an empty list throws.
         Expression condition = toList.get(0);
         if (condition instanceof Relation)
         {
            Relation con = (Relation) condition;
            switch (con.matches(resolver))
            {
               case Yes:
                  // For example, a two-element sequence whose condition matches No has no index 2,
                  // so that case yields NEUTRAL; the chosen branch is returned as stored, without
                  // evaluating it again here.
                  if (toList.size() >= 2)
                  {
                     return toList.get(1);
                  }
                  return NEUTRAL;
               case No:
                  if (toList.size() >= 3)
                  {
                     return toList.get(2);
                  }
                  return NEUTRAL;
               case Undefined:
                  if (toList.size() >= 4)
                  {
                     return toList.get(3);
                  }
                  return NEUTRAL;
            }
         }

      }
      // Also reached when the first element is not a Relation, so such sequences stay wrapped in
      // an If.
      if (evaluate == expression)
      {
         return this;
      }
      return new If(evaluate);
   }

   @Override
   public boolean isAssociative(Expression parent)
   {
      return true;
   }

   @Override
   public String getOperation()
   {
      return "if";
   }
}
