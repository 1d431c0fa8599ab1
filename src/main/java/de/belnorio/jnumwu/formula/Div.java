/*
 * Division node whose performOperation rewrites a quotient into a simpler form by trying pattern
 * rules in a fixed order. The order is: equal operands, moving constants out of products,
 * flattening nested quotients, zero and one shortcuts, numeric division of two constants, and
 * cancelling factors shared by two products. Anything left over goes to checkSimplyfyBase.
 * evaluate first turns a constant divisor of a non-constant dividend into multiplication by its
 * reciprocal, so such quotients reach Mul instead of these rules.
 */
package de.belnorio.jnumwu.formula;

import de.belnorio.jnumwu.core.Value;

/**
 * TODO exponential representation?
 */
public class Div extends Binary
{
   private static final long serialVersionUID = -2069522502540241121L;

   public Div(Expression left, Expression right)
   {
      super(left, right);
   }

   @Override
   protected String getOperation()
   {
      return " / ";
   }

   @Override
   public Div newBinary(Expression left, Expression right)
   {
      return new Div(left, right);
   }

   @Override
   @SuppressWarnings({"ReturnOfCollectionOrArrayField", "NestedAssignment"})
   protected Expression performOperation(final ReferenceResolver resolver, Expression left, Expression right)
   {
      // This runs before the zero rule, so ZERO / ZERO also yields ONE.
      if (left.equals(right))
      {
         return ONE;
      }
      // (c * x) / k becomes (c / k) * x, so the constants fold together; for example, (6 * x) / 2
      // becomes 3 * x.
      if (left instanceof Mul && right instanceof Constant)
      {
         final Mul l = (Mul) left;
         if (l.left instanceof Constant)
         {
            return new Mul(new Div(l.left, right), l.right).evaluate(resolver);
         }
         else
         {
            if (l.right instanceof Constant)
            {
               return new Mul(new Div(l.right, right), l.left).evaluate(resolver);
            }
         }
      }
      // k / (c * x) becomes (k / c) / x, again folding the two constants first.
      if (right instanceof Mul && left instanceof Constant)
      {
         final Mul r = (Mul) right;
         if (r.left instanceof Constant)
         {
            return new Div(new Div(left, r.left), r.right).evaluate(resolver);
         }
         else
         {
            if (r.right instanceof Constant)
            {
               return new Div(new Div(left, r.right), r.left).evaluate(resolver);
            }
         }
      }
      if (left instanceof Div)
      {
         final Div l = (Div) left;
         if (right instanceof Div)
         {
            final Div r = (Div) right;
            // (a / b) / (c / d) = (a * d) / (b * c)
            return new Div(new Mul(l.left, r.right), new Mul(l.right, r.left));
         }
         else
         {
            // (a / b) / c becomes a / (b * c).
            return new Div(l.left, new Mul(l.right, right)).evaluate(resolver);
         }
      }
      if (right instanceof Div)
      {
         final Div r = (Div) right;
         // a / (b / c) becomes (a * c) / b.
         return new Div(new Mul(left, r.right), r.left).evaluate(resolver);
      }
      if (left.equals(ZERO))
      {
         return ZERO;
      }
      // NEUTRAL as the dividend is read as 1, so NEUTRAL / x continues as 1 / x.
      if (left == NEUTRAL)
      {
         left = ONE;
      }
      // Dividing by ONE or NEUTRAL leaves the dividend, which may already have been replaced by
      // ONE above.
      if (right.equals(ONE) || right == NEUTRAL)
      {
         return left;
      }
      if (left instanceof Constant && right instanceof Constant)
      {
         final Constant lc = (Constant) left, rc = (Constant) right;
         // Both operands are numbers, so Value.div computes the result directly.
         return new Constant(lc.getValue().div(rc.getValue()));
      }
      if (left instanceof Mul && right instanceof Mul)
      {
         final Mul leftMul = (Mul) left;
         final Mul rightMul = (Mul) right;

         // With a constant in each product, the constants and the remaining factors are divided
         // separately; for example, (4 * x) / (2 * y) becomes (4 / 2) * (x / y).
         if (leftMul.hasConstant() && rightMul.hasConstant())
         {
            final Constant cl = (Constant) (leftMul.getRight() instanceof Constant ? leftMul.getRight() : leftMul.
                    getLeft());
            final Expression ol = leftMul.getRight() instanceof Constant ? leftMul.getLeft() : leftMul.getRight();

            final Constant cr = (Constant) (rightMul.getRight() instanceof Constant ? rightMul.getRight() : rightMul.
                    getLeft());
            final Expression or = rightMul.getRight() instanceof Constant ? rightMul.getLeft() : rightMul.getRight();

            return new Mul(new Div(cl, cr), new Div(ol, or)).evaluate(resolver);
         }
         else if (leftMul.right.equals(rightMul.right))
         {
            // Otherwise a factor shared by both products cancels, for example (a * x) / (b * x)
            // becomes a / b; all four pairings of left and right factors are tried in turn.
            return newBinary(leftMul.left, rightMul.left).evaluate(resolver);
         }
         else if (leftMul.left.equals(rightMul.left))
         {
            return newBinary(leftMul.right, rightMul.right).evaluate(resolver);
         }
         else if (leftMul.right.equals(rightMul.left))
         {
            return newBinary(leftMul.left, rightMul.right).evaluate(resolver);
         }
         else if (leftMul.left.equals(rightMul.right))
         {
            return newBinary(leftMul.right, rightMul.left).evaluate(resolver);
         }
      }
      return checkSimplyfyBase(resolver, left, right);
   }

   @Override
   public boolean isAssociative(Expression parent)
   {
      return parent instanceof Mul;
   }

   @Override
   public boolean isCommutative()
   {
      return false;
   }

   @Override
   public Expression evaluate(final ReferenceResolver resolver)
   {
      // Division by NEUTRAL returns the dividend without evaluating it.
      if (Constant.NEUTRAL.equals(right))
      {
         return left;
      }
      // x / k is rewritten as x * (1 / k) and handed to Mul; two constants, or a non-constant
      // divisor, take the Binary path instead.
      if (right instanceof Constant && !(left instanceof Constant))
      {
         Constant r = (Constant) this.right;
         r = new Constant(Value.ONE.div(r.getValue()));
         return new Mul(left, r).evaluate(resolver);
      }
      else
      {
         return super.evaluate(resolver);
      }
   }
}
