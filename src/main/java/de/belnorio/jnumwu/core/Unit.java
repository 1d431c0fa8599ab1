/*
 * Base units and symbols, each with a parse key and a display name. A static block indexes them by
 * key in unitMap and stores the longest key length, which is 3 here.
 */
package de.belnorio.jnumwu.core;

import java.util.TreeMap;

public enum Unit implements SiObject
{
	Meter("m", "Meter"),
	Gram("g", "Gramm"),
	Second("s", "Sekunde"),
	Bit("bit", "Bit"),
	Ampere("A", "Ampere"),
	Mol("mol", "Mol"),
	Calenda("cd", "Calenda"),
	Grad("°", "Grad"),

	Kelvin("°K", "Kelvin"),
	Celsius("°C", "Celsius"),
	Fahrenheit("°F", "Fahrenheit"),
	Rankine("°Ra", "Rankine"),
	Rømer("°Rø", "Rømer"),
	Réaumur("°R", "Réaumur"),
	Delisle("°De", "Delisle"),

	Euro("€", "Euro"),
	Dollar("$", "Dollar"),
	Percent("%", "Percent");

	private static final TreeMap<String, Unit> unitMap = new TreeMap<String, Unit>();

	static int MAX_KEY_LEN;

	/**
	 * Distinct keys such as °R and °Ra get separate map entries.
	 */
	static
	{
		int max = 0;
		for (Unit u : Unit.values())
		{
			max = Math.max(max, u.getKey().length());
			unitMap.put(u.getKey(), u);
		}
		MAX_KEY_LEN = max;
	}

	public static TreeMap<String, Unit> getUnitMap()
	{
		return unitMap;
	}

	private final String parse;
	private final String unit;



	public String getUnit()
	{
		return unit;
	}

	public String getKey()
	{
		return parse;
	}

	Unit(String parse, String unit)
	{
		this.parse = parse;
		this.unit = unit;
	}

	public String toString()
	{
		return parse;
	}

	/**
	 * Returns 1.0 for every unit; toString, like getKey, gives the parse symbol.
	 */
	public double doubleValue()
	{
		return 1.0;
	}
}
