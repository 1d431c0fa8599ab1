/*
 * Holds named units and constants in three static maps (main, common and user), each a TreeMap
 * from key to Entry and each paired with a counter of its longest key. Each add method raises its
 * counter when needed and then puts the entry, so a repeated key replaces the earlier entry while
 * the counter keeps its maximum. The static block fills the main and common maps when the class
 * loads. The user map starts empty and grows only through userConstantsAdd.
 */
package de.belnorio.jnumwu.core;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * constants needed for conversion
 * 
 * 
 */
public class Constants implements Serializable
{
	private static final long serialVersionUID = 1065519891656804843L;

	/**
	 * Pairs a key with a Value and a description; toString gives the key and doubleValue delegates
	 * to the Value.
	 */
	public static class Entry implements SiObject, Serializable
	{
		private static final long serialVersionUID = -9073977093933238836L;

		private final String key;

		private final Value value;

		private final String description;

		/**
		 * Uses the key as the description, so entries such as B and byte report their own keys as
		 * descriptions.
		 */
		public Entry(String key, Value value)
		{
			this.key = key;
			this.value = value;
			this.description = key;
		}

		public Entry(String key, Value value, String description)
		{
			this.key = key;
			this.value = value;
			this.description = description;
		}

		public String getDescription()
		{
			return description;
		}

		public String getKey()
		{
			return key;
		}

		public Value getValue()
		{
			return value;
		}

		public double doubleValue()
		{
			return value.doubleValue();
		}

		@Override
		public String toString()
		{
			return key;
		}
	}

	/**
	 * Kept as a public field and also put into the main map under π, a key the rad entry's parse
	 * string names.
	 */
	public static final Entry PI = new Entry("π", new Value(Math.PI), "PI");

	private static final TreeMap<String, Entry> constants = new TreeMap<String, Entry>();

	/**
	 * Longest key in the main map; after the static block it is 7, from faraday. constantsAdd only
	 * ever raises it.
	 */
	static int MAX_KEY_LEN = 0;

	/**
	 * Updates MAX_KEY_LEN before the put; a key already present replaces the old entry, but the
	 * length stays the larger one.
	 */
	public static void constantsAdd(final Entry e)
	{
		MAX_KEY_LEN = Math.max(MAX_KEY_LEN, e.getKey().length());
		constants.put(e.getKey(), e);
	}

	private static final TreeMap<String, Entry> commonconstants = new TreeMap<String, Entry>();

	/**
	 * Longest key in the common map; after the static block it is 10, from milli-inch.
	 */
	static int COMMON_MAX_KEY_LEN = 0;

	public static void commonConstantsAdd(final Entry e)
	{
		COMMON_MAX_KEY_LEN = Math.max(COMMON_MAX_KEY_LEN, e.getKey().length());
		commonconstants.put(e.getKey(), e);
	}

	private static final TreeMap<String, Entry> userconstants = new TreeMap<String, Entry>();

	/**
	 * Starts at 0 and is raised only by userConstantsAdd, since this class adds no user entries
	 * itself.
	 */
	static int USER_MAX_KEY_LEN = 0;

	/**
	 * Runs once when the class loads. Several parse strings name keys added on earlier lines, such
	 * as lx, ft, mile, dpint, lbm with G, and π, so each entry stays below the entries it names.
	 */
	static
	{
		commonConstantsAdd(new Entry("Mbit", new Value(1, Magnitude.Mibi, Unit.Bit)));
		commonConstantsAdd(new Entry("Kbit", new Value(1, Magnitude.Kibi, Unit.Bit)));
		commonConstantsAdd(new Entry("Gbit", new Value(1, Magnitude.Gibi, Unit.Bit)));
		commonConstantsAdd(new Entry("Tbit", new Value(1, Magnitude.Tibi, Unit.Bit)));
		commonConstantsAdd(new Entry("Ebit", new Value(1, Magnitude.Exbi, Unit.Bit)));
		commonConstantsAdd(new Entry("Ybit", new Value(1, Magnitude.Yebi, Unit.Bit)));
		commonConstantsAdd(new Entry("Zbit", new Value(1, Magnitude.Zebi, Unit.Bit)));
		// The byte forms get the number 8 where the bit forms above get 1, with the same binary
		// prefix and Unit.Bit.
		commonConstantsAdd(new Entry("MB", new Value(8, Magnitude.Mibi, Unit.Bit)));
		commonConstantsAdd(new Entry("KB", new Value(8, Magnitude.Kibi, Unit.Bit)));
		commonConstantsAdd(new Entry("GB", new Value(8, Magnitude.Gibi, Unit.Bit)));
		commonConstantsAdd(new Entry("TB", new Value(8, Magnitude.Tibi, Unit.Bit)));
		commonConstantsAdd(new Entry("EB", new Value(8, Magnitude.Exbi, Unit.Bit)));
		commonConstantsAdd(new Entry("YB", new Value(8, Magnitude.Yebi, Unit.Bit)));
		commonConstantsAdd(new Entry("ZB", new Value(8, Magnitude.Zebi, Unit.Bit)));
		commonConstantsAdd(new Entry("Mbyte", new Value(8, Magnitude.Mibi, Unit.Bit)));
		commonConstantsAdd(new Entry("Kbyte", new Value(8, Magnitude.Kibi, Unit.Bit)));
		commonConstantsAdd(new Entry("Gbyte", new Value(8, Magnitude.Gibi, Unit.Bit)));
		commonConstantsAdd(new Entry("Tbyte", new Value(8, Magnitude.Tibi, Unit.Bit)));
		commonConstantsAdd(new Entry("Ebyte", new Value(8, Magnitude.Exbi, Unit.Bit)));
		commonConstantsAdd(new Entry("Ybyte", new Value(8, Magnitude.Yebi, Unit.Bit)));
		commonConstantsAdd(new Entry("Zbyte", new Value(8, Magnitude.Zebi, Unit.Bit)));
		commonConstantsAdd(new Entry("min", new Value(60, Unit.Second)));
		// h is 3600 s (60 × 60) and d is 86400 s (24 × 3600); unlike min, they go to the main map.
		constantsAdd(new Entry("h", new Value(3600, Unit.Second)));
		constantsAdd(new Entry("d", new Value(86400, Unit.Second)));
		// A second W, built from joule and hertz, is put further down and replaces this one,
		// because put keeps only the last entry per key; the entry that stays has W as its
		// description.
		constantsAdd(new Entry("W", Value.parse("m^2 kg/s^3"), "Watt"));
		final Value hertz;
		// The assignment inside the call keeps this Value in a local, so the later W entry can be
		// built from it.
		constantsAdd(new Entry("Hz", hertz = new Value(1, Magnitude.One, Unit.Second, -1), "Hertz"));
		// Map passed to the Value constructor for J: gram 1.0, meter 2.0 and second -2.0, the same
		// units and powers as the m^2 kg/s^2 form.
		final HashMap<Unit, Double> units = new HashMap<Unit, Double>();
		units.put(Unit.Gram, 1.0);
		units.put(Unit.Meter, 2.0);
		units.put(Unit.Second, -2.0);
		final Value joule;
		constantsAdd(new Entry("J", joule = new Value(1, 3, 0, units), "Joule"));

		final Value watt;
		constantsAdd(new Entry("W", watt = new Value(joule, hertz)));
		constantsAdd(new Entry("N", Value.parse("kg m/s^2"), "Newton"));
		constantsAdd(new Entry("Pa", Value.parse("kg/ms^2"), "Pascal"));
		// Volt is watt divided by one ampere through div, so it needs watt to have been built
		// first.
		constantsAdd(new Entry("V", watt.div(new Value(1, Magnitude.One, Unit.Ampere)), "Volt"));
		constantsAdd(new Entry("C", Value.parse("s A"), "Coulomb"));
		constantsAdd(new Entry("F", Value.parse("s^4 A^2/m^2 kg"), "Farad"));
		constantsAdd(new Entry("S", Value.parse("s^3 A^2/m^2 kg"), "Siemens"));
		constantsAdd(new Entry("Wb", Value.parse("m^2 kg/s^2 A"), "Weber"));
		constantsAdd(new Entry("Oe", Value.parse("79.57747A/m"), "Oersted"));
		constantsAdd(new Entry("T", Value.parse("kg/s^2 A"), "Tesla"));
		constantsAdd(new Entry("H", Value.parse("m^2 kg/s^2 A^2"), "Henry"));
		constantsAdd(new Entry("sr", Value.ONE, "Steradian"));
		constantsAdd(new Entry("lm", Value.parse("cd sr"), "Lumen"));
		constantsAdd(new Entry("lx", Value.parse("cd sr/m^2"), "Lux"));
		// lux is parsed from lx, the entry on the line above, so it must stay after it.
		constantsAdd(new Entry("lux", Value.parse("lx"), "Lux"));
		constantsAdd(new Entry("sb", Value.parse("10000 cd/m^2"), "Stilb"));
		commonConstantsAdd(new Entry("ph", Value.parse("10000 lx"), "Phot"));
		constantsAdd(new Entry("Sv", Value.parse("J/kg"), "Sievert"));
		constantsAdd(new Entry("kat", Value.parse("mol/s"), "Katal"));
		constantsAdd(new Entry("B", new Value(8, Unit.Bit)));
		constantsAdd(new Entry("byte", new Value(8, Unit.Bit)));
		constantsAdd(new Entry("Bq", Value.parse("1/s"), "Becquerel"));
		constantsAdd(new Entry("faraday", Value.parse("96485.31C"), "Faraday"));
		constantsAdd(new Entry("stokes", Value.parse("1E-4m^2/s"), "Stokes"));
		constantsAdd(new Entry("Gy", Value.parse("m^2/s^2"), "Gray"));
		constantsAdd(new Entry("Ω", Value.parse("V/A"), "Ohm"));
		constantsAdd(new Entry("ohm", Value.parse("V/A"), "Ohm"));
		constantsAdd(new Entry("ft", Value.parse("0.3048m"), "Foot"));
		constantsAdd(new Entry("in", Value.parse("1ft/12"), "Inch"));
		constantsAdd(new Entry("mile", Value.parse("5280ft"), "Mile"));
		constantsAdd(new Entry("mi", Value.parse("1mile"), "Mile"));
		commonConstantsAdd(new Entry("nmi", Value.parse("1852m"), "Nauticale Mile"));
		commonConstantsAdd(new Entry("milli-inch", Value.parse("1E-3in"), "Milli Inch"));
		commonConstantsAdd(new Entry("yd", Value.parse("3ft"), "Yard"));
		constantsAdd(new Entry("micron", Value.parse("1E-6m"), "Micron"));
		commonConstantsAdd(new Entry("pc", Value.parse("3.085678E16m"), "Parsec"));
		constantsAdd(new Entry("ua", Value.parse("149597871m"), "Astronomical Unit"));
		constantsAdd(new Entry("au", Value.parse("149597871m"), "Astronomical Unit"));
		constantsAdd(new Entry("AU", Value.parse("149597871m"), "Astronomical Unit"));
		constantsAdd(new Entry("Ang", Value.parse("1E-10m"), "Angstrom"));
		constantsAdd(new Entry("pt", Value.parse("1/72in"), "Point"));
		constantsAdd(new Entry("pica", Value.parse("1/6in"), "Pica"));
		commonConstantsAdd(new Entry("lbm", Value.parse("453.59237g"), "Pound"));
		constantsAdd(new Entry("carat", Value.parse("0.2g"), "Carat"));
		constantsAdd(new Entry("G", Value.parse("9.80665 m/s^2"), "Earth Gravity"));
		constantsAdd(new Entry("c", Value.parse("299792458 m/s"), "Light Speed"));
		constantsAdd(new Entry("lb", Value.parse("lbmG"), "Pound Force"));
		constantsAdd(new Entry("cal", Value.parse("4.1868J"), "Calorie"));
		constantsAdd(new Entry("Cal", Value.parse("1000cal"), "Kilo Calorie"));
		constantsAdd(new Entry("eV", Value.parse("1.602177E-19J"), "Electron Volt"));
		constantsAdd(new Entry("hp", Value.parse("735.49875W"), "Horse Power"));
		constantsAdd(new Entry("bar", Value.parse("1E5N/m^2"), "Bar"));
		// Pa is put a second time; this N/m^2 entry replaces the kg/ms^2 one above.
		constantsAdd(new Entry("Pa", Value.parse("N/m^2"), "Pascal"));
		constantsAdd(new Entry("atm", Value.parse("1.01325E5N/m^2"), "Atmospheres"));
		constantsAdd(new Entry("L", Value.parse("1E-3m^3"), "Liter"));
		constantsAdd(new Entry("dpint", Value.parse("0.5506105L"), "Pint"));
		constantsAdd(new Entry("dqt", Value.parse("2 dpint"), "Quart"));
		commonConstantsAdd(new Entry("acre", Value.parse("4046.8m^2"), "Acre"));
		constantsAdd(new Entry("ha", Value.parse("10000m^2"), "Hectare"));
		constantsAdd(new Entry("barrel", Value.parse("158.9873L"), "Barrel"));
		constantsAdd(new Entry("pk", Value.parse("8.809768L"), "Peck"));
		constantsAdd(PI);
		constantsAdd(new Entry("e", new Value(2.718281828459045), "E"));
		constantsAdd(new Entry("rad", Value.parse("180°/π"), "Radians"));
		commonConstantsAdd(new Entry("PS", Value.parse("735.49875W"), "Horese Power"));
		commonConstantsAdd(new Entry("oz", Value.parse("28.349523125g"), "Unze"));
		// yd is put into the common map again; this 0.9144m entry replaces the 3ft entry added
		// earlier.
		commonConstantsAdd(new Entry("yd", Value.parse("0.9144m"), "Yard"));

	}

	/**
	 * Raises USER_MAX_KEY_LEN before the put; a duplicate key replaces the older user entry.
	 */
	public static void userConstantsAdd(final Entry e)
	{
		USER_MAX_KEY_LEN = Math.max(USER_MAX_KEY_LEN, e.getKey().length());
		userconstants.put(e.getKey(), e);
	}

	/**
	 * A view of the main map's values in TreeMap key order, which sorts by char code, so
	 * upper-case keys such as AU come before au.
	 */
	public static Collection<Entry> getConstants()
	{
		return constants.values();
	}

	/**
	 * Returns the live map, not a copy; entries put into it directly leave MAX_KEY_LEN unchanged.
	 */
	public static Map<String, Entry> getConstantMap()
	{
		return constants;
	}

	public static Map<String, Entry> getCommonConstantMap()
	{
		return commonconstants;
	}

	/**
	 * Also the live map, typed as TreeMap; direct puts skip USER_MAX_KEY_LEN.
	 */
	public static TreeMap<String, Entry> getUserConstantMap()
	{
		return userconstants;
	}

}
