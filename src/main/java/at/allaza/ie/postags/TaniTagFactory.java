/*
 * Binds TaniTag to its token-feature key; parsing and the name set come from the enum's map.
 */
package at.allaza.ie.postags;

import at.allaza.ie.BaseTypeSystem;

import java.util.Set;

public class TaniTagFactory extends PartOfSpeechTagFactory<TaniTag>
{

	public TaniTagFactory()
	{
		super(BaseTypeSystem.TokenFeatures.PosTagTani);
	}

	@Override
	public TaniTag fromString(String tag)
	{
		return TaniTag.fromString(tag);
	}

	@Override
	public Set<String> getTagNames()
	{
		return TaniTag.valueSet.keySet();
	}

}
