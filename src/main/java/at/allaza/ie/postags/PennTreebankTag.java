/*
 * Enumerates the Penn Treebank tagset, parses raw tags, including punctuation and '$' forms that
 * cannot be Java names, through a lookup map built once when the enum loads, and maps each
 * constant onto a UnifiedTag.
 */
package at.allaza.ie.postags;

import java.util.HashMap;
import java.util.Map;

public enum PennTreebankTag implements UnifiableTag
{
	CC,
	CD,
	DT,
	EX,
	FW,
	IN,
	JJ,
	JJR,
	JJS,
	LS,
	MD,
	NN,
	NNS,
	NNP,
	NNPS,
	PDT,
	POS,
	PRP,
	PRPS,
	RB,
	RBR,
	RBS,
	RP,
	SYM,
	TO,
	UH,
	VB,
	VBD,
	VBG,
	VBN,
	VBP,
	VBZ,
	WDT,
	WP,
	WPS,
	WRB,
	OQ, // ``
	CQ, // "
	OP, // (
	CP, // )
	COMMA, // ,
	ST, // .
	COL, // :
	UNKNOWN;

	/**
	 * Filled first with every constant name, then with raw-string aliases, so both "PRPS" and
	 * "PRP$" resolve to PRPS.
	 */
	static final Map<String, PennTreebankTag> valueSet = new HashMap<String, PennTreebankTag>(
			PennTreebankTag.values().length);
	static
	{
		for (final PennTreebankTag tag : PennTreebankTag.values())
		{
			PennTreebankTag.valueSet.put(tag.toString(), tag);
		}
		// Two spellings can share one constant: "\"" and "''" both give CQ, "(" and "-LRB-" both
		// give OP.
		PennTreebankTag.valueSet.put("``", OQ);
		PennTreebankTag.valueSet.put("\"", CQ);
		PennTreebankTag.valueSet.put("(", OP);
		PennTreebankTag.valueSet.put(")", CP);
		PennTreebankTag.valueSet.put(",", COMMA);
		PennTreebankTag.valueSet.put(".", ST);
		PennTreebankTag.valueSet.put(":", COL);
		PennTreebankTag.valueSet.put("PRP$", PRPS);
		PennTreebankTag.valueSet.put("WP$", WPS);
		PennTreebankTag.valueSet.put("''", CQ);
		PennTreebankTag.valueSet.put("-LRB-", OP);
		PennTreebankTag.valueSet.put("-RRB-", CP);
	}

	/**
	 * Unmatched strings or null give UNKNOWN, e.g. "nn" is not a key because lookup is
	 * case-sensitive.
	 */
	public static PennTreebankTag fromString(final String tag)
	{
		final PennTreebankTag result = PennTreebankTag.valueSet.get(tag);
		return result != null ? result : PennTreebankTag.UNKNOWN;
	}

	@Override
	public UnifiedTag toUnifiedTag()
	{
		switch (this)
		{
		case NN:
		case NNS:
			return UnifiedTag.NOUN;
		// Worked case: "NNP" resolves to NNP and then to PROPER_NOUN, while "NN" gives NOUN.
		case NNP:
		case NNPS:
			return UnifiedTag.PROPER_NOUN;
		case VB:
		case VBD:
		case VBG:
		case VBN:
		case VBP:
		case VBZ:
		case MD:
			return UnifiedTag.VERB;
		case DT:
		case PDT:
		case WDT:
			return UnifiedTag.DETERMINER;
		// POS is grouped with the pronoun tags here, so "PRP$" and "POS" both end as PRONOUN.
		case POS:
		case PRP:
		case PRPS:
		case WP:
		case WPS:
			return UnifiedTag.PRONOUN;
		case IN:
			return UnifiedTag.PREPOSITION;
		case JJ:
		case JJR:
		case JJS:
			return UnifiedTag.ADJECTIVE;
		case RB:
		case RBR:
		case RBS:
		case WRB:
			return UnifiedTag.ADVERB;
		case CC:
			return UnifiedTag.CONJUNCTION;
		case CD:
			return UnifiedTag.NUMBER;
		case OQ:
		case CQ:
		case OP:
		case CP:
		case COMMA:
		case ST:
		case COL:
			return UnifiedTag.PUNCTUATION;
		case RP:
			return UnifiedTag.PARTICLE;
		case EX:
		case FW:
		case LS:
		case SYM:
		case TO:
		case UH:
		// These tags and any unparsed string end as OTHER, e.g. "XYZ" becomes UNKNOWN and then
		// OTHER.
		case UNKNOWN:
		default:
			return UnifiedTag.OTHER;
		}
	}
}
