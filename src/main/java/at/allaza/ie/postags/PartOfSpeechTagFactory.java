/*
 * Generic base pairing a tag enum type with the key under which its tags are stored as token
 * features; subclasses supply string parsing and the set of accepted tag strings.
 */
package at.allaza.ie.postags;

import at.allaza.ie.BaseTypeSystem;
import at.allaza.util.typedkey.TypedKey;

import java.util.Set;

public abstract class PartOfSpeechTagFactory<T extends Enum<T> & UnifiableTag>
{
	/**
	 * Fixed at construction; getTokenFeature returns this same key.
	 */
	private final TypedKey<BaseTypeSystem, T> tokenFeature;

	protected PartOfSpeechTagFactory(final TypedKey<BaseTypeSystem, T> tokenFeature)
	{
		this.tokenFeature = tokenFeature;
	}

	public abstract T fromString(final String tag);

	public abstract Set<String> getTagNames();
	
	public TypedKey<BaseTypeSystem, T> getTokenFeature()
	{
		return tokenFeature;
	}
}
