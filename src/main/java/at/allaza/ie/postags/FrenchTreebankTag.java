/*
 * Enumerates a French treebank tagset, parses tag strings into constants through a name-keyed map
 * built once when the enum loads, and maps each constant onto the shared UnifiedTag categories.
 */
package at.allaza.ie.postags;

import java.util.HashMap;
import java.util.Map;

public enum FrenchTreebankTag implements UnifiableTag
{
	A,
	ADV,
	C,
	CL,
	D,
	ET,
	I,
	N,
	NP,
	P,
	PREF,
	PRO,
	PUNC,
	V,
	UNKNOWN;

	/**
	 * Keys are exactly the constant names with no aliases, so lookups are exact and
	 * case-sensitive.
	 */
	static final Map<String, FrenchTreebankTag> valueSet = new HashMap<String, FrenchTreebankTag>(
			FrenchTreebankTag.values().length);
	static
	{
		for (final FrenchTreebankTag tag : FrenchTreebankTag.values())
		{
			FrenchTreebankTag.valueSet.put(tag.toString(), tag);
		}
	}

	public static FrenchTreebankTag fromString(final String tag)
	{
		final FrenchTreebankTag result = FrenchTreebankTag.valueSet.get(tag);
		// Any string missing from the map, including null, yields UNKNOWN, so callers never
		// receive null.
		return result != null ? result : FrenchTreebankTag.UNKNOWN;
	}

	@Override
	public UnifiedTag toUnifiedTag()
	{
		switch (this)
		{
		case A:
			return UnifiedTag.ADJECTIVE;
		case ADV:
			return UnifiedTag.ADVERB;
		case C:
			return UnifiedTag.CONJUNCTION;
		case D:
			return UnifiedTag.DETERMINER;
		case ET:
			return UnifiedTag.UNKNOWN;
		case I:
			return UnifiedTag.UNKNOWN; // INTERJECTION, unknown in universal tags?
		// N and NP both become NOUN; this tagset maps nothing to PROPER_NOUN.
		case N:
		case NP:
			return UnifiedTag.NOUN;
		case P:
			return UnifiedTag.PREPOSITION;
		case PREF:
			return UnifiedTag.UNKNOWN; // VORANGESTELLTE:S ELEMENT:S
		case CL:
		case PRO:
			return UnifiedTag.PRONOUN;
		case PUNC:
			return UnifiedTag.PUNCTUATION;
		case V:
			return UnifiedTag.VERB;
		// UNKNOWN maps to UnifiedTag.UNKNOWN, not OTHER.
		case UNKNOWN:
		default:
			return UnifiedTag.UNKNOWN;
		}
	}
}
