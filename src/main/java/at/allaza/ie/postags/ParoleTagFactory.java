/*
 * Binds ParoleTag to its token-feature key; parsing and name listing come from the enum's map, so
 * the alias "X" is also listed.
 */
package at.allaza.ie.postags;

import at.allaza.ie.BaseTypeSystem;

import java.util.Set;

public class ParoleTagFactory extends PartOfSpeechTagFactory<ParoleTag>
{

	public ParoleTagFactory()
	{
		super(BaseTypeSystem.TokenFeatures.PosTagParole);
	}

	@Override
	public ParoleTag fromString(String tag)
	{
		return ParoleTag.fromString(tag);
	}

	@Override
	public Set<String> getTagNames()
	{
		return ParoleTag.valueSet.keySet();
	}

}
