/*
 * Shared coarse categories that each tagset enum maps into; fromString parses a category name,
 * falling back to UNKNOWN.
 */
package at.allaza.ie.postags;

public enum UnifiedTag
{
	ADJECTIVE,
	ADVERB,
	CONJUNCTION,
	DETERMINER,
	NOUN,
	PROPER_NOUN,
	NUMBER,
	OTHER,
	PARTICLE,
	PRONOUN,
	PREPOSITION, // or POSTPOSITION?
	PUNCTUATION,
	VERB,
	UNKNOWN;
	
	
	public static UnifiedTag fromString(final String tag)
	{
		UnifiedTag result;
		try
		{
			// Exact match only: "VERB" gives VERB, while "verb" ends as UNKNOWN.
			result = UnifiedTag.valueOf(tag);
		}
		catch (final IllegalArgumentException e)
		{
			// unknown tag names fall back to UNKNOWN
			result = null;
		}
		return result != null ? result : UnifiedTag.UNKNOWN;
	}
}
