/*
 * Resolver that returns every expression unchanged, while remembering each Variable it is asked to
 * resolve, keyed by name. getVariable then returns the last Variable seen with that name, or null
 * if none was seen.
 */
package de.belnorio.jnumwu.formula;

import java.util.HashMap;

public class DefaultReferenceResolver implements ReferenceResolver
{
   private final HashMap<String, Variable> variables = new HashMap<String, Variable>();

   @Override
   public Expression resolve(final Variable toResolve)
   {
      // A later variable with the same name replaces the earlier entry.
      variables.put(toResolve.getName(), toResolve);
      return toResolve;
   }

   @Override
   public Expression resolve(final Function toResolve)
   {
      return toResolve;
   }

   @Override
   public Expression resolve(final Assign toResolve)
   {
      return toResolve;
   }

   @Override
   public Expression getVariable(final String name)
   {
      return variables.get(name);
   }

   @Override
   public Expression resolve(final Equal toResolve)
   {
      return toResolve;
   }
}
