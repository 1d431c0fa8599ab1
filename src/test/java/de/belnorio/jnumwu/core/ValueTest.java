package de.belnorio.jnumwu.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ValueTest {

	@Test
	void parseComputeAndShow() {
		assertEquals("0.4km/min", Value.parse("24 km/h").toString("km", "min"));
		assertEquals("5m", Value.parse("2 m").add(Value.parse("3 m")).toString());
		assertEquals("2", Value.parse("6 m").div(Value.parse("3 m")).toString());
		assertThrows(IllegalArgumentException.class, () -> Value.parse("2 m").add(Value.parse("3 s")));
		assertEquals("293.15°K", Value.parse("20 °C").toKelvin().toString());
		assertEquals("68°F", Value.parse("293.15 °K").toTemperature(Unit.Fahrenheit).toString());
		assertEquals(0.05, Value.parse("5 %").resolvePercentOrPromille().doubleValue(), 1e-12);
	}
}
