/*
 * Models a number with physical units as a double mantissa times powers of ten and two, an EnumMap
 * of unit powers, and an ordered map of SiObjects (magnitudes, constants and units) that records
 * how the value was written so its key text can be rebuilt. The static mul, div, pow, add and sub
 * combine all of these, and they short-cut by identity on the shared ONE, ZERO and NEUTRAL
 * instances. add and sub need equal unit maps unless both sides are temperatures, which are first
 * taken to Kelvin. Text comes in through parse, which evaluates a formula Expression, or through
 * parseValue, which reads numbers, constants, prefixes and units from left to right and returns
 * what it could not read. Text goes out through toString, which divides by getKeyValue and writes
 * the number, prefixes and units, and through getKey and getKeyHtml. Brace and tag search helpers
 * for formula text, and conversions between temperature scales, sit beside these.
 */
package de.belnorio.jnumwu.core;

import de.belnorio.jnumwu.formula.Constant;
import de.belnorio.jnumwu.formula.Expression;
import de.belnorio.jnumwu.formula.HtmlOutput;
import de.belnorio.jnumwu.formula.ReferenceResolver;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A Value, that consists of a concrete numeric value
 * multiplied with powers of ten and 2 and based on SI units given by SIObjects.
 */
public class Value extends Number implements Comparable<Value>, SiObject {
  /**
   * Wrap the plain number in HTML mode when the five-argument toString writes the value without
   * normalizing it.
   */
  private static final String tagPre = "<font color=#000044>";
  private static final String tagPost = "</font>";

  /**
   * Written before a key to show a root, so a power of 0.25 is written as "4√" before the key;
   * parseUnitOrConstant also accepts it as a power marker after a constant.
   */
  public static final char RADIC = '\u221A'; // #8730;

  /**
   * Group 1 is the number with an optional sign, decimals and e-exponent, and group 3 is
   * everything after it. A digit must come before any dot, so "2.5 m" gives "2.5" and " m", while
   * ".5" does not match at all.
   */
  final static Pattern NUMBER_PATTERN = Pattern.compile("^([\\+-]?[0-9]+\\.?[0-9]*([Ee]-?[0-9]+)?)(.*)");

  /**
   * Shared instances. mul, div, add and pow test them with ==, so a Value that only equals 1 or 0
   * takes the full path. parseValue returns these instances for the numbers 1, -1 and 0.
   */
  public final static Value ONE = new Value(1d);
  // sentinel for "no value", always compared by identity
  public final static Value NEUTRAL = new Value(-33d);
  public final static Value ZERO = new Value(0d);
  public final static Value MINUS_ONE = new Value(-1d);

  private static final long serialVersionUID = -3273970455516171367L;

  /**
   * The total is value × 10^exponentToBase10 × 2^exponentToBase2, as doubleValue computes it; for
   * example 1.5 with exponents 3 and 1 is 3000.
   */
  final private double value;
  final private double exponentToBase10;
  final private double exponentToBase2;
  /**
   * Power of each unit in the value. delta drops a unit whose summed power reaches zero, so m·m/m
   * leaves m at power 1.
   */
  final private Map<Unit, Double> units = new EnumMap<>(Unit.class);

  /**
   * Magnitudes, constants and units with their powers, in the order they were read. getKeyParts
   * walks this order to rebuild the written key, so insertion order decides the key text.
   */
  LinkedHashMap<SiObject, Double> siObjects = new LinkedHashMap<>();
  /**
   * When set, getSiObjects parses it to refill a missing SiObject map.
   */
  private String orgString;

  /**
   * Copies the other value's exponents, units and SiObjects with a new mantissa; sub uses it with
   * 0 to give NEUTRAL the right operand's units.
   */
  public Value(final double value, final Value that) {
    units.putAll(that.units);
    siObjects.putAll(that.siObjects);
    this.value = value;
    this.exponentToBase10 = that.exponentToBase10;
    this.exponentToBase2 = that.exponentToBase2;
  }

  /**
   * Copies entry by entry, so later changes to either value's maps do not reach the other; the
   * SiObject keys themselves are shared.
   */
  public Value(final Value that) {
    units.putAll(that.units);
    siObjects.putAll(that.siObjects);
    this.value = that.value;
    this.exponentToBase10 = that.exponentToBase10;
    this.exponentToBase2 = that.exponentToBase2;
  }

  /**
   * Starts with an empty SiObject map, so the key of such a value is rebuilt from its units alone.
   */
  public Value(final double v, final double exponent10, final double exponent2, final Map<Unit, Double> units) {
    this.value = v;
    this.exponentToBase10 = exponent10;
    this.exponentToBase2 = exponent2;
    this.units.putAll(units);
  }

  public Value(final double v, final Map<Unit, Double> units) {
    this.value = v;
    this.exponentToBase10 = 0d;
    this.exponentToBase2 = 0;
    this.units.putAll(units);
  }

  /**
   * No units and no SiObjects; getKeyValue fills in both afterwards.
   */
  public Value(final double value, final double exponent10, final double exponent2) {
    this.value = value;
    this.exponentToBase10 = exponent10;
    this.exponentToBase2 = exponent2;
  }

  public Value(final Value left, final Value right) {
    this(left, right, false);
  }

  /**
   * Builds the product, or the quotient when div is true. For a quotient the right operand is
   * first inverted with pow(-1), so its exponents, unit powers and SiObject powers all flip sign
   * before the shared summing below.
   */
  public Value(Value left, Value right, final boolean div) {
    final double newValue;
    // The number comes from the operands' mantissas before right is replaced by its inverse.
    if (div) {
      newValue = left.value / right.value;
      right = right.pow(-1);
    }
    else {
      newValue = left.value * right.value;
    }
    // Exponents add: 10^3 times 10^-3 leaves 0, and after the inversion 2^10 divided by 2^10 also
    // leaves 0.
    this.exponentToBase10 = right.exponentToBase10 + left.exponentToBase10;
    this.exponentToBase2 = right.exponentToBase2 + left.exponentToBase2;
    // Unit powers merge through delta. m divided by m leaves no unit, which sends the SiObjects to
    // the second branch.
    delta(left);
    delta(right);

    // Units remain, so both operands' SiObjects are merged. A constant or unit is taken only if
    // the unit powers still left in so can account for it; magnitudes skip that check.
    if (!units.isEmpty()) {
      final Map<SiObject, Double> so = new HashMap<>(units);
      addSiObjects(so, left.getSiObjects());
      addSiObjects(so, right.getSiObjects());
    }
    else {
      // The units cancelled out, so from either side only the magnitude labels and the constant PI
      // are carried over.
      addSiObjects(left.getSiObjects(), Magnitude.class);
      addSiObjects(right.getSiObjects(), Magnitude.class);
      {
        Double cpi = left.getSiObjects().get(Constants.PI);
        if (cpi != null) {
          addSiObject(Constants.PI, cpi);
        }
      }
      {
        Double cpi = right.getSiObjects().get(Constants.PI);
        if (cpi != null) {
          addSiObject(Constants.PI, cpi);
        }
      }
    }
    this.value = newValue;
  }

  /**
   * Merges every unit power of that value into this one through delta(Unit, double).
   */
  private void delta(final Value that) {
    for (final Map.Entry<Unit, Double> e : that.units.entrySet()) {
      final double v = e.getValue();
      final Unit key = e.getKey();
      delta(key, v);
    }
  }

  /**
   * A base-2 magnitude sets the binary exponent and any other magnitude sets the decimal one. A
   * null magnitude leaves both exponents at zero, and a null unit leaves the units empty. The
   * SiObject map stays empty.
   */
  public Value(final double value, final Magnitude magnitued, final Unit unit) {
    this.value = value;
    if (magnitued == null) {
      this.exponentToBase10 = 0;
      this.exponentToBase2 = 0;
    }
    else if (magnitued.getBase() == 2) {
      this.exponentToBase2 = magnitued.getExponent();
      this.exponentToBase10 = 0d;
    }
    else {
      this.exponentToBase10 = magnitued.getExponent();
      this.exponentToBase2 = 0d;
    }
    if (unit != null) {
      delta(unit, 1d);
    }
  }

  /**
   * As above, with the unit at power unitExpo. A unitExpo of 0 still stores the unit at power 0,
   * since delta removes a unit only when its power sums to zero with an existing one.
   */
  public Value(final double value, final Magnitude magnitued, final Unit unit, final double unitExpo) {
    this.value = value;
    if (magnitued == null) {
      this.exponentToBase10 = 0;
      this.exponentToBase2 = 0;
    }
    else if (magnitued.getBase() == 2) {
      this.exponentToBase2 = magnitued.getExponent();
      this.exponentToBase10 = 0d;
    }
    else {
      this.exponentToBase10 = magnitued.getExponent();
      this.exponentToBase2 = 0d;
    }
    if (unit != null) {
      delta(unit, unitExpo);
    }
  }

  public Value(final double value, final Unit unit) {
    this.value = value;
    this.exponentToBase10 = 0;
    this.exponentToBase2 = 0;
    if (unit != null) {
      delta(unit, 1d);
    }
  }

  public Value(final double value) {
    this.value = value;
    this.exponentToBase10 = 0d;
    this.exponentToBase2 = 0;
  }

  /**
   * Copies through the copy constructor rather than Object.clone.
   */
  @Override
  public Value clone() {
    return new Value(this);
  }

  public boolean isPercent() {
    return units.containsKey(Unit.Percent);
  }

  public double getExponentToBase10() {
    return exponentToBase10;
  }

  public double getExponentToBase2() {
    return exponentToBase2;
  }

  public double getValue() {
    return value;
  }

  /**
   * Returns the live map, so changing it changes this value.
   */
  public Map<Unit, Double> getUnits() {
    return units;
  }

  public final Value mul(final Value that) {
    return mul(this, that);
  }

  /**
   * When one side is the ONE or NEUTRAL instance, returns the other operand itself, not a copy.
   */
  public static Value mul(final Value left, final Value right) {
    if (left == ONE || left == NEUTRAL) {
      return right;
    }
    if (right == ONE || right == NEUTRAL) {
      return left;
    }
    return new Value(left, right);
  }

  public Value add(final Value that) {
    return add(this, that);
  }

  public static boolean equalUnits(final Value left, final Value right) {
    return left.units.equals(right.units);
  }

  /**
   * Adds the full totals, so the result has exponents 0: 1 with exponentToBase10 3 plus 500 gives
   * 1500. The result takes the right operand's units and the left operand's SiObjects. Different
   * unit maps are accepted only when both sides are temperatures; both then go to Kelvin, so 20 °C
   * plus 10 K is 303.15 K. Any other mismatch throws IllegalArgumentException.
   */
  public static Value add(final Value left, final Value right) {
    if (left == ZERO || left == NEUTRAL) {
      return right;
    }
    if (right == ZERO || right == NEUTRAL) {
      return left;
    }
    if (!left.units.equals(right.units)) {
      if (left.isTemperature() && right.isTemperature()) {
        return add(left.convertToKelvin(), right.convertToKelvin());
      }
      throw new IllegalArgumentException("Units does not match");
    }
    if (!left.units.equals(right.units)) {
      throw new IllegalArgumentException("Units does not match");
    }

    final double v = left.doubleValue() + right.doubleValue();
    final Value sum = new Value(v, 0d, 0d, right.getUnits());
    sum.setSiObjects(left.getSiObjects());
    return sum;
  }

  public Value sub(final Value that) {
    return sub(this, that);
  }

  /**
   * NEUTRAL on the left counts as zero in the right's units, so NEUTRAL minus a Value negates it.
   */
  public static Value sub(Value left, final Value right) {
    if (right == NEUTRAL) {
      return left;
    }
    if (left == NEUTRAL) {
      left = new Value(0d, right);
    }
    // Mismatched temperature units both go to Kelvin first, so 30 °C minus 10 K is 293.15 K; any
    // other mismatch throws.
    if (!left.units.equals(right.units)) {
      if (left.isTemperature() && right.isTemperature()) {
        return sub(left.convertToKelvin(), right.convertToKelvin());
      }
      throw new IllegalArgumentException("Units does not match");
    }

    // Uses the totals, so the difference has exponents 0 and keeps the left side's SiObjects for
    // its key.
    final double v = left.doubleValue() - right.doubleValue();
    final Value difference = new Value(v, 0d, 0d, right.getUnits());
    difference.setSiObjects(left.getSiObjects());
    return difference;
  }

  public Value div(final Value that) {
    return div(this, that);
  }

  /**
   * NEUTRAL on the left counts as ONE, so NEUTRAL divided by 4 is 0.25. The right side short-cuts
   * only for the ONE and NEUTRAL instances.
   */
  public static Value div(final Value left, Value right) {
    if (right == ONE || right == NEUTRAL) {
      return left;
    }
    Value xleft = left;
    if (xleft == NEUTRAL) {
      xleft = ONE;
    }
    return new Value(xleft, right, true);
  }

  /**
   * Exponent 1 returns this value itself, and exponent 0 returns ONE, which drops the units and
   * SiObjects.
   */
  public Value pow(final double exponent) {
    if (exponent == 1d) {
      return this;
    }
    if (exponent == 0d) {
      return ONE;
    }
    return pow(this, exponent);
  }

  /**
   * Past the identity checks, only potence.getValue(), its mantissa, is used as the exponent.
   */
  public static Value pow(final Value value, Value potence) {
    if (potence == ONE || potence == NEUTRAL) {
      return value;
    }
    if (potence == ZERO) {
      return ONE;
    }
    return pow(value, potence.getValue());
  }

  /**
   * Raises the mantissa and multiplies both exponents and every unit power by the exponent: 3 m at
   * 10^2, squared, is 9 m^2 at 10^4. The old magnitude SiObjects are dropped, and for each base
   * the nearest magnitude stands in at power 1. Other SiObjects keep their keys, with powers times
   * the exponent.
   */
  public static Value pow(final Value value, final double exponent) {
    if (value == NEUTRAL) {
      return value;
    }
    double v = value.getValue();
    v = Math.pow(v, exponent);
    final double p10 = value.getExponentToBase10() * exponent;
    final double p2 = value.getExponentToBase2() * exponent;
    final Map<Unit, Double> units = value.getUnits();
    final Map<Unit, Double> powUnits = new EnumMap<>(Unit.class);
    for (final Map.Entry<Unit, Double> e : units.entrySet()) {
      powUnits.put(e.getKey(), e.getValue() * exponent);
    }
    final Map<SiObject, Double> sos = value.getSiObjects();
    Magnitude me10 = null;
    Magnitude me2 = null;
    // For a positive decimal exponent, the largest base-10 magnitude not above p10 is chosen; with
    // p10 = 4, one of exponent 3 is picked if the map has no 4. It only labels the key, and p10
    // itself stays exact.
    if (p10 > 0) {
      final Map<String, Magnitude> magnitudeMap = Magnitude.getMagnitudeMap();
      for (final Magnitude m : magnitudeMap.values()) {
        if (m.getBase() == 10 && m.getExponent() <= p10 && (me10 == null || me10.getExponent() < m.getExponent())) {
          me10 = m;
        }
      }
    }
    // For a negative exponent the search runs from above: the smallest base-10 exponent still at
    // or above p10 wins, so p10 = -4 picks -3 when the map has no -4.
    if (p10 < 0) {
      final Map<String, Magnitude> magnitudeMap = Magnitude.getMagnitudeMap();
      for (final Magnitude m : magnitudeMap.values()) {
        if (m.getBase() == 10 && m.getExponent() >= p10 && (me10 == null || me10.getExponent() > m.getExponent())) {
          me10 = m;
        }
      }
    }
    // Makes the same choice for base 2, first for a positive p2 and then for a negative one.
    if (p2 > 0) {
      final Map<String, Magnitude> magnitudeMap = Magnitude.getMagnitudeMap();
      for (final Magnitude m : magnitudeMap.values()) {
        if (m.getBase() == 2 && m.getExponent() <= p2 && (me2 == null || me2.getExponent() < m.getExponent())) {
          me2 = m;
        }
      }
    }
    if (p2 < 0) {
      final Map<String, Magnitude> magnitudeMap = Magnitude.getMagnitudeMap();
      for (final Magnitude m : magnitudeMap.values()) {
        if (m.getBase() == 2 && m.getExponent() >= p2 && (me2 == null || me2.getExponent() > m.getExponent())) {
          me2 = m;
        }
      }
    }
    final Value newValue = new Value(v, p10, p2, powUnits);
    if (me10 != null) {
      newValue.addSiObject(me10, 1d);
    }
    if (me2 != null) {
      newValue.addSiObject(me2, 1d);
    }
    // Non-magnitude SiObjects keep their keys with scaled powers, so a constant at power 1 is at
    // power 2 after squaring.
    for (final Map.Entry<SiObject, Double> entry : sos.entrySet()) {
      final SiObject key = entry.getKey();
      if (!(key instanceof Magnitude)) {
        newValue.addSiObject(key, entry.getValue() * exponent);
      }
    }
    return newValue;
  }

  /**
   * Merges one unit power. An absent unit is stored as given, even at 0, and a sum of exactly zero
   * removes the unit: m at 1 plus -1 removes the key instead of keeping it at 0.
   */
  private void delta(final Unit key, final double value) {
    final Double f = units.get(key);
    if (f == null) {
      units.put(key, value);
    }
    else if (f + value != 0d) {
      units.put(key, f + value);
    }
    else {
      units.remove(key);
    }
  }

  public String toString(final String numerator, final String denominator) {
    return toString(numerator, denominator, null);
  }

  /**
   * Shows this value in the units named by the texts. The denominator text is parsed and
   * multiplied in, the numerator text is parsed and divided out, and both texts are then written
   * after the number. A numerator that parses to 1000 m turns 1500 m into 1.5 with no units left,
   * and 1.5 is written plainly before the numerator text.
   */
  public String toString(final String numerator, final String denominator, final NumberFormat numberFormat) {
    Value mul = null;
    Value div = null;
    if (denominator != null) {
      mul = parse(denominator);
    }
    if (numerator != null) {
      div = parse(numerator);
    }
    Value x = this;
    if (mul != null) {
      x = x.mul(mul);
    }
    if (div != null) {
      x = x.div(div);
    }
    if (x == NEUTRAL) {
      return "";
    }
    final boolean normalize = div == null || div.getExponentToBase10() != 0d && div.getExponentToBase2() != 0d;
    return x.toString(numerator, denominator, normalize, numberFormat);
  }

  /**
   * Works as above with the values given directly; their keys become the numerator and denominator
   * texts.
   */
  public String toString(final Value div, final Value mul, final NumberFormat numberFormat) {
    Value x = this;
    if (mul != null) {
      x = x.mul(mul);
    }
    if (div != null) {
      x = x.div(div);
    }
    if (x == NEUTRAL) {
      return "";
    }
    final boolean normalize = div == null || div.getExponentToBase10() != 0d && div.getExponentToBase2() != 0d;
    return x.toString(div != null ? div.getKey() : "", mul != null ? mul.getKey() : "", normalize, numberFormat);
  }

  /**
   * Writes the value against its own key. Dividing by getKeyValue leaves the number in the
   * prefixes and units it was written with, and the key text follows. For 5 with m listed, the
   * number 5 is written followed by the key "m". NEUTRAL writes as empty text.
   */
  public String toString(final NumberFormat numberFormat) {
    if (this == NEUTRAL) {
      return "";
    }
    return toString(getKeyValue(), null, numberFormat);
  }

  /**
   * Works like toString(NumberFormat) with Java's own double text.
   */
  @Override
  public String toString() {
    if (this == NEUTRAL) {
      return "";
    }
    return toString(getKeyValue(), null, null);
  }

  public StringBuilder toHTMLString(final StringBuilder buf) {
    return toHTMLString(buf, null);
  }

  public StringBuilder toHTMLString(final StringBuilder buf, final NumberFormat numberFormat) {
    return HtmlOutput.value(buf, this, numberFormat);
  }

  public String toString(final String numerator, final String denominator, final boolean normalize) {
    return toString(numerator, denominator, normalize, null);
  }

  public String toString(final String numerator, final String denominator, final boolean normalize, final NumberFormat numberFormat) {
    return toString(numerator, denominator, normalize, numberFormat, false);
  }

  /**
   * Writes the number, then the numerator text and the positive-power units, then '/' with the
   * denominator text and the negative-power units. With normalize set and at least one unit, the
   * number is scaled into prefixes; otherwise the full total is written. html switches magnitudes
   * and units to HtmlOutput markup.
   */
  public String toString(String numerator, String denominator, boolean normalize, final NumberFormat numberFormat, final boolean html) {
    // Drops "1.0" but keeps the space after it, so "1.0 m" becomes " m".
    if (numerator != null && numerator.startsWith("1.0 ")) {
      numerator = numerator.substring(3);
    }
    if (denominator != null && denominator.startsWith("1.0 ")) {
      denominator = denominator.substring(3);
    }
    if (denominator == null) {
      denominator = "";
    }
    // A '/' outside HTML tags in the numerator moves everything after it to the front of the
    // denominator, so "m/s" with denominator "h" leaves "m" over "sh".
    if (numerator != null) { // kürzen
      int indx = indexOfInHtml(numerator, '/');
      if (indx >= 0) {
        denominator = numerator.substring(indx + 1) + denominator; // delete '/'
        numerator = numerator.substring(0, indx);
      }
    }

    {
      // Same for the denominator: what follows its '/' belongs above the line and goes in front of
      // the numerator.
      final int indx = indexOfInHtml(denominator, '/');
      if (indx >= 0) {
        numerator = denominator.substring(indx + 1) + numerator;
        denominator = denominator.substring(0, indx);
      }
    }
    final StringBuilder buf = new StringBuilder();
    double v = getValue();
    if (normalize) {
      // A value without units skips the prefix scaling.
      normalize = !units.isEmpty();
    }
    if (normalize) {
      // Values with a Bit unit are scaled in binary steps of 1024, and all others in decimal steps
      // of 1000.
      final boolean binary = units.containsKey(Unit.Bit);
      if (!binary) {
        // The binary exponent is folded into the number, since this branch writes only decimal
        // prefixes.
        if (exponentToBase2 != 0d) {
          v = v * Math.pow(2d, exponentToBase2);
        }
        double p10 = exponentToBase10;
        {
          // Folds the remainder of p10 into the number, so p10 becomes a multiple of 3. Java's
          // remainder keeps the sign: p10 = 5 gives r = 2, v × 100 and p10 = 3, while p10 = -4
          // gives r = -1, v × 0.1 and p10 = -3.
          final double r = p10 % 3;
          if (r >= -3) {
            v *= Math.pow(10d, r);
            p10 -= r;
          }
        }
        // Keeps |v| within [1, 1000) in steps of 10^3. For example, 12345 with p10 0 becomes
        // 12.345 with p10 3. Zero and an infinite value are left unchanged.
        while ((v >= 1000 || v <= -1000) && !Double.isInfinite(v)) {
          v /= 1000;
          p10 += 3;
        }
        // Works the other way: 0.012 with p10 0 becomes 12 with p10 -3. Zero is excluded, since
        // multiplying it would never bring it to 1.
        while (v < 1 && v > -1 && v != 0) {
          v *= 1000;
          p10 -= 3;
        }
        buf.append(convertDoubleToString(v, numberFormat));
        // Each base-10 magnitude marked for normalizing, taken in Magnitude.values() order, is
        // written and taken off p10 when its exponent has the same sign as the remaining p10 and
        // does not go past it. With p10 = 3 and such a magnitude of exponent 3, its key is written
        // and p10 drops to 0.
        for (final Magnitude m : Magnitude.values()) {
          if (m.getBase() == 10 && m.isNormalize()) {
            if (m.getExponent() <= p10 && p10 > 0 && m.getExponent() > 0) {
              if (buf.length() > 0) {
                buf.append(' ');
              }
              if (html) {
                HtmlOutput.magnitude(buf, m);
              }
              else {
                buf.append(m.getKey());
              }
              p10 -= m.getExponent();
            }
            if (m.getExponent() >= p10 && p10 < 0 && m.getExponent() < 0) {
              if (buf.length() > 0) {
                buf.append(' ');
              }
              if (html) {
                HtmlOutput.magnitude(buf, m);
              }
              else {
                buf.append(m.getKey());
              }
              p10 -= m.getExponent();
            }
          }
        }
        // Any power that no magnitude took is written as a power of ten; p10 is a double, so this
        // reads " 10↑3.0 " when no magnitude of exponent 3 is marked.
        if (p10 != 0d) {
          buf.append(" 10"); //$NON-NLS-1$
          buf.append('\u2191');
          buf.append(p10).append(" "); //$NON-NLS-1$
        }
      }
      else {
        // Binary branch: the decimal exponent goes into the number, then positive numbers of 1024
        // or more are divided by 1024 while p2 grows by 10, so 2048 bits become 2 with p2 = 10.
        if (exponentToBase10 != 0d) {
          v = v * Math.pow(10d, exponentToBase10);
        }
        double p2 = exponentToBase2;
        while (v >= 1024 && !Double.isInfinite(v)) {
          v /= 1024;
          p2 += 10;
        }

        // A number of exactly 1 is not written, so the prefix and unit stand alone. The number
        // here uses Java's own double text, not numberFormat.
        if (v != 1.0) {
          buf.append(v).append(" ");
        }
        // Base-2 magnitudes are taken as the decimal ones are above, and any leftover power is
        // written as 2↑p2.
        for (final Magnitude m : Magnitude.values()) {
          if (m.getBase() == 2 && m.getExponent() <= p2 && p2 > 0 && m.getExponent() > 0) {
            if (buf.length() > 0) {
              buf.append(' ');
            }
            if (html) {
              HtmlOutput.magnitude(buf, m);
            }
            else {
              buf.append(m.getKey());
            }
            p2 -= m.getExponent();
          }
        }
        if (p2 != 0d) {
          buf.append(" 2"); //$NON-NLS-1$
          buf.append('\u2191');
          buf.append(p2).append(" "); //$NON-NLS-1$
        }
      }
    }
    else {
      // No scaling: the full total, with both exponents folded in, is written inside a font tag in
      // HTML mode.
      final double doubleValue = doubleValue();
      if (html) {
        buf.append(tagPre);
      }
      buf.append(convertDoubleToString(doubleValue, numberFormat));
      if (html) {
        buf.append(tagPost);
      }
    }
    if (numerator != null && numerator.length() > 0) {
      // A key that starts with a root index is set apart from the number: "1 2√m", not "12√m".
      if (Character.isDigit(numerator.charAt(0))) {
        buf.append(' ');
      }
      buf.append(numerator);
    }
    boolean negative = false;
    // Units with a positive power go in the numerator. A negative power only sets the flag here,
    // and the unit is listed after the '/'. A unit after the key or another unit is set apart by a
    // space ("m s", not "ms"); after a power the space is already written.
    boolean sep = numerator != null && numerator.length() > 0;
    for (final Map.Entry<Unit, Double> e : units.entrySet()) {
      if (e.getValue() >= 0) {
        if (sep) {
          buf.append(' ');
        }
        sep = e.getValue() == 1d;
        if (html) {
          HtmlOutput.unit(buf, e.getKey());
        }
        else {
          buf.append(e.getKey());
        }
        if (e.getValue() != 1d) {
          // Powers go through convertDoubleToString, so 2.0 shows as "↑2" and 1.5 as "↑1.5".
          buf.append("\u2191").append(convertDoubleToString(e.getValue(), null)).append(" ");
        }
      }
      else if (e.getValue() < 0) {
        negative = true;
      }
    }
    // A '/' is written when a unit has a negative power or a denominator text is present. After it
    // the denominator text comes first, then each negative-power unit with its power made
    // positive, so s at -2 gives "s↑2".
    if (negative || denominator != null && !"".equals(denominator)) {
      buf.append("/");
      if (denominator != null) {
        buf.append(denominator);
      }
      sep = denominator != null && denominator.length() > 0;
      for (final Map.Entry<Unit, Double> e : units.entrySet()) {
        if (e.getValue() < 0) {
          if (sep) {
            buf.append(' ');
          }
          // Spacing follows the numerator side: a space goes after a unit at power -1 and none
          // after a power text, which already ends in one.
          sep = e.getValue() == -1d;
          final String exp = convertDoubleToString(-e.getValue());
          if (html) {
            HtmlOutput.unit(buf, e.getKey());
            if (e.getValue() != -1.0) {
              HtmlOutput.exponent(buf, exp);
            }
          }
          else {
            buf.append(e.getKey());
            if (e.getValue() != -1d) {
              buf.append("\u2191").append(exp).append(" ");
            }
          }
        }
      }
    }
    // Trims the trailing spaces left by power texts; an empty result becomes "1".
    final String res = buf.toString().trim();
    if (res.length() == 0) {
      return "1";
    }
    return res;
  }

  /**
   * Returns the index of the first c outside any <...> tag, or -1, skipping each tag it finds to
   * its '>' before searching again. For "<i>m</i>/s" with '/', the slash inside "</i>" is passed
   * over and 8 is returned. In a tag with no closing '>', the c found inside it is returned.
   */
  private int indexOfInHtml(final String string, final char c) {
    int r = 0;
    for (;;) {
      final int i = string.indexOf(c, r);
      if (i == -1) {
        return i;
      }
      final int l = string.indexOf('<', r);
      if (l == -1 || i < l) {
        return i;
      }
      r = string.indexOf('>', l);
      if (r == -1) {
        return i;
      }
    }
  }

  /**
   * Drops a trailing ".0": 3.0 gives "3", 2.5 stays "2.5" and 1.0E10 keeps its exponent text.
   */
  public static String convertDoubleToString(final double value) {
    final String string = value + "";
    if (string.endsWith(".0")) {
      return string.substring(0, string.length() - 2);
    }
    return string;
  }

  /**
   * Only a literal ".0" ending is cut, so a format with another decimal separator keeps its
   * ending.
   */
  public static String convertDoubleToString(final double value, final NumberFormat numberFormat) {
    final String string = numberFormat != null ? numberFormat.format(value) : value + "";
    if (string.endsWith(".0")) {
      return string.substring(0, string.length() - 2);
    }
    return string;
  }

  /**
   * Searches forward from startOpen for the first ')' met at depth zero, or returns -1. Starting
   * on the '(' itself would count it, so startOpen goes just past it. A backslash skips the next
   * char, and text between double quotes is ignored. For "(a(b)c)" from 1, the inner pair raises
   * and lowers the depth and 6 is returned.
   */
  public static int findClosingBrace(final int startOpen, final String string) {
    final char[] toCharArray = string.toCharArray();
    int braceCount = 0;
    boolean quot = false;
    for (int i = startOpen; i < toCharArray.length; i++) {
      if (toCharArray[i] == '\\') { // escaped char
        i++;
      }
      else if (toCharArray[i] == '"') {
        quot = !quot;
      }
      else if (!quot) {
        if (toCharArray[i] == ')') {
          if (braceCount == 0) {
            return i;
          }
          braceCount--;
        }
        else if (toCharArray[i] == '(') {
          braceCount++;
        }
      }
    }
    return -1;
  }

  /**
   * Searches forward from startOpen and returns the first '(' met while the count is zero. Each
   * ')' lowers the count and each other '(' raises it: in "a)(b(" from 0, the ')' makes -1, the
   * '(' at 2 brings it back to 0, and 4 is returned. Escapes and quotes are handled as in
   * findClosingBrace.
   */
  public static int findOpeningBrace(final int startOpen, final String string) {
    final char[] toCharArray = string.toCharArray();
    int braceCount = 0;
    boolean quot = false;
    for (int i = startOpen; i < toCharArray.length; i++) {
      if (toCharArray[i] == '\\') { // escaped char
        i++;
      }
      else if (toCharArray[i] == '"') {
        quot = !quot;
      }
      else if (!quot) {
        if (toCharArray[i] == '(') {
          if (braceCount == 0) {
            return i;
          }
          braceCount++;
        }
        else if (toCharArray[i] == ')') {
          braceCount--;
        }
      }
    }
    return -1;
  }

  /**
   * Searches backward from startOpen and returns the first ')' met at count zero; '(' raises the
   * count and any other ')' lowers it. A char right after a backslash is skipped. For "x)(y" from
   * 3, the '(' makes 1, the ')' brings it back to 0, and -1 is returned.
   */
  public static int findLastClosingBrace(final int startOpen, final String string) {
    final char[] toCharArray = string.toCharArray();
    int braceCount = 0;
    boolean quot = false;
    for (int i = startOpen; i >= 0; i--) {
      if (i > 0 && toCharArray[i - 1] == '\\') {
        // escaped char
      }
      else if (toCharArray[i] == '"') {
        quot = !quot;
      }
      else if (!quot) {
        if (toCharArray[i] == ')') {
          if (braceCount == 0) {
            return i;
          }
          braceCount--;
        }
        else if (toCharArray[i] == '(') {
          braceCount++;
        }
      }
    }
    return -1;
  }

  /**
   * Searches backward from just before startOpen and returns the highest index outside double
   * quotes where tag starts, or -1; a char after a backslash is skipped. Only the start of a match
   * is checked, so the match may run past startOpen.
   */
  public static int findLast(final int startOpen, final String string, final String tag) {
    final char[] toCharArray = string.toCharArray();
    boolean quot = false;
    for (int i = startOpen - 1; i >= 0; i--) {
      if (i > 0 && toCharArray[i - 1] == '\\') {
        // escaped char
      }
      else if (toCharArray[i] == '"') {
        quot = !quot;
      }
      else if (!quot) {
        if (string.startsWith(tag, i)) {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * Searches backward from startOpen for the '(' that opens the group holding it: ')' raises the
   * count and '(' lowers it until a '(' is met at zero. For "(a(b)c" from 5, the pair "(b)"
   * cancels out and 0 is returned.
   */
  public static int findLastOpeningBrace(final int startOpen, final String string) {
    final char[] toCharArray = string.toCharArray();
    int braceCount = 0;
    boolean quot = false;
    for (int i = startOpen; i >= 0; i--) {
      if (i > 0 && toCharArray[i - 1] == '\\') {
        // escaped char
      }
      else if (toCharArray[i] == '"') {
        quot = !quot;
      }
      else if (!quot) {
        if (toCharArray[i] == '(') {
          if (braceCount == 0) {
            return i;
          }
          braceCount--;
        }
        else if (toCharArray[i] == ')') {
          braceCount++;
        }
      }
    }
    return -1;
  }

  /**
   * Checks whether the text starts with a unit key and then with a constant key, longest key
   * first. Returns {power, rest}, where power keeps its marker, as in "^2", or is null, and rest
   * is the text after it. Returns null when neither matches. parseValue uses it only to accept a
   * magnitude prefix and read that prefix's power.
   */
  private static String[] parseUnitOrConstant(final String string) {
    for (int i = Unit.MAX_KEY_LEN; i > 0; i--) {
      if (string.length() >= i) {
        final String key = string.substring(0, i);
        final Unit u = Unit.getUnitMap().get(key);
        if (u != null) {
          final Pattern pattern = Pattern.compile("^" + u.getKey() + "([\\^\u2191][-+]?\\d+(\\.\\d+)?)?(.*)");
          final Matcher matcher = pattern.matcher(string);
          if (matcher.find()) {
            final String power = matcher.group(1);
            final String rest = matcher.group(3);
            return new String[] { power, rest };
          }
        }
      }
    }
    for (int i = Constants.MAX_KEY_LEN; i > 0; i--) {
      if (string.length() >= i) {
        final String key = string.substring(0, i);
        final Constants.Entry e = Constants.getConstantMap().get(key);
        if (e != null) {
          // For constants the root sign is also accepted as a marker, so parseValue can tell a
          // root power from an ordinary one.
          final Pattern pattern = Pattern.compile("^" + key + "([\\^\u2191" + RADIC + "][-+]?\\d+(\\.\\d+)?)?(.*)");
          final Matcher matcher = pattern.matcher(string);
          if (matcher.find()) {
            final String power = matcher.group(1);
            final String rest = matcher.group(3);
            return new String[] { power, rest };
          }
        }
      }
    }
    return null;
  }

  public static Value parse(final String string) throws NumberFormatException {
    return parse(ReferenceResolver.DEFAULT_REFERENCE_RESOLVER, string);
  }

  /**
   * Parses and evaluates a formula. A result that still holds unresolved variables is not a
   * Constant and raises NumberFormatException naming them.
   */
  public static Value parse(final ReferenceResolver resolver, final String string) throws NumberFormatException {
    final Expression expression = Expression.parseExpression(resolver, string).evaluate(resolver);
    if (expression instanceof Constant) {
      return ((Constant) expression).getValue();
    }
    else {
      throw new NumberFormatException("Could not resolve variables " + expression.getVariables());
    }
  }

  /**
   * Holds a parsed value plus the text that could not be read; rest is null when all the input was
   * consumed.
   */
  public static class ParsedValue {

    final Value value;
    final String rest;

    public ParsedValue(final Value value, final String rest) {
      this.value = value;
      this.rest = rest;
    }

    public String getRest() {
      return rest;
    }

    public Value getValue() {
      return value;
    }
  }

  /**
   * Equal unit maps compare by total. If the maps differ and both are non-empty, it throws. When
   * one side has no units, both are compared through doubleValue(true), with the factors of their
   * SiObjects divided out. With a NaN total neither test holds and 1 is returned.
   */
  @Override
  public int compareTo(final Value o) {
    if (this.units != o.units && !this.units.equals(o.units)) {
      if (!this.units.isEmpty() && !o.units.isEmpty()) {
        throw new IllegalArgumentException("Values with different units can not be compared");
      }
      final double thisDouble = this.doubleValue(true);
      final double thatDouble = o.doubleValue(true);
      if (thisDouble == thatDouble) {
        return 0;
      }
      return thisDouble < thatDouble ? -1 : 1;
    }
    final double thisDouble = this.doubleValue();
    final double thatDouble = o.doubleValue();
    if (thisDouble == thatDouble) {
      return 0;
    }
    return thisDouble < thatDouble ? -1 : 1;
  }

  /**
   * Adds toAdd's powers times expo into resultSet and drops a unit once it reaches zero, so {m:1}
   * plus {m:-1} at expo 1 leaves the map empty.
   */
  private static void addSet(final Map<Unit, Double> resultSet, final Map<Unit, Double> toAdd, final double expo) {
    for (final Map.Entry<Unit, Double> entry : toAdd.entrySet()) {
      Double e = resultSet.get(entry.getKey());
      if (e == null) {
        e = 0d;
      }
      e = e + entry.getValue() * expo;
      if (e == 0d) {
        resultSet.remove(entry.getKey());
      }
      else {
        resultSet.put(entry.getKey(), e);
      }
    }
  }

  /**
   * The SiObjects and then the units that none of them covers, in the order the key writes them.
   * A magnitude is read back with the power of the unit or constant written right after it on its
   * side of the '/', so it stays only right before a part of its own power that is not written as
   * a root, and that part is taken even when it is an uncovered unit. Any other magnitude is left
   * out, and its factor goes into the number.
   */
  private Map<SiObject, Double> getKeyParts() {
    // Units explained by a listed constant (its units times its power), or listed directly as
    // units, count as covered.
    final Map<Unit, Double> covered = new EnumMap<>(Unit.class);
    final List<Map.Entry<SiObject, Double>> all = new ArrayList<>(getSiObjects().entrySet());
    for (final Map.Entry<SiObject, Double> e : all) {
      if (e.getKey() instanceof Constants.Entry) {
        addSet(covered, ((Constants.Entry) e.getKey()).getValue().units, e.getValue());
      }
      else if (e.getKey() instanceof Unit) {
        covered.put((Unit) e.getKey(), e.getValue());
      }
    }
    // Units that nothing covers are appended after the SiObjects.
    for (final Map.Entry<Unit, Double> e : units.entrySet()) {
      if (!covered.containsKey(e.getKey())) {
        all.add(new AbstractMap.SimpleEntry<>(e.getKey(), e.getValue()));
      }
    }
    final Map<SiObject, Double> parts = new LinkedHashMap<>();
    // Holds the previous entry on each side of the '/', keyed by the sign of its power.
    final Map<Boolean, Map.Entry<SiObject, Double>> last = new HashMap<>();
    for (final Map.Entry<SiObject, Double> e : all) {
      final Map.Entry<SiObject, Double> pred = last.put(e.getValue() > 0, e);
      // A power whose reciprocal is a whole number of at least 2, within 1e-6, is a root: 0.5
      // gives 2 and 1/3 gives about 3.
      final double r = 1 / e.getValue();
      final boolean root = Math.abs(r) >= 2 && Math.abs(r - Math.rint(r)) <= 0.000001;
      // A magnitude at power 2 followed by m at power 2 is kept, and both are written. Had m been
      // at 0.5, which is a root, the magnitude would be dropped.
      final boolean follows = pred != null && pred.getKey() instanceof Magnitude && !(e.getKey() instanceof Magnitude) && pred.getValue().equals(e.getValue()) && !root;
      if (follows) {
        parts.put(pred.getKey(), pred.getValue());
      }
      // Apart from a magnitude's follower, only non-magnitude entries found in the SiObject map
      // are kept, so an uncovered unit on its own is left for getKey to add.
      if (follows || !(e.getKey() instanceof Magnitude) && getSiObjects().containsKey(e.getKey())) {
        parts.put(e.getKey(), e.getValue());
      }
    }
    return parts;
  }

  /**
   * Rebuilds a value from the key parts alone. Magnitudes add exponents, constants multiply in
   * their number and units, and units add their power. A result equal to ONE is returned as the
   * shared ONE instance.
   */
  public Value getKeyValue() {
    double v = 1d;
    double ex10 = 0d;
    double ex2 = 0d;
    final EnumMap<Unit, Double> siunits = new EnumMap<>(Unit.class);
    // A magnitude of exponent 3 at power 1 followed by m at power 1 gives 1 × 10^3 with m. A
    // constant at power -1 divides the number by its own value and subtracts its units and
    // exponents.
    for (final Map.Entry<SiObject, Double> entry : getKeyParts().entrySet()) {
      final Double expo = entry.getValue();
      if (entry.getKey() instanceof Magnitude) {
        final Magnitude m = (Magnitude) entry.getKey();
        if (m.getBase() == 10) {
          ex10 += m.getExponent() * expo;
        }
        else {
          ex2 += m.getExponent() * expo;
        }
      }
      else if (entry.getKey() instanceof Constants.Entry) {
        final Constants.Entry ce = (Constants.Entry) entry.getKey();
        final Value constantValue = ce.getValue();
        if (expo == 1d) {
          v *= constantValue.getValue();
        }
        else if (expo == -1d) {
          v /= constantValue.getValue();
        }
        else {
          v *= Math.pow(constantValue.getValue(), expo);
        }
        addSet(siunits, constantValue.units, expo);
        ex10 += constantValue.exponentToBase10 * expo;
        ex2 += constantValue.exponentToBase2 * expo;
      }
      else if (entry.getKey() instanceof Unit) {
        final Unit u = (Unit) entry.getKey();
        Double e = siunits.get(u);
        if (e == null) {
          e = 0d;
        }
        e += expo;
        siunits.put(u, e);
      }
    }
    final Value nv = new Value(v, ex10, ex2);
    // The key value carries this value's complete SiObject map, not just the key parts.
    nv.addSiObjects(siObjects);
    nv.units.putAll(siunits);
    // equals ignores SiObjects, so any key value with total 1 and no units is replaced by the
    // shared ONE, which mul and div then skip by identity.
    if (nv.equals(Value.ONE)) {
      return Value.ONE;
    }
    return nv;
  }

  /**
   * Builds "numerator/denominator" from the key parts, plus any units that the key value does not
   * cover. A power that is the reciprocal of a whole number is written as a root: 0.5 gives "2√m"
   * and 1/3 gives "3√m". A part after a unit or constant on its side is set apart by a space,
   * so "m g" does not read back as "mg"; a magnitude stays joined to the part after it.
   */
  @Override
  public String getKey() {
    final StringBuilder left = new StringBuilder();
    final StringBuilder right = new StringBuilder();
    boolean leftSep = false;
    boolean rightSep = false;
    final Value keyValue = getKeyValue();
    {
      final Map<SiObject, Double> map = getKeyParts();
      // Units left after the key value's units are taken out are added at the end, so units {m:1,
      // s:-1} with key parts {m:1} still write "m/s".
      final Map<Unit, Double> u = new EnumMap<>(units);
      for (final Map.Entry<Unit, Double> s : keyValue.units.entrySet()) {
        u.remove(s.getKey());
      }
      map.putAll(u);
      for (final Map.Entry<SiObject, Double> s : map.entrySet()) {
        // A magnitude takes the power of the part after it, so it is written without its own.
        final double rv = s.getKey() instanceof Magnitude ? Math.signum(s.getValue()) : s.getValue();
        if (rv > 0) {
          if (leftSep) {
            left.append(' ');
          }
          leftSep = !(s.getKey() instanceof Magnitude);
          if (rv != 1) {
            final double r = 1 / rv;
            final double rint = Math.rint(r);
            // Root form needs a power of 0.5 or less with a whole reciprocal: 0.25 writes "4√"
            // before the key, while 2 writes "↑2" after it.
            if (rv <= 0.5 && Math.abs(r - rint) <= 0.000001) {
              left.append(Value.convertDoubleToString(rint));
              left.append(RADIC);
              left.append(s.getKey().getKey());
            }
            else {
              left.append(s.getKey().getKey());
              left.append("\u2191");
              left.append(Value.convertDoubleToString(s.getValue()));
            }
          }
          else {
            left.append(s.getKey().getKey());
          }
        }
        else if (rv < 0) {
          if (rightSep) {
            right.append(' ');
          }
          rightSep = !(s.getKey() instanceof Magnitude);
          if (rv != -1.0) {
            // On this side r is made positive: -0.5 gives 2 and the root form, while -2 gives 0.5,
            // which is not whole, so "↑2" is written. rv is negative here, so the rv <= 0.5 test
            // holds for every power.
            final double r = -1 / rv;
            final double rint = Math.rint(r);
            if (rv <= 0.5 && Math.abs(r - rint) <= 0.000001) {
              right.append(Value.convertDoubleToString(rint));
              right.append(RADIC);
              right.append(s.getKey().getKey());
            }
            else {
              right.append(s.getKey().getKey());
              right.append("\u2191");
              right.append(Value.convertDoubleToString(-rv));
            }
          }
          else {
            right.append(s.getKey().getKey());
          }
        }
      }
    }
    if (right.length() == 0) {
      return left.toString();
    }
    return left.toString() + "/" + right.toString();
  }

  /**
   * HTML form of the key parts. It is empty when there are none.
   */
  public String getKeyHtml() {
    // Writes the same parts as getKey through HtmlOutput, with no separators and without the
    // uncovered units that getKey adds. A part at power exactly -1 is appended as its plain key,
    // while one at 1 goes through HtmlOutput.siobject.
    final StringBuilder left = new StringBuilder();
    final StringBuilder right = new StringBuilder();
    for (final Map.Entry<SiObject, Double> s : getKeyParts().entrySet()) {
      final double rv = s.getKey() instanceof Magnitude ? Math.signum(s.getValue()) : s.getValue();
      final SiObject skey = s.getKey();
      final String key = skey.getKey();
      if (rv > 0) {
        final double r = 1 / rv;
        final double rint = Math.rint(r);
        if (rv <= 0.5 && Math.abs(r - rint) <= 0.000001) {
          HtmlOutput.radic(left, convertDoubleToString(rint), key);
        }
        else {
          if (rv != 1) {
            HtmlOutput.pow(left, key, convertDoubleToString(rv));
          }
          else {
            HtmlOutput.siobject(left, skey);
          }
        }
      }
      else if (rv < 0) {
        final double r = 1 / -rv;
        final double rint = Math.rint(r);
        // A power of -0.5 or nearer to zero with a whole reciprocal gives a root, -1/3 giving 3;
        // other negative powers are written with their positive value.
        if (rv >= -0.5 && Math.abs(r - rint) <= 0.000001) {
          HtmlOutput.radic(right, convertDoubleToString(rint), key);
        }
        else {
          if (rv != -1) {
            HtmlOutput.pow(right, key, convertDoubleToString(-rv));
          }
          else {
            right.append(key);
          }
        }
      }
    }
    if (right.length() == 0) {
      return left.length() == 0 ? "" : left.toString();
    }
    return left.toString() + "/" + right.toString();
  }

  /**
   * Percent at power pe moves 2·pe into the decimal exponent and drops the unit, so 5 with Percent
   * at power 1 becomes 5 at 10^-2, which is 0.05. The result starts with no SiObjects.
   */
  public Value resolvePercentOrPromille() {
    final Double pe = units.get(Unit.Percent);
    if (pe == null) {
      return this;
    }
    final Value r = new Value(getValue(), exponentToBase10 - pe * 2, exponentToBase2, units);
    r.units.remove(Unit.Percent);
    return r;
  }

  public boolean isNeutral() {
    return this == NEUTRAL;
  }

  /**
   * Checks the scales in this order and converts the first one found; a Kelvin value, or one with
   * no temperature unit, returns this value. Each conversion also returns this value when the
   * unit's power is not exactly 1.
   */
  public Value toKelvin() {
    if (units.containsKey(Unit.Celsius)) {
      return celsiusToKelvin();
    }
    if (units.containsKey(Unit.Kelvin)) {
      return this;
    }
    if (units.containsKey(Unit.Fahrenheit)) {
      return farenheitToKelvin();
    }
    if (units.containsKey(Unit.Rankine)) {
      return rankineToKelvin();
    }
    if (units.containsKey(Unit.Réaumur)) {
      return réaumurToKelvin();
    }
    if (units.containsKey(Unit.Rømer)) {
      return rømerToKelvin();
    }
    if (units.containsKey(Unit.Delisle)) {
      return delisleToKelvin();
    }
    return this;
  }

  /**
   * Converts a Kelvin value to the given scale. A unit outside these scales gives null, and a
   * value without Kelvin at power 1 comes back unchanged.
   */
  public Value toTemperature(final Unit unit) {
    switch (unit) {
      case Celsius:
        return kelvinToCelsius();
      case Delisle:
        return kelvinToDelisle();
      case Fahrenheit:
        return kelvinToFarenheit();
      case Kelvin:
        return this;
      case Rankine:
        return kelvinToRankine();
      case Rømer:
        return kelvinToRømer();
      case Réaumur:
        return kelvinToRéaumur();
      default:
        return null;
    }
  }

  /**
   * Replaces any earlier power of that SiObject instead of adding to it.
   */
  public final void addSiObject(final SiObject siObject, final double exponent) {
    getSiObjects().put(siObject, exponent);
  }

  /**
   * Leaves that SiObject as the only one; parseValue uses this to label a value before multiplying
   * it in.
   */
  public void setSiObject(final SiObject siObject, final double expo) {
    getSiObjects().clear();
    getSiObjects().put(siObject, expo);
  }

  /**
   * When the map field is null it is recreated and, if orgString is set, refilled by parsing it;
   * orgString is cleared after the parse, so it is read once.
   */
  public Map<SiObject, Double> getSiObjects() {
    if (siObjects == null) {
      siObjects = new LinkedHashMap<>();
      if (orgString != null) {
        final Value v = parse(orgString);
        orgString = null;
        setSiObjects(v.getSiObjects());
      }
    }
    return siObjects;
  }

  /**
   * Clears before merging, so passing this value's own map would empty it before it is read.
   */
  public void setSiObjects(final Map<SiObject, Double> siObjects) {
    getSiObjects().clear();
    addSiObjects(siObjects);
  }

  /**
   * Merges one power into the map and removes the key when the sum is exactly zero, so a constant
   * at 1 plus the same constant at -1 disappears.
   */
  private void addSiObject(final SiObject key, final Map.Entry<SiObject, Double> entry) {
    Double d = getSiObjects().get(key);
    if (d != null) {
      d = d + entry.getValue();
    }
    else {
      d = entry.getValue();
    }
    if (d != 0) {
      getSiObjects().put(key, d);
    }
    else {
      getSiObjects().remove(key);
    }
  }

  private void addSiObjects(final Map<SiObject, Double> siObjects) {
    for (final Map.Entry<SiObject, Double> entry : siObjects.entrySet()) {
      SiObject key = entry.getKey();
      addSiObject(key, entry);
    }
  }

  /**
   * Merges SiObjects into a product while accounting for units. A constant brings its units, and a
   * unit brings itself at power 1. It is taken only when each of those units is still in
   * toConsume, at least at the unit's power when the scaled power is positive and at most at it
   * when negative. Taking it subtracts the scaled powers from toConsume. A SiObject that cannot be
   * taken is skipped entirely; magnitudes bring no units and are merged directly.
   */
  private void addSiObjects(final Map<SiObject, Double> toConsume, final Map<SiObject, Double> siObjects) {
    for (final Map.Entry<SiObject, Double> entry : siObjects.entrySet()) {
      final Double expo = entry.getValue();
      final SiObject key = entry.getKey();
      Map<Unit, Double> cvu = null;
      if (key instanceof Constants.Entry) {
        final Constants.Entry c = (Constants.Entry) key;
        final Value cv = c.getValue();
        cvu = cv.getUnits();
      }
      else if (key instanceof Unit) {
        cvu = new EnumMap<>(Unit.class);
        cvu.put((Unit) key, 1d);
      }
      if (cvu != null) {
        boolean canConsume = true;
        for (final Map.Entry<Unit, Double> e : cvu.entrySet()) {
          final Double exp = toConsume.get(e.getKey());
          if (exp == null ||
              (e.getValue() * expo > 0 && exp < e.getValue()) ||
              (e.getValue() * expo < 0 && exp > e.getValue())) {
            canConsume = false;
            break;
          }
        }
        if (!canConsume) {
          continue;
        }
        for (final Iterator<Map.Entry<Unit, Double>> iterator = cvu.entrySet().iterator(); iterator.hasNext();) {
          final Map.Entry<Unit, Double> e = iterator.next();
          final Double exp = toConsume.get(e.getKey()) - e.getValue() * expo;
          if (exp.doubleValue() == 0.0) {
            toConsume.remove(e.getKey());
          }
          else {
            toConsume.put(e.getKey(), exp);
          }
        }
      }
      Double d = getSiObjects().get(key);
      if (d != null) {
        d = d + entry.getValue();
      }
      else {
        d = entry.getValue();
      }
      // The merged power is kept only if it is non-zero and the key is not itself a unit in this
      // value's units map; otherwise the key is removed.
      if (d != 0.0 && !units.containsKey(key)) {
        getSiObjects().put(key, d);
      }
      else {
        getSiObjects().remove(key);
      }
    }
  }

  /**
   * Merges only entries of the given type; the product constructor uses it to keep only
   * magnitudes.
   */
  private void addSiObjects(final Map<SiObject, Double> siObjects, final Class<? extends SiObject> type) {
    for (final Map.Entry<SiObject, Double> entry : siObjects.entrySet()) {
      final SiObject key = entry.getKey();
      if (!type.isInstance(key)) {
        continue;
      }
      addSiObject(key, entry);
    }
  }

  /**
   * Reads text from left to right in passes: a number, common constants, a whole-string unit, a
   * magnitude prefix, all constants and user constants, then a unit with its power, multiplying
   * each into cur. It returns as soon as the text is used up, or, with the unread rest, when a
   * full pass reads nothing. The trimmed input must not be empty, since charAt(0) is read first.
   */
  public static ParsedValue parseValue(final String p) {
    String string = p.trim();
    String input = string;
    // Starting from NEUTRAL makes the first multiplication return its other operand unchanged.
    Value cur = Value.NEUTRAL;
    // A lone "-" ends the loop and gives MINUS_ONE; a lone "+" returns what has been read so far.
    while (!"-".equals(string)) {
      if ("+".equals(string)) {
        return new ParsedValue(cur, null);
      }
      if (string.charAt(0) == '+') {
        string = string.substring(1).trim();
      }
      Matcher matcher;
      {
        // For "2.5 m" the number becomes cur and " m" is trimmed to "m". The numbers 1, -1 and 0
        // map to the shared instances, so mul can skip a leading 1 by identity.
        matcher = NUMBER_PATTERN.matcher(string);
        if (matcher.find()) {
          String number = matcher.group(1);
          String rest = matcher.group(3);
          final double base = Double.parseDouble(number);

          if (base == 1d) {
            cur = ONE;
          }
          else if (base == -1d) {
            cur = MINUS_ONE;
          }
          else if (base == 0d) {
            cur = ZERO;
          }
          else {
            cur = new Value(base);
          }
          string = rest.trim();
          if (string.length() == 0) {
            return new ParsedValue(cur, null);
          }
        }
      }
      {
        final Map<String, Constants.Entry> commonConstantMap = Constants.getCommonConstantMap();
        final AtomicReference<String> stringRef = new AtomicReference<>(string);
        final AtomicReference<Value> curRef = new AtomicReference<>(cur);
        ParsedValue parseValue = parseConstants(curRef, stringRef, commonConstantMap, Constants.COMMON_MAX_KEY_LEN);
        if (parseValue != null) {
          return parseValue;
        }
        cur = curRef.get();
        string = stringRef.get();
      }

      // When the whole remaining text is a unit key, it is multiplied in and parsing ends.
      final Unit u = Unit.getUnitMap().get(string);
      if (u != null) {
        final Value unitValue = new Value(1d, null, u, 1d);
        return new ParsedValue(cur.mul(unitValue), null);
      }

      final Map<String, Magnitude> magnitudeMap = Magnitude.getMagnitudeMap();
      // Tries the longest magnitude key first. A prefix is taken only when text remains after it
      // and parseUnitOrConstant reads a unit or constant there, so a bare unit key that starts
      // like a prefix is not split.
      for (int i = Math.min(Magnitude.MAX_KEY_LEN, string.length()); i > 0; i--) {
        final String key = string.substring(0, i);
        final Magnitude m = magnitudeMap.get(key);
        if (m != null && string.startsWith(m.getKey()) && !m.getKey().equals(string)) {
          final String[] pu = parseUnitOrConstant(string.substring(m.getKey().length()));
          if (pu != null) {
            // The prefix takes the power of what follows, as in SI: "km^2" is 10^6 m^2.
            final double expo = pu[0] != null && pu[0].length() > 1 && pu[0].charAt(0) != RADIC ? Double.parseDouble(pu[0].substring(1)) : 1d;
            // pow may pick another magnitude as the label for the scaled exponent, and setSiObject
            // puts this prefix back at the power of what follows.
            final Value prefix = new Value(1d, m, null).pow(expo);
            prefix.setSiObject(m, expo);
            cur = cur.mul(prefix);
            // Only the prefix is cut; the unit or constant after it is read later in this pass.
            // Setting i to 0 ends the search after one prefix.
            string = string.substring(m.getKey().length()).trim();
            i = 0;
            if (string.length() == 0) {
              return new ParsedValue(cur, null);
            }
          }
        }
      }
      {
        final Map<String, Constants.Entry> constantMap = Constants.getConstantMap();
        final AtomicReference<String> stringRef = new AtomicReference<>(string);
        final AtomicReference<Value> curRef = new AtomicReference<>(cur);
        ParsedValue parseValue = parseConstants(curRef, stringRef, constantMap, Constants.MAX_KEY_LEN);
        if (parseValue != null) {
          return parseValue;
        }
        // User constants run after the built-in ones, on the text and cur those left behind.
        parseValue = parseConstants(curRef, stringRef, Constants.getUserConstantMap(), Constants.USER_MAX_KEY_LEN);
        if (parseValue != null) {
          return parseValue;
        }
        cur = curRef.get();
        string = stringRef.get();
      }

      // Reads one unit per pass, with an optional '^' or '↑' power and labelled as its own
      // SiObject. Setting i to 0 ends this loop and the outer while reads the rest, so "m^2 s^-1"
      // takes m at 2 now and s at -1 on the next pass.
      loop:
      for (int i = Math.min(Unit.MAX_KEY_LEN, string.length()); i > 0; i--) {
        final String key = string.substring(0, i);
        final Unit u1 = Unit.getUnitMap().get(key);
        if (u1 != null) {
          final Pattern pattern = Pattern.compile("^" + u1.getKey() + "([\\^\u2191]([-+]?\\d+(\\.\\d+)?))?(.*)");
          final Matcher matcher1 = pattern.matcher(string);
          if (matcher1.find()) {
            final String power = matcher1.group(2);
            final String rest = matcher1.group(4);
            double unitExpo = 1d;
            if (power != null) {
              unitExpo = Double.parseDouble(power);
            }
            final Value unitValue = new Value(1d, null, u1, unitExpo);
            unitValue.setSiObject(u1, unitExpo);
            cur = cur.mul(unitValue);
            if (rest == null || (string = rest.trim()).length() == 0) {
              return new ParsedValue(cur, null);
            }
            i = 0;
            continue loop;
          }
        }
      }
      // A reference check: if string is still the object saved at the start of the pass, nothing
      // was read, and the rest is returned with what was parsed.
      if (input == string) {
        return new ParsedValue(cur, string);
      }
      else {
        input = string;
      }
    }
    return new ParsedValue(MINUS_ONE, null);
  }

  /**
   * Reads constants from the map at the start of the text, longest key first and each with an
   * optional power, multiplying each into cur and starting again from the longest key on the rest.
   * Returns a ParsedValue when the text is used up, otherwise null; the references then hold the
   * new cur and the remaining text for the caller.
   */
  private static ParsedValue parseConstants(final AtomicReference<Value> cur, final AtomicReference<String> stringRef,
      final Map<String, Constants.Entry> constantMap, final int maxLen) {
    String string = stringRef.get();
    loop0:
    for (int i = Math.min(maxLen, string.length()); i > 0; i--) {
      final String key = string.substring(0, i);
      final Constants.Entry e = constantMap.get(key);
      if (e != null) {
        final Pattern pattern = Pattern.compile("^" + key + "([\\^\u2191]([-+]?\\d+(\\.\\d+)?))?(.*)");
        final Matcher matcher = pattern.matcher(string);
        if (matcher.find()) {
          final String power = matcher.group(2);
          final String rest = matcher.group(4);
          double unitExpo = 1d;
          // The entry's value is copied, raised to the power if one is written, and labelled with
          // the entry itself so that the key lists the constant.
          Value constantValue = new Value(e.getValue());
          if (power != null) {
            unitExpo = Double.parseDouble(power);
            constantValue = new Value(e.getValue().pow(unitExpo));
          }
          constantValue.setSiObject(e, unitExpo);
          cur.set(cur.get().mul(constantValue));
          if (rest == null || (string = rest.trim()).length() == 0) {
            return new ParsedValue(cur.get(), null);
          }
          stringRef.set(string);
          // One more than the longest key of this map, since continue runs i-- first.
          i = Math.min(maxLen, string.length()) + 1;
          continue loop0;
        }
      }
    }
    return null;
  }

  /**
   * Narrowing follows Java's casts from double: the total is truncated toward zero, NaN becomes 0,
   * and totals out of range clamp to the type's limits.
   */
  @Override
  public int intValue() {
    return (int) doubleValue();
  }

  @Override
  public long longValue() {
    return (long) doubleValue();
  }

  @Override
  public float floatValue() {
    return (float) doubleValue();
  }

  @Override
  public double doubleValue() {
    return getValue() * Math.pow(10d, exponentToBase10) * Math.pow(2d, exponentToBase2);
  }

  /**
   * With basedOnSiObjects set, the factors that the key accounts for are removed, so a total of
   * 5000 labelled with a magnitude of exponent 3 at power 1 gives 5.
   */
  public double doubleValue(final boolean basedOnSiObjects) {
    double d = doubleValue();
    if (!basedOnSiObjects) {
      return d;
    }
    // Divides out each SiObject's value raised to its exponent. A magnitude's power goes into its
    // exponent, so centi cubed divides by 10^-6 exactly as doubleValue() multiplied.
    for (final Map.Entry<SiObject, Double> entry : siObjects.entrySet()) {
      final SiObject key = entry.getKey();
      d /= key instanceof Magnitude ? Math.pow(((Magnitude) key).getBase(), ((Magnitude) key).getExponent() * entry.getValue()) : Math.pow(key.doubleValue(), entry.getValue());
    }
    return d;
  }

  /**
   * Two values are equal when their unit maps and totals match, while mantissa, exponents and
   * SiObjects may differ, so 1000 equals 1 at 10^3. Totals are compared with ==, so 0.0 equals
   * -0.0 and NaN equals nothing.
   */
  @Override
  public boolean equals(final Object obj) {
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final Value other = (Value) obj;
    if ((this.units != other.units) && (this.units == null || !this.units.equals(other.units))) {
      return false;
    }
    return doubleValue() == other.doubleValue();
  }

  @Override
  public int hashCode() {
    int hash = 5;
    // Hashes the total that equals compares, so 1000 and 1 with exponentToBase10 = 3 hash alike; + 0d
    // turns -0.0 into 0.0, which equals treats as the same.
    final double d = doubleValue() + 0d;
    hash = 79 * hash + (int) (Double.doubleToLongBits(d) ^ (Double.doubleToLongBits(d) >>> 32));
    hash = 79 * hash + (this.units != null ? this.units.hashCode() : 0);
    return hash;
  }

  /**
   * True when any of the seven scales appears at power exactly 1; add and sub use it to accept
   * mixed scales.
   */
  public boolean isTemperature() {
    return (units.containsKey(Unit.Kelvin) && units.get(Unit.Kelvin) == 1.0) ||
        (units.containsKey(Unit.Celsius) && units.get(Unit.Celsius) == 1.0) ||
        (units.containsKey(Unit.Fahrenheit) && units.get(Unit.Fahrenheit) == 1.0) ||
        (units.containsKey(Unit.Rankine) && units.get(Unit.Rankine) == 1.0) ||
        (units.containsKey(Unit.Rømer) && units.get(Unit.Rømer) == 1.0) ||
        (units.containsKey(Unit.Réaumur) && units.get(Unit.Réaumur) == 1.0) ||
        (units.containsKey(Unit.Delisle) && units.get(Unit.Delisle) == 1.0);
  }

  /**
   * Converts only when the Kelvin power is exactly 1. The result is the total minus 273.15, with
   * no exponents or SiObjects, so 300 K gives 26.85 °C.
   */
  public Value kelvinToCelsius() {
    if (units.containsKey(Unit.Kelvin) && units.get(Unit.Kelvin) == 1.0) {
      final Map<Unit, Double> newUnits = new EnumMap<>(units);
      final Double exponent = newUnits.remove(Unit.Kelvin);
      newUnits.put(Unit.Celsius, exponent);
      return new Value(doubleValue() - 273.15, newUnits);
    }
    return this;
  }

  /**
   * 20 °C becomes 293.15 K.
   */
  public Value celsiusToKelvin() {
    if (units.containsKey(Unit.Celsius) && units.get(Unit.Celsius) == 1.0) {
      final Map<Unit, Double> newUnits = new EnumMap<>(units);
      final Double exponent = newUnits.remove(Unit.Celsius);
      newUnits.put(Unit.Kelvin, exponent);
      return new Value(doubleValue() + 273.15, newUnits);
    }
    return this;
  }

  /**
   * 32 °F gives (32 + 459.67) × 5/9 = 273.15 K.
   */
  public Value farenheitToKelvin() {
    if (units.containsKey(Unit.Fahrenheit) && units.get(Unit.Fahrenheit) == 1.0) {
      final Map<Unit, Double> newUnits = new EnumMap<>(units);
      final Double exponent = newUnits.remove(Unit.Fahrenheit);
      newUnits.put(Unit.Kelvin, exponent);
      return new Value((doubleValue() + 459.67) * 5 / 9.0, newUnits);
    }
    return this;
  }

  /**
   * 273.15 K gives 0 × 1.8 + 32 = 32 °F.
   */
  public Value kelvinToFarenheit() {
    if (units.containsKey(Unit.Kelvin) && units.get(Unit.Kelvin) == 1.0) {
      final Map<Unit, Double> newUnits = new EnumMap<>(units);
      final Double exponent = newUnits.remove(Unit.Kelvin);
      newUnits.put(Unit.Fahrenheit, exponent);
      return new Value((doubleValue() - 273.15) * 1.8 + 32, newUnits);
    }
    return this;
  }

  /**
   * 491.67 Rankine gives 491.67 × 5/9 = 273.15 K.
   */
  public Value rankineToKelvin() {
    if (units.containsKey(Unit.Rankine) && units.get(Unit.Rankine) == 1.0) {
      final Map<Unit, Double> newUnits = new EnumMap<>(units);
      final Double exponent = newUnits.remove(Unit.Rankine);
      newUnits.put(Unit.Kelvin, exponent);
      return new Value(doubleValue() * 5 / 9.0, newUnits);
    }
    return this;
  }

  /**
   * The constructor copies these entries into its own EnumMap, so using a HashMap here does not
   * change the result. 273.15 K gives 273.15 × 1.8 = 491.67 Rankine.
   */
  public Value kelvinToRankine() {
    if (units.containsKey(Unit.Kelvin) && units.get(Unit.Kelvin) == 1.0) {
      final HashMap<Unit, Double> newUnits = new HashMap<>(units);
      final Double exponent = newUnits.remove(Unit.Kelvin);
      newUnits.put(Unit.Rankine, exponent);
      return new Value(doubleValue() * 1.8, newUnits);
    }
    return this;
  }

  /**
   * 80 Réaumur gives 80 × 1.25 + 273.15 = 373.15 K.
   */
  public Value réaumurToKelvin() {
    if (units.containsKey(Unit.Réaumur) && units.get(Unit.Réaumur) == 1.0) {
      final Map<Unit, Double> newUnits = new EnumMap<>(units);
      final Double exponent = newUnits.remove(Unit.Réaumur);
      newUnits.put(Unit.Kelvin, exponent);
      return new Value(doubleValue() * 1.25 + 273.15, newUnits);
    }
    return this;
  }

  /**
   * 373.15 K gives 100 × 0.8 = 80 Réaumur.
   */
  public Value kelvinToRéaumur() {
    if (units.containsKey(Unit.Kelvin) && units.get(Unit.Kelvin) == 1.0) {
      final Map<Unit, Double> newUnits = new EnumMap<>(units);
      final Double exponent = newUnits.remove(Unit.Kelvin);
      newUnits.put(Unit.Réaumur, exponent);
      return new Value((doubleValue() - 273.15) * 0.8, newUnits);
    }
    return this;
  }

  /**
   * 373.15 K gives 100 × 21/40 + 7.5 = 60 Rømer.
   */
  public Value kelvinToRømer() {
    if (units.containsKey(Unit.Kelvin) && units.get(Unit.Kelvin) == 1.0) {
      final Map<Unit, Double> newUnits = new EnumMap<>(units);
      final Double exponent = newUnits.remove(Unit.Kelvin);
      newUnits.put(Unit.Rømer, exponent);
      return new Value((doubleValue() - 273.15) * 21 / 40.0 + 7.5, newUnits);
    }
    return this;
  }

  /**
   * 60 Rømer gives 52.5 × 40/21 + 273.15 = 373.15 K.
   */
  public Value rømerToKelvin() {
    if (units.containsKey(Unit.Rømer) && units.get(Unit.Rømer) == 1.0) {
      final Map<Unit, Double> newUnits = new EnumMap<>(units);
      final Double exponent = newUnits.remove(Unit.Rømer);
      newUnits.put(Unit.Kelvin, exponent);
      return new Value((doubleValue() - 7.5) * 40 / 21.0 + 273.15, newUnits);
    }
    return this;
  }

  /**
   * This scale runs downward: 273.15 K gives (373.15 − 273.15) × 1.5 = 150 Delisle.
   */
  public Value kelvinToDelisle() {
    if (units.containsKey(Unit.Kelvin) && units.get(Unit.Kelvin) == 1.0) {
      final Map<Unit, Double> newUnits = new EnumMap<>(units);
      final Double exponent = newUnits.remove(Unit.Kelvin);
      newUnits.put(Unit.Delisle, exponent);
      return new Value((373.15 - doubleValue()) * 1.5, newUnits);
    }
    return this;
  }

  /**
   * 150 Delisle gives 373.15 − 100 = 273.15 K.
   */
  public Value delisleToKelvin() {
    if (units.containsKey(Unit.Delisle) && units.get(Unit.Delisle) == 1.0) {
      final Map<Unit, Double> newUnits = new EnumMap<>(units);
      final Double exponent = newUnits.remove(Unit.Delisle);
      newUnits.put(Unit.Kelvin, exponent);
      return new Value(373.15 - doubleValue() * 2 / 3.0, newUnits);
    }
    return this;
  }

  /**
   * Tries each non-Kelvin scale in turn and returns the first result that is a new object; a
   * Kelvin value, or one with no scale it can convert, comes back as this.
   */
  public Value convertToKelvin() {
    Value t = celsiusToKelvin();
    if (t != this) {
      return t;
    }
    t = farenheitToKelvin();
    if (t != this) {
      return t;
    }
    t = rankineToKelvin();
    if (t != this) {
      return t;
    }
    t = réaumurToKelvin();
    if (t != this) {
      return t;
    }
    t = rømerToKelvin();
    if (t != this) {
      return t;
    }
    t = delisleToKelvin();
    if (t != this) {
      return t;
    }
    return this;
  }

  /**
   * Prints 3450.03 divided by 1000 as a BigDecimal. new BigDecimal(double) keeps every binary
   * digit of the double, so far more than two decimals are printed. Dividing by 1000 only moves
   * the scale, so divide without a MathContext does not throw.
   */
  public static void main(final String[] args) throws IOException, ClassNotFoundException {

    final BigDecimal x = new BigDecimal(3450.03);
    final BigDecimal y = new BigDecimal(1000);

    final BigDecimal z = x.divide(y);
    
    System.out.println(z);
  }
}
