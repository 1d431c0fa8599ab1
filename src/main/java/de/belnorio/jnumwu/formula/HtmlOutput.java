/*
 * Static helpers that append HTML fragments for formula parts to a caller's StringBuilder, most of
 * them returning that builder for chaining. Values are printed scaled by a key value, and units,
 * magnitudes and other SiObjects each get their own colour tag. The layouts for functions, powers
 * and roots recurse into child expressions through toHTMLString. childExpression decides whether a
 * child needs surrounding braces. The pow and radic variants thread a parentPow suffix, so an
 * enclosing power's exponent text is written after the inner exponent.
 */
package de.belnorio.jnumwu.formula;

import de.belnorio.jnumwu.core.Magnitude;
import de.belnorio.jnumwu.core.SiObject;
import de.belnorio.jnumwu.core.Unit;
import de.belnorio.jnumwu.core.Value;

import java.text.NumberFormat;

public final class HtmlOutput
{

   //Variables
   public static final String VARIABLE_TAG = "<font color=#FF19B2><b>";
   /**
    * Each opening tag constant has a matching end constant that closes exactly the elements it
    * opens, so they must be changed in pairs.
    */
   public static final String VARIABLE_TAG_END = "</b></font>";
   //Functions
   public static final String FUNCTION_TAG = "<font color=#342F85><i>";
   public static final String FUNTCTION_TAG_END = "</i></font>";
   //Braces
   public static final String BRACE_LEFT = "<font color=#0E0874>(</font>";
   public static final String BRACE_RIGHT = "<font color=#0E0874>)</font>";
   //Magnitudes
   public static final String MAGNITUDE_TAG = "<font color=#554DD8>";
   public static final String MAGNITUDE_TAG_END = "</font>";
   //Operations
   public static final String OPERATION_TAG = "<font color=#7872D8><i>";
   public static final String OPERATION_TAG_END = "</i></font>";
   //Pow
   public static final String POW_TAG = "<sup><small>\u2191";
   /**
    * POW_TAG opens a superscript and puts a marker character before the exponent text.
    */
   public static final String POW_TAG_END = "</small></sup>";
   //Readic
   public static final String READIC_TAG = "<sup><small>";
   /**
    * The radic helpers place the root index between READIC_TAG and RADIC_TAG_END, so the closing
    * constant also carries the trailing symbol before closing the superscript.
    */
   public static final String RADIC_TAG_END = "\u221A</small></sup>";
   //Si
   public static final String SI_TAG = "<font color=#852178>";
   public static final String SI_TAG_END = "</font>";
   //Subscript
   public static final String SMALL_TAG = "<sub><small>";
   public static final String SMALL_TAG_END = "</small></sub>";
   //Units
   public static final String UNIT_TAG = "<font color=#730065>";
   public static final String UNIT_TAG_END = "</font>";

   public static StringBuilder value(StringBuilder buf, Value value, NumberFormat numberFormat)
   {
      // NEUTRAL prints nothing; it is checked by identity before the null check.
      if (value == Value.NEUTRAL)
      {
         return buf;
      }
      if (value == null)
      {
         return buf;
      }
      // The value is expressed in terms of its own key: x = value / keyValue is printed with the
      // key's HTML as the unit text.
      String numerator = value.getKeyHtml();
      Value div = value.getKeyValue();
      Value x = value.div(div);
      // Normalisation is on when there is no key, or when the key has non-zero powers of both 10
      // and 2; a key with either exponent equal to zero leaves the number unnormalised.
      boolean normalize = (div == null || (div.getExponentToBase10() != 0d && div.getExponentToBase2() != 0d));
      return buf.append(x.toString(numerator, "", normalize, numberFormat, true));
   }

   public static StringBuilder value(StringBuilder buf, Value value, NumberFormat numberFormat, String toKey)
   {
      if (value == Value.NEUTRAL)
      {
         return buf;
      }

      // toKey is parsed into a Value and the value is divided by it, so the number is shown in
      // toKey units, with toKey itself as the unit text.
      Value div = Value.parse(toKey);
      Value x = value.div(div);
      boolean normalize = (div == null || (div.getExponentToBase10() != 0d && div.getExponentToBase2() != 0d));
      return buf.append(x.toString(toKey, "", normalize, numberFormat, true));
   }

   /**
    * Prints the function name in the function style and then the child in braces; a function
    * argument is always braced, whatever its precedence.
    */
   static StringBuilder function(StringBuilder buf, Unary parent, Expression child, NumberFormat numberFormat)
   {
      buf.append(FUNCTION_TAG)
              .append(parent.getHtmlOperation())
              .append(FUNTCTION_TAG_END)
              .append(HtmlOutput.BRACE_LEFT);
      child.toHTMLString(buf, numberFormat);
      return buf.append(HtmlOutput.BRACE_RIGHT);
   }

   public static StringBuilder siobject(StringBuilder buf, SiObject skey)
   {
      // Subtypes are tried in this order; any other SiObject falls back to SI_TAG around its key.
      if (skey instanceof Magnitude)
      {
         return magnitude(buf, (Magnitude) skey);
      }
      else if (skey instanceof Unit)
      {
         return unit(buf, (Unit) skey);
      }
      else
      {
         return buf
                 .append(SI_TAG)
                 .append(skey.getKey())
                 .append(SI_TAG_END);
      }
   }

   public static void exponent(StringBuilder buf, String exponent)
   {
      buf.append(HtmlOutput.POW_TAG);
      buf.append(exponent);
      buf.append(HtmlOutput.POW_TAG_END);
   }

   private HtmlOutput()
   {
   }

   public static StringBuilder operation(StringBuilder buf, String operation)
   {
      buf.append(OPERATION_TAG);
      buf.append(operation);
      return buf.append(OPERATION_TAG_END);
   }

   public static StringBuilder childExpression(StringBuilder buf, Expression parent, Expression child, NumberFormat numberFormat)
   {
      // && binds tighter than ?:, so for the right operand of a Binary the parent's
      // isRightBraceless decides, and every other child is asked isBraceless with its parent.
      // Children that refuse are wrapped in BRACE_LEFT and BRACE_RIGHT.
      if (parent instanceof Binary && child == ((Binary) parent).getRight() ? ((Binary) parent).isRightBraceless(child) : child.isBraceless(parent))
      {
         return child.toHTMLString(buf, numberFormat);
      }
      else
      {
         buf.append(BRACE_LEFT);
         child.toHTMLString(buf, numberFormat);
         return buf.append(BRACE_RIGHT);
      }
   }

   public static StringBuilder pow(StringBuilder buf, Expression parent, Expression base, Expression exponent, NumberFormat numberFormat,
                                   String parentPow)
   {
      // When the base is itself a Pow, this exponent plus parentPow is built as a separate
      // superscript string and handed to basePow.toHTMLString as its suffix, so the outer exponent
      // follows the inner one. Otherwise the output is the base, then the exponent and parentPow
      // inside one superscript.
      if (base instanceof Pow)
      {
         Pow basePow = (Pow) base;
         StringBuilder c = new StringBuilder(POW_TAG);
         HtmlOutput.childExpression(c, parent, exponent, numberFormat);
         c.append(parentPow);
         c.append(POW_TAG_END);
         return basePow.toHTMLString(buf, numberFormat, c.toString());
      }
      else
      {
         HtmlOutput.childExpression(buf, parent, base, numberFormat);
         buf.append(HtmlOutput.POW_TAG);
         HtmlOutput.childExpression(buf, parent, exponent, numberFormat);
         buf.append(parentPow);
         buf.append(HtmlOutput.POW_TAG_END);
         return buf;
      }
   }

   public static StringBuilder pow(StringBuilder buf, String base, String exponent)
   {
      buf.append(base);
      // An exponent of exactly "1" is left out: base m with exponent "1" prints just m, while
      // exponent "2" adds a superscript 2.
      if (!exponent.equals("1"))
      {
         buf.append(POW_TAG);
         buf.append(exponent);
         buf.append(POW_TAG_END);
      }
      return buf;
   }

   public static StringBuilder radic(StringBuilder buf, Expression parent, Expression left, Expression right, NumberFormat numberFormat,
                                     String parentPow)
   {

      // With a Pow as the index, the Pow is printed inside the root superscript with an empty
      // suffix, and the radicand text plus parentPow follows after the root closes.
      if (left instanceof Pow)
      {
         Pow basePow = (Pow) left;
         StringBuilder c = new StringBuilder();
         HtmlOutput.childExpression(c, parent, right, numberFormat);
         c.append(parentPow);
         buf.append(READIC_TAG);
         basePow.toHTMLString(buf, numberFormat, "");
         buf.append(RADIC_TAG_END);
         return buf.append(c);
      }
      else
      {
         buf.append(READIC_TAG);
         HtmlOutput.childExpression(buf, parent, left, numberFormat);
         buf.append(RADIC_TAG_END);
         HtmlOutput.childExpression(buf, parent, right, numberFormat);
         buf.append(parentPow);
         return buf;
      }
   }

   /**
    * Unlike the parentPow variant, the right operand here goes into a small subscript after the
    * root superscript.
    */
   public static StringBuilder radic(StringBuilder buf, Expression parent, Expression left, Expression right, NumberFormat numberFormat)
   {
      buf.append(READIC_TAG);
      HtmlOutput.childExpression(buf, parent, left, numberFormat);
      buf.append(RADIC_TAG_END);
      buf.append(SMALL_TAG);
      HtmlOutput.childExpression(buf, parent, right, numberFormat);
      buf.append(SMALL_TAG_END);
      return buf;
   }

   /**
    * String form of the subscript layout above, with left and right appended verbatim and no
    * bracing.
    */
   public static StringBuilder radic(StringBuilder buf, String left, String right)
   {
      buf.append(READIC_TAG);
      buf.append(left);
      buf.append(RADIC_TAG_END);
      buf.append(SMALL_TAG);
      buf.append(right);
      return buf.append(SMALL_TAG_END);
   }

   public static StringBuilder magnitude(StringBuilder buf, Magnitude magnitude)
   {
      buf.append(MAGNITUDE_TAG);
      buf.append(magnitude.getKey());
      return buf.append(MAGNITUDE_TAG_END);
   }

   public static StringBuilder unit(StringBuilder buf, Unit unit)
   {
      buf.append(UNIT_TAG);
      buf.append(unit.getKey());
      return buf.append(UNIT_TAG_END);
   }

}
