/*
 * Common view of Unit, Magnitude and Constants.Entry: a lookup key and a numeric value.
 */
package de.belnorio.jnumwu.core;

public interface SiObject
{
	public String getKey();

	public double doubleValue();
}
