/*
 * A test that yields a Match, with or without a resolver for references.
 */
package de.belnorio.jnumwu.formula;

public interface Relation {

    Match matches();

    Match matches(ReferenceResolver resolver);
}
