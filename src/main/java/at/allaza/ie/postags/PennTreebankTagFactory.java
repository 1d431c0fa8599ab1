/*
 * Binds the Penn enum to its token-feature key; parsing and the accepted-name set come from the
 * enum's map.
 */
package at.allaza.ie.postags;

import at.allaza.ie.BaseTypeSystem;

import java.util.Set;

public class PennTreebankTagFactory extends PartOfSpeechTagFactory<PennTreebankTag>
{

	public PennTreebankTagFactory()
	{
		super(BaseTypeSystem.TokenFeatures.PosTagPennTreebank);
	}

	@Override
	public PennTreebankTag fromString(String tag)
	{
		return PennTreebankTag.fromString(tag);
	}

	@Override
	public Set<String> getTagNames()
	{
		// Includes alias strings such as "PRP$" and "-LRB-" alongside constant names.
		return PennTreebankTag.valueSet.keySet();
	}

}
