/*
 * Binds STTSTag to its token-feature key; parsing and the name set come from the enum's map.
 */
package at.allaza.ie.postags;

import at.allaza.ie.BaseTypeSystem;

import java.util.Set;

public class STTSTagFactory extends PartOfSpeechTagFactory<STTSTag>
{

	public STTSTagFactory()
	{
		super(BaseTypeSystem.TokenFeatures.PosTagSTTS);
	}

	@Override
	public STTSTag fromString(String tag)
	{
		return STTSTag.fromString(tag);
	}

	@Override
	public Set<String> getTagNames()
	{
		// Includes "$,", "$." and "$(" besides the constant names.
		return STTSTag.valueSet.keySet();
	}

}
