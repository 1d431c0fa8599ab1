/*
 * Checks the core Value type: each test parses text such as "24 km/h" with Value.parse or
 * Value.parseValue, then adds, divides, converts or prints the result and compares it with an
 * expected string or double. The tests share only the constant table read through
 * Constants.getConstantMap and the shared Value.ONE and Value.NEUTRAL values. One test checks that
 * parsing powers leaves those shared values unchanged.
 */
package de.belnorio.jnumwu.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class ValueTest {

	@Test
	void parseComputeAndShow() {
		// 24 km/h is 24000 m per 60 min, which is 400 m/min, so it prints as 0.4 in kilometres per
		// minute.
		assertEquals("0.4km/min", Value.parse("24 km/h").toString("km", "min"));
		assertEquals("5m", Value.parse("2 m").add(Value.parse("3 m")).toString());
		// Metres over metres cancel, so only the bare number 2 is printed.
		assertEquals("2", Value.parse("6 m").div(Value.parse("3 m")).toString());
		assertThrows(IllegalArgumentException.class, () -> Value.parse("2 m").add(Value.parse("3 s")));
		// 20 °C plus 273.15 gives 293.15 °K, and 293.15 K back in Fahrenheit is 20 × 9/5 + 32 =
		// 68.
		assertEquals("293.15°K", Value.parse("20 °C").toKelvin().toString());
		assertEquals("68°F", Value.parse("293.15 °K").toTemperature(Unit.Fahrenheit).toString());
		// 5 % resolves to 5/100 = 0.05.
		assertEquals(0.05, Value.parse("5 %").resolvePercentOrPromille().doubleValue(), 1e-12);
	}

	@Test
	void jouleIsKilogramSquareMetrePerSquareSecond() {
		assertEquals("1kg m^2/s^2", Value.parse("1 J").toString("kg m^2/s^2", null));
		assertEquals("1kg m^2/s^3", Value.parse("1 W").toString("kg m^2/s^3", null));
	}

	@Test
	void temperatureConversionKeepsTheMagnitude() {
		// The kilo prefix scales the temperature before the offset: 1000 °C + 273.15 = 1273.15 K,
		// and 1000 K − 273.15 = 726.85 °C.
		assertEquals(1273.15, Value.parse("1 k°C").toKelvin().doubleValue(), 1e-9);
		assertEquals(726.85, Value.parse("1 k°K").toTemperature(Unit.Celsius).doubleValue(), 1e-9);
	}

	@Test
	void longCommonKeyIsFound() {
		// A null rest means the whole text was consumed as one value; 0.001 × 0.0254 m = 2.54e-5
		// m.
		Value.ParsedValue parsed = Value.parseValue("1 milli-inch");
		assertNull(parsed.getRest());
		assertEquals(2.54e-5, parsed.getValue().doubleValue(), 1e-12);
	}

	@Test
	void hyphenatedKeyIsNotSplitBySubtraction() {
		// 3 × 2.54e-5 = 7.62e-5, so the hyphen inside the key is not read as a minus, while the
		// spaced minus in the next line still subtracts.
		assertEquals(7.62e-5, Value.parse("3 milli-inch").doubleValue(), 1e-12);
		assertEquals("3m", Value.parse("5 m - 2 m").toString());
	}

	@Test
	void prefixTakesThePowerOfItsUnit() {
		// The prefix is raised with its unit: (10^3 m)^2 = 1e6 m^2, and (10^3 m)^-1 = 1e-3.
		assertEquals(1e6, Value.parse("1 km^2").doubleValue(), 1e-6);
		assertEquals("2km^2", Value.parse("2000000 m^2").toString("km^2", null));
		assertEquals(1e-3, Value.parse("1 km^-1").doubleValue(), 1e-12);
	}

	@Test
	void constantRaisedToAPowerShowsItsOwnNumber() {
		// The arrow character marks a power; N stays a label instead of being expanded.
		assertEquals("1N\u21912", Value.parse("1 N^2").toString());
	}

	@Test
	void powerBetweenMinusOneAndZeroKeepsItsUnit() {
		// The printed product is parsed again, so 5 × 2 = 10 must read back with the power 0.5
		// kept.
		assertEquals("10m/s\u21910.5", Value.parse(Value.parse("5 m/s^0.5").mul(Value.parse("2")).toString()).toString());
	}

	@Test
	void neutralMinusValueWithUnitsNegates() {
		assertEquals("-2m", Value.NEUTRAL.sub(Value.parse("2 m")).toString());
	}

	@Test
	void htmlShowsTheNumberInItsOwnKey() {
		// The number and the prefix get separate font tags, and the power goes into sup/small;
		// pow(-1) moves s^0.4 into the denominator.
		assertEquals("<font color=#000044>1</font><font color=#554DD8>k</font>m<sup><small>\u21912</small></sup>", Value.parse("1 km^2").toHTMLString(new StringBuilder()).toString());
		assertEquals("/s<sup><small>\u21910.4</small></sup>", Value.parse("1 s^0.4").pow(-1).getKeyHtml());
	}

	@Test
	void binaryPrefixesAreTwoToTheSixtySeventyAndEighty() {
		assertEquals(Math.pow(2, 60), Value.parse("1 Eibit").doubleValue());
		assertEquals(Math.pow(2, 70), Value.parse("1 Zibit").doubleValue());
		assertEquals(Math.pow(2, 80), Value.parse("1 Yibit").doubleValue());
	}

	@Test
	void longCommonKeyAfterAnotherConstantIsFound() {
		Value.ParsedValue parsed = Value.parseValue("1 lbm milli-inch");
		assertNull(parsed.getRest());
		// The expected value is the product of both factors, so the second key is found after the
		// first.
		assertEquals(453.59237 * 2.54e-5, parsed.getValue().doubleValue(), 1e-12);
	}

	@Test
	void constantAfterAPowerKeepsItsLabel() {
		assertEquals("1J/s\u21912", Value.parse("1 s^-2").mul(Value.parse("1 J")).toString());
		assertEquals("1Pa m\u21912", Value.parse("1 m^2").mul(Value.parse("1 Pa")).toString());
	}

	@Test
	void constantToThePowerOneOrZeroLeavesSharedValuesAlone() {
		// Parsing powers 1 and 0 must not attach SI objects to the shared J constant or to
		// Value.ONE.
		Value.parse("2 J^1");
		assertTrue(Constants.getConstantMap().get("J").getValue().getSiObjects().isEmpty());
		Value.parse("2 J^0");
		assertTrue(Value.ONE.getSiObjects().isEmpty());
	}

	@Test
	void infiniteValuePrints() {
		// 1 m / 0 s yields Infinity, and the timeout makes a print that never finishes fail
		// instead of hanging.
		assertEquals("Infinitym/s", assertTimeoutPreemptively(Duration.ofSeconds(5),
				() -> Value.parse("1 m").div(Value.parse("0 s")).toString((String) null, (String) null)));
	}
}
