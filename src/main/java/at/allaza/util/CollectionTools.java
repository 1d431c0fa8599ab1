/*
 * Static helpers that read typed settings out of untyped maps with a fallback default, and render
 * maps, lists, arrays and sets as quoted, comma-separated text. Other helpers write a map to a
 * file with Java serialization and build a shuffled copy of a string list. The int and boolean
 * readers go through the String reader, so they share its trimming and its missing-key handling.
 * Read failures are logged and answered with the default instead of being thrown.
 */
package at.allaza.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.logging.Logger;

public class CollectionTools {
	private static Logger cat = Logger.getLogger(CollectionTools.class.getName());

	private CollectionTools() {
	}

	@SuppressWarnings("unchecked")
	public static String getMapValue(Map map, String key, String defValue) {
		// Returns the trimmed toString of the mapped value. A null or empty key, a null map, a
		// missing key, an empty value or a null value (its toString throws) all leave defValue. A
		// value of " 42 " gives "42".
		String ret = defValue;
		if (((key == null) || (key.length() == 0)) || (map == null)) {
			cat.warning("Input not valie! Key \"" + key + "\", map: \"" + map + "\",  returning \"" + ret + "\"");
		} else if (map.containsKey(key)) {
			try {
				String value = map.get(key).toString();
				// Only an empty value falls back to the default; a blank value such as "  " is
				// trimmed and returned as the empty string.
				if (value.length() > 0) {
					ret = value.trim();
				}
			} catch (Exception e) {
				cat.severe("Unable to convert map-value of key \"" + key + "\" to a String! Exception: " + e.getMessage());
			}
		} else {
			cat.warning("Key \"" + key + "\" not found in map! reurning \"" + ret + "\"");
		}

		return ret;
	}

	@SuppressWarnings("unchecked")
	public static Integer getMapValue(Map map, String key, Integer defValue) {
		Integer ret = defValue;
		if (((key == null) || (key.length() == 0)) || (map == null)) {
		} else if (map.containsKey(key)) {
			try {
				// The cast is the only conversion, so a String "7" throws ClassCastException and
				// leaves the default. An invalid key or a null map returns the default without
				// logging.
				Integer value = (Integer) map.get(key);
				ret = value;
			} catch (Exception e) {
				cat.severe("Unable to convert map-value of key \"" + key + "\" to a String! Exception: " + e.getMessage());
			}
		} else {
			cat.warning("Key \"" + key + "\" not found in map! reurning \"" + ret + "\"");
		}

		return ret;
	}

	@SuppressWarnings("unchecked")
	public static int getMapValue(Map map, String key, int defValue) {
		int ret = defValue;
		String value = getMapValue(map, key, (String) null);

		if (value != null) {
			try {
				// Parsing the trimmed text means " 42 " gives 42, while "4.2" fails, is logged,
				// and keeps defValue.
				ret = Integer.parseInt(value);
			} catch (Exception e) {
				cat.severe("Unable to convert map-value of key \"" + key + "\" to a String! Exception: " + e.getMessage());
			}
		} else {
			cat.warning("Key \"" + key + "\" not found in map! returning \"" + ret + "\"");
		}

		return ret;
	}

	public static boolean getMapValue(Map map, String key, boolean defValue) {
		boolean ret = defValue;
		String value = getMapValue(map, key, (String) null);

		if (value != null) {
			// Any present value other than "true" in any letter case, such as "yes" or "1", gives
			// false rather than the default.
			if (value.equalsIgnoreCase("true")) {
				ret = true;
			} else {
				ret = false;
			}
		} else {
			cat.warning("Key \"" + key + "\" not found in map! reurning \"" + ret + "\"");
		}

		return ret;
	}

	public static String printCollectionContent(Map map) {
		return printCollectionContent(map, true);
	}

	@SuppressWarnings("unchecked")
	public static String printCollectionContent(Map map, boolean lineBreak) {
		String returnValue = "";
		if (map == null) {
			return returnValue;
		}

		Iterator it = map.keySet().iterator();
		while (it.hasNext()) {
			// Keys must be Strings or this cast throws ClassCastException. A null value prints as
			// "null", because getMapValue falls back to that default.
			String key = (String) it.next();
			String value = getMapValue(map, key, "null");
			if (value.length() > 1000) {
				value = value.substring(0, 1000);
			}
			if (lineBreak && (returnValue.length() > 0)) {
				returnValue += "\n";
			}
			if (returnValue.length() > 0) {
				returnValue += ", ";
			}
			returnValue += "\"" + key + "\": \"" + value + "\"";
		}

		return returnValue;
	}

	public static String printCollectionContent(List list) {
		return printCollectionContent(list, true);
	}

	public static String printCollectionContent(Collection collection) {
		return printCollectionContent(new ArrayList(collection));
	}

	public static String printCollectionContent(Object[] array) {
		if (array == null)
			return "NULL";
		List<String> list = new ArrayList<String>(array.length);
		for (int i = 0; i < array.length; i++) {
			final String s;
			if (array[i] != null)
				s = array[i].toString();
			else
				s = "NULL";
			list.add(s);
		}
		return printCollectionContent(list, true);
	}

	public static String printCollectionContent(Set<String> set) {
		List<String> list = new ArrayList<String>(set);
		return printCollectionContent(list, true);
	}

	public static String printCollectionContent(List list, boolean lineBreak) {
		String returnValue = "";
		if (list != null) {
			Iterator it = list.iterator();
			while (it.hasNext()) {
				Object o = it.next();
				String value;
				if (o != null) {
					value = o.toString();
				} else {
					value = "NULL";
				}
				if (value.length() > 1000) {
					value = value.substring(0, 1000);
				}
				// For the list [x, y] with lineBreak, the result is the two lines "x" and , "y":
				// the separator is a newline followed by a comma. Each value is cut to its first
				// 1000 characters.
				if (lineBreak && (returnValue.length() > 0)) {
					returnValue += "\n";
				}
				if (returnValue.length() > 0) {
					returnValue += ", ";
				}
				returnValue += "\"" + value + "\"";
			}
		}

		return returnValue;
	}

	public static String printCollectionContent(byte[] data) {
		// Unlike the Object[] form, a null byte array gives null. Bytes print as signed decimals
		// separated by spaces, so {1, -1} gives "1 -1".
		if (data == null)
			return null;
		StringBuffer ret = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			if (ret.length() > 0) {
				ret.append(" ");
			}
			byte b = data[i];
			ret.append(b);
		}

		return ret.toString();
	}

	public static String printCollectionContent(int[] data) {
		StringBuffer ret = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			if (ret.length() > 0) {
				ret.append(" ");
			}
			int b = data[i];
			ret.append(b);
		}

		return ret.toString();
	}

	public static String printCollectionContent(Integer[] data) {
		StringBuffer ret = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			if (ret.length() > 0) {
				ret.append(" ");
			}
			Integer b = data[i];
			ret.append(b);
		}

		return ret.toString();
	}

	/**
	 * Overwrites the file with the entry count as a long, followed by alternating key and value
	 * objects. Every key and value must be serializable or writeObject throws.
	 */
	public static void save(String filename, Map map) throws IOException {
		FileOutputStream fout = new FileOutputStream(filename, false);
		try {
			ObjectOutputStream out = new ObjectOutputStream(fout);

			Long amount = new Long(map.size());
			out.writeLong(amount);

			Iterator<Object> it = map.keySet().iterator();
			while (it.hasNext()) {
				Object key = it.next();
				Object value = map.get(key);

				out.writeObject(key);
				out.writeObject(value);
			}

			out.close();
		} finally {
			fout.close();
		}
	}

	/**
	 * Inserts each element at a random slot among the current size plus one, which gives a
	 * shuffled copy and leaves the input unchanged. For [a, b], b lands before or after a with
	 * equal chance.
	 */
	public static List<String> randomizeEntries(List<String> list) {
		List<String> randomList = new ArrayList<String>(list.size());

		Random r = new Random();
		for (int i = 0; i < list.size(); i++) {
			String uri = list.get(i);

			if (randomList.isEmpty()) {
				randomList.add(uri);
			} else {
				// any position including the end
				int pos = r.nextInt(randomList.size() + 1);
				randomList.add(pos, uri);
			}
		}

		return randomList;
	}
}
