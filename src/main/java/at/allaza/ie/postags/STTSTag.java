/*
 * Enumerates the STTS tagset, resolves raw tag strings through a map built once when the enum
 * loads, and maps each constant to a UnifiedTag. The three punctuation tags exist as constants
 * under plain names, with their '$' spellings added as aliases.
 */
package at.allaza.ie.postags;

import java.util.HashMap;
import java.util.Map;

public enum STTSTag implements UnifiableTag
{
	ADJA,
	ADJD,
	ADV,
	APPR,
	APPRART,
	APPO,
	APZR,
	ART,
	CARD,
	FM,
	ITJ,
	KOUI,
	KOUS,
	KON,
	KOKOM,
	NN,
	NE,
	PDS,
	PDAT,
	PIS,
	PIAT,
	PIDAT,
	PPER,
	PPOSS,
	PPOSAT,
	PRELS,
	PRELAT,
	PRF,
	PWS,
	PWAT,
	PWAV,
	PAV,
	PROAV,
	PTKZU,
	PTKNEG,
	PTKVZ,
	PTKANT,
	PTKA,
	TRUNC,
	VVFIN,
	VVIMP,
	VVINF,
	VVIZU,
	VVPP,
	VAFIN,
	VAIMP,
	VAINF,
	VAPP,
	VMFIN,
	VMINF,
	VMPP,
	XY,
	COMMA, // $,
	ST, // $.
	SZ, // $(
	UNKNOWN;
	
	static final Map<String, STTSTag> valueSet = new HashMap<String, STTSTag>(
			STTSTag.values().length);
	static
	{
		for (final STTSTag tag : STTSTag.values())
		{
			STTSTag.valueSet.put(tag.toString(), tag);
		}
		// Raw tags starting with '$' cannot be constant names, so they are added as keys; e.g.
		// "$." gives ST and then PUNCTUATION.
		STTSTag.valueSet.put("$,", COMMA);
		STTSTag.valueSet.put("$.", ST);
		STTSTag.valueSet.put("$(", SZ);
	}

	/**
	 * Any string that is neither a constant name nor a '$' alias, or null, yields UNKNOWN.
	 */
	public static STTSTag fromString(final String tag)
	{
		final STTSTag result = STTSTag.valueSet.get(tag);
		return result != null ? result : STTSTag.UNKNOWN;
	}
	
	@Override
	public UnifiedTag toUnifiedTag()
	{
		switch (this)
		{
		case NN:
			return UnifiedTag.NOUN;
		case NE:
			return UnifiedTag.PROPER_NOUN;
		case VVFIN:
		case VVIMP:
		case VVINF:
		case VVIZU:
		case VVPP:
		case VAFIN:
		case VAIMP:
		case VAINF:
		case VAPP:
		case VMFIN:
		case VMINF:
		case VMPP:
			return UnifiedTag.VERB;
		case ART:
			return UnifiedTag.DETERMINER;
		case PDS:
		case PIS:
		case PDAT:
		case PIAT:
		case PIDAT:
		case PPER:
		case PPOSS:
		case PPOSAT:
		case PRELS:
		case PRELAT:
		case PRF:
		case PWS:
		case PWAT:
			return UnifiedTag.PRONOUN;
		case APPR:
		case APPRART:
		case APPO:
		case APZR:
			return UnifiedTag.PREPOSITION;
		case ADJA:
		case ADJD:
			return UnifiedTag.ADJECTIVE;
		// Grouping follows the switch, not the name prefix: PWAV, PAV and PROAV go to ADVERB while
		// the other P-prefixed tags go to PRONOUN.
		case ADV:
		case PWAV:
		case PAV:
		case PROAV:
			return UnifiedTag.ADVERB;
		case KOUI:
		case KOUS:
		case KON:
		case KOKOM:
			return UnifiedTag.CONJUNCTION;
		case CARD:
			return UnifiedTag.NUMBER;
		case COMMA:
		case ST:
		case SZ:
			return UnifiedTag.PUNCTUATION;
		// Each PTK-prefixed tag maps to PARTICLE.
		case PTKZU:
		case PTKNEG:
		case PTKVZ:
		case PTKANT:
		case PTKA:
			return UnifiedTag.PARTICLE;
		// These tags and unparsed strings end as OTHER, not UNKNOWN.
		case FM:
		case ITJ:
		case TRUNC:
		case XY:
		case UNKNOWN:
		default:
			return UnifiedTag.OTHER;
		}
	}
}
