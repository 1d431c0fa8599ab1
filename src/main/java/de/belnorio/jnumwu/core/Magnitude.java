/*
 * Lists decimal and binary prefixes, each with a parse key, a base, an exponent, a description and
 * a normalize flag. doubleValue returns base to the exponent, so Kibi gives 2^10 = 1024 and Milli
 * gives 10^-3 = 0.001. A static block indexes every constant by its key in magnitudeMap and
 * records the longest key length.
 */
package de.belnorio.jnumwu.core;

import java.io.Serializable;
import java.util.TreeMap;

public enum Magnitude implements SiObject, Serializable
{

	/** Kibi */
	Kibi("Ki", 2, 10, "kilo"),
	/** mibi */
	Mibi("Mi", 2, 20, "mega"),
	/** gibi */
	Gibi("Gi", 2, 30, "giga"),
	/** Tibi */
	Tibi("Ti", 2, 40, "tera"),
	/** exbi */
	Exbi("Ei", 2, 60, "exa"),
	/** zebi */
	Zebi("Zi", 2, 70, "zeta"),
	/** yebi */
	Yebi("Yi", 2, 80, "yotta"),

	/** 10^24 */
	Yotta("Y", 10, 24, "Quadrillion"),
	/** 10^21 */
	Zeta("Z", 10, 21, "Trilliarde"),
	/** 10^18 */
	Exa("E", 10, 18, "Trillion"),
	/** 10^15 */
	Peta("P", 10, 15, "Billiarde"),
	/** 10^12 */
	Tera("T", 10, 12, "Billion"),
	/** 10^9 */
	Giga("G", 10, 9, "Milliarde"),
	/** 10^6 */
	Mega("M", 10, 6, "Million"),
	/** 10^3 */
	Kilo("k", 10, 3, "Tausend"),
	/** 10^-24 */
	Yokto("y", 10, -24, "Quadrillionstel"),
	/** 10^-21 */
	Zepto("z", 10, -21, "Trilliardstel"),
	/** 10^-18 */
	Atto("a", 10, -18, "Trillionstel"),
	/** 10^-15 */
	Femto("f", 10, -15, "Billiardstel"),
	/** 10^-12 */
	Piko("p", 10, -12, "Billionstel"),
	/** 10^-9 */
	Nano("n", 10, -9, "Milliardstel"),
	/** 10^-6 */
	Mikro("\u00b5", 10, -6, "Millionstel"),
	/** 10^-3 */
	Milli("m", 10, -3, "Tausendstel"),

	/** 10^2, not used when normalizing */
	Hekto("h", 10, 2, "Hundert", false),
	/** 10^1, not used when normalizing */
	Deka("da", 10, 1, "Zehn", false),

	/** 10^0 */
	One("one", 10, 0, "one"),

	/** 10^-2 */
	Zenti("c", 10, -2, "Hundertstel"),
	/** 10^-1 */
	Dezi("d", 10, -1, "Zehntel");

	private static final long serialVersionUID = -823551616230282466L;

	private static final TreeMap<String, Magnitude> magnitudeMap = new TreeMap<String, Magnitude>();

	/**
	 * Length of the longest key: 3, from one; all other keys have one or two chars.
	 */
	static final int MAX_KEY_LEN;
	/**
	 * Enum constants are created before this block runs, so values() already holds all 28 of them,
	 * and magnitudeMap, declared above, is already non-null. Every key differs, so no constant
	 * overwrites another in the map.
	 */
	static
	{
		int max = 0;
		for (Magnitude m : Magnitude.values())
		{
			max = Math.max(max, m.getKey().length());
			magnitudeMap.put(m.getKey(), m);
		}
		MAX_KEY_LEN = max;
	}

	public static final TreeMap<String, Magnitude> getMagnitudeMap()
	{
		return magnitudeMap;
	}

	private final int base;
	private final int exponent;
	private final String name;
	private final String description;
	private final boolean normalize;

	/**
	 * The four-argument form sets normalize to true; only Hekto and Deka use the five-argument
	 * form with false.
	 */
	Magnitude(String name, int base, int potence, String description)
	{
		this(name, base, potence, description, true);
	}

	Magnitude(String name, int base, int potence, String description, boolean normalize)
	{
		this.name = name;
		this.base = base;
		this.exponent = potence;
		this.description = description;
		this.normalize = normalize;
	}

	public boolean isNormalize()
	{
		return normalize;
	}

	public String getDescription()
	{
		return description;
	}

	public int getBase()
	{
		return base;
	}

	public int getExponent()
	{
		return exponent;
	}

	public String getKey()
	{
		return name;
	}

	/**
	 * Computed with Math.pow on each call; for example, Mega gives 10^6 = 1000000.0.
	 */
	public double doubleValue()
	{
		return Math.pow(base, exponent);
	}

}
