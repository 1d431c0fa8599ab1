package at.allaza.ie.postags;

import java.util.HashMap;
import java.util.Map;

/**
 * Tag set whose names mostly match the constants; "X" is an extra alias accepted on input.
 */
public enum ParoleTag implements UnifiableTag
{
	AO,		//Ordinal Adjective
	AQ,		//Qualifying Adjective
	CC,		//Coordinate Conjunction
	CS,		//Subordinate Conjunction
	DA,		//Definite Article
	DD,		//Demonstrative Determiner
	DE,		//Exclamative Determiner
	DI,		//Indefinite Determiner
	DN,		//Numeral Determiner
	DP,		//Possessive Determiner
	DT,		//Interrogative Determiner
	Faa,
	Fat,
	Fc,		//Comma
	Fd,		//Colon
	Fe,
	Fg,
	Fh,
	Fia,
	Fit,
	Fp,		//Full Stop
	Fpa,	//Left parentheses
	Fpt,	//Right parentheses
	Fs,		//Suspension Dots
	Fx,		//Semicolon
	Fz,		//Other Sentence Punctuation Mark
	I,		//Interjection
	NC,		//Common Noun
	NP,		//Proper Noun
	P0,		//Clitic Pronoun
	PD,		//Demonstrative Pronoun
	PE,		//Exclamative Pronoun
	PI,		//Indefinite Pronoun
	PN,		//Numeral Pronoun
	PP,		//Personal Pronoun
	PR,		//Relative Pronoun
	PT,		//Interrogative Pronoun
	PX,		//Possessive Pronoun
	RG,		//General Adverb
	RN,		//Negative Adverb
	SP,		//Preposition
	VAG,	//Auxiliary Gerund
	VAI,
	VAM,	//Auxiliary Imperative
	VAN,
	VAP,
	VAS,
	VMG,	//Main Gerund
	VMI,
	VMM,	//Main Imperative
	VMN,
	VMP,
	VMS,
	VSG,	//Semi-auxiliary Gerund
	VSI,
	VSM,	//Semi-auxiliary Imperative
	VSN,
	VSP,
	VSS,
	W,		//Date
	UNKNOWN,
	Y,		//Abbreviation
	Z,		//Figure
	Zm,
	Zp;

	/**
	 * Holds every constant name plus the "X" alias, so the map has one more entry than the enum
	 * has constants.
	 */
	static final Map<String, ParoleTag> valueSet = new HashMap<String, ParoleTag>(
			ParoleTag.values().length);
	static
	{
		for (final ParoleTag tag : ParoleTag.values())
		{
			ParoleTag.valueSet.put(tag.toString(), tag);
		}
		// Added after the loop; UNKNOWN keeps its own name as a key too, so both "UNKNOWN" and "X"
		// parse to it.
		ParoleTag.valueSet.put("X", ParoleTag.UNKNOWN);
	}
	
	public static ParoleTag fromString(final String tag)
	{
		// Unmatched or null input falls back to UNKNOWN.
		final ParoleTag result = ParoleTag.valueSet.get(tag);
		return result != null ? result : ParoleTag.UNKNOWN;
	}

	@Override
	public UnifiedTag toUnifiedTag()
	{
		// Proper nouns (NP) collapse to NOUN here, whereas the Penn, STTS and Tani sets map them
		// to PROPER_NOUN.
		switch (this)
		{
		case NC:
			return UnifiedTag.NOUN;
		case NP:
			return UnifiedTag.NOUN; // this proper noun
		case VAG:
		case VAI:
		case VAM:
		case VAN:
		case VAP:
		case VAS:
		case VMG:
		case VMI:
		case VMM:
		case VMN:
		case VMP:
		case VMS:
		case VSG:
		case VSI:
		case VSM:
		case VSN:
		case VSP:
		case VSS:
			return UnifiedTag.VERB;
		case DA:
		case DD:
		case DE:
		case DI:
		case DN:
		case DP:
		case DT:
			return UnifiedTag.DETERMINER;
		case P0:
		case PD:
		case PE:
		case PI:
		case PN:
		case PP:
		case PR:
		case PT:
		case PX:
			return UnifiedTag.PRONOUN;
		case SP:
			return UnifiedTag.PREPOSITION;
		case AO:
		case AQ:
			return UnifiedTag.ADJECTIVE;
		case RG:
		case RN:
			return UnifiedTag.ADVERB;
		case CC:
		case CS:
			return UnifiedTag.CONJUNCTION;
		case Z:
		case Zm:
		case Zp:
			return UnifiedTag.NUMBER;
		case Faa:
		case Fat:
		case Fc:
		case Fd:
		case Fe:
		case Fg:
		case Fh:
		case Fia:
		case Fit:
		case Fp:
		case Fpa:
		case Fpt:
		case Fs:
		case Fx:
		case Fz:
			return UnifiedTag.PUNCTUATION;
		// Interjections, dates, abbreviations and unrecognised input all become OTHER; this set
		// never returns UnifiedTag.UNKNOWN.
		case I:
		case W:
		case Y:
		case UNKNOWN:
		default:
			return UnifiedTag.OTHER;
		}
	}
}
