/*
 * Parses quantity strings with units through Value.parse and prints them, first in their default
 * form and then converted to the requested units.
 */
package de.belnorio.jnumwu.examples;

import de.belnorio.jnumwu.core.Value;

public class Example {
    public static void main(String args[]) {
        System.out.println(Value.parse("-0.1212 10^2 T s*10ms/2smg^2"));

        System.out.println(Value.parse("24 km/h").toString());
        System.out.println(Value.parse("24 km/h").toString("km", "min"));
        System.out.println(Value.parse("24 km/h").toString("m", "h"));
    }
}
