/*
 * Binds the French tag enum to its token-feature key and hands parsing and name listing to the
 * enum's static lookup map.
 */
package at.allaza.ie.postags;

import at.allaza.ie.BaseTypeSystem;

import java.util.Set;

public class FrenchTreebankTagFactory extends PartOfSpeechTagFactory<FrenchTreebankTag>
{
	public FrenchTreebankTagFactory()
	{
		super(BaseTypeSystem.TokenFeatures.PosTagFrench);
	}

	@Override
	public FrenchTreebankTag fromString(String tag)
	{
		return FrenchTreebankTag.fromString(tag);
	}

	@Override
	public Set<String> getTagNames()
	{
		// Holds exactly the constant names, UNKNOWN included.
		return FrenchTreebankTag.valueSet.keySet();
	}

}
