/*
 * Lookup used while evaluating: fetches variables by name and resolves variables, functions,
 * assignments and equations. DEFAULT_REFERENCE_RESOLVER is one shared default.
 */
package de.belnorio.jnumwu.formula;

public interface ReferenceResolver {

    public static final DefaultReferenceResolver DEFAULT_REFERENCE_RESOLVER = new DefaultReferenceResolver();

    Expression getVariable(String name);

    Expression resolve(Variable variable);

    Expression resolve(Function function);

    Expression resolve(Assign assign);

    Expression resolve(Equal equal);

}
