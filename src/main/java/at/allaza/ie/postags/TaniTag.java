/*
 * Enumerates the Tani tagset, resolves raw tags by exact constant name through a map built once
 * when the enum loads, and maps each constant to a UnifiedTag. Several tags differ only in letter
 * case and map to different categories, so the exact-match lookup matters.
 */
package at.allaza.ie.postags;

import java.util.HashMap;
import java.util.Map;

public enum TaniTag implements UnifiableTag
{
	B,
	BN,
	CC,
	CS,
	DD,
	DE,
	DI,
	DQ,
	DR,
	E,
	EA,
	FB,
	FC,
	FF,
	FS,
	I,
	N,
	PC,
	PD,
	PE,
	PI,
	PP,
	PQ,
	PR,
	RD,
	RI,
	T,
	SA,
	SP,
	XH,
	XM,
	XE,
	XX,
	Ss,
	Sp,
	Sn,
	As,
	Ap,
	An,
	APs,
	APp,
	APn,
	NOs,
	NOp,
	NOn,
	SWs,
	SWp,
	SWn,
	Vip,
	Vip3,
	Vii,
	Vii3,
	Vis,
	Vis3,
	Vif,
	Vif3,
	Vcp,
	Vcp3,
	Vci,
	Vci3,
	Vdp,
	Vdp3,
	Vg,
	Vp,
	Vf,
	Vm,
	VAip,
	VAip3,
	VAii,
	VAii3,
	VAis,
	VAis3,
	VAif,
	VAif3,
	VAcp,
	VAcp3,
	VAci,
	VAci3,
	VAdp,
	VAdp3,
	VAg,
	VAp,
	VAf,
	VAm,
	VMip,
	VMip3,
	VMii,
	VMii3,
	VMis,
	VMis3,
	VMif,
	VMif3,
	VMcp,
	VMcp3,
	VMci,
	VMci3,
	VMdp,
	VMdp3,
	VMg,
	VMp,
	VMf,
	VMm,
	UNKNOWN;
	
	/**
	 * Keys are only the constant names, with no aliases; lookup is case-sensitive.
	 */
	static final Map<String, TaniTag> valueSet = new HashMap<String, TaniTag>(TaniTag.values().length);
	static
	{
		for (final TaniTag tag : TaniTag.values())
		{
			TaniTag.valueSet.put(tag.toString(), tag);
		}
	}
	
	/**
	 * Strings not in the map, or null, yield UNKNOWN; e.g. "SS" is not a key and becomes UNKNOWN.
	 */
	public static TaniTag fromString(final String tag)
	{
		final TaniTag result = TaniTag.valueSet.get(tag);
		return result != null ? result : TaniTag.UNKNOWN;
	}

	@Override
	public UnifiedTag toUnifiedTag()
	{
		switch (this)
		{
		case B:
		case BN:
			return UnifiedTag.ADVERB;
		case CC:
		case CS:
			return UnifiedTag.CONJUNCTION;
		case DD:
		case DE:
		case DI:
		case DQ:
		case DR:
			return UnifiedTag.DETERMINER;
		case E:
		case EA:
			return UnifiedTag.PREPOSITION;
		case FB:
		case FC:
		case FF:
		case FS:
			return UnifiedTag.PUNCTUATION;
		case I:
			return UnifiedTag.OTHER; //INTERJECTION
		// N and the NOs, NOp and NOn constants all map to NUMBER.
		case N:
			return UnifiedTag.NUMBER;
		case PC:
		case PD:
		case PE:
		case PI:
		case PP:
		case PQ:
		case PR:
			return UnifiedTag.PRONOUN;
		// RD and RI land in DETERMINER together with the D-prefixed tags.
		case RD:
		case RI:
			return UnifiedTag.DETERMINER;
		case T:
			return UnifiedTag.OTHER; // PARTICLE
		case SA:
			return UnifiedTag.OTHER; // SYMBOL
		// Case decides the category: "SP" gives PROPER_NOUN, while "Sp" gives NOUN.
		case SP:
			return UnifiedTag.PROPER_NOUN;
		case XH:
		case XM:
		case XE:
		case XX:
			return UnifiedTag.OTHER; // UNKNOWN
		case Ss:
		case Sp:
		case Sn:
			return UnifiedTag.NOUN;
		case As:
		case Ap:
		case An:
		case APs:
		case APp:
		case APn:
			return UnifiedTag.ADJECTIVE;
		case NOs:
		case NOp:
		case NOn:
			return UnifiedTag.NUMBER;
		case SWs:
		case SWp:
		case SWn:
			return UnifiedTag.PROPER_NOUN;
		// Each of the 54 V-, VA- and VM- constants maps to VERB; e.g. "VAip3" gives VERB.
		case Vip:
		case Vip3:
		case Vii:
		case Vii3:
		case Vis:
		case Vis3:
		case Vif:
		case Vif3:
		case Vcp:
		case Vcp3:
		case Vci:
		case Vci3:
		case Vdp:
		case Vdp3:
		case Vg:
		case Vp:
		case Vf:
		case Vm:
		case VAip:
		case VAip3:
		case VAii:
		case VAii3:
		case VAis:
		case VAis3:
		case VAif:
		case VAif3:
		case VAcp:
		case VAcp3:
		case VAci:
		case VAci3:
		case VAdp:
		case VAdp3:
		case VAg:
		case VAp:
		case VAf:
		case VAm:
		case VMip:
		case VMip3:
		case VMii:
		case VMii3:
		case VMis:
		case VMis3:
		case VMif:
		case VMif3:
		case VMcp:
		case VMcp3:
		case VMci:
		case VMci3:
		case VMdp:
		case VMdp3:
		case VMg:
		case VMp:
		case VMf:
		case VMm:
			return UnifiedTag.VERB;
		// Unparsed strings end as UnifiedTag.UNKNOWN, unlike the X-prefixed tags, which map to
		// OTHER.
		case UNKNOWN:
		default:
			return UnifiedTag.UNKNOWN;
		}
	}
}
