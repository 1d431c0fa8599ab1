/*
 * Three-valued outcome of testing a relation; Not keeps Undefined as Undefined.
 */
package de.belnorio.jnumwu.formula;

public enum Match {
    Yes,
    No,
    Undefined
}
