/*
 * Turns an annotated token into the text used for it, or null when the token should give no text.
 * Four shared constant readers cover stems and normalized forms with stop words and punctuation
 * dropped, the plain surface text, and unfiltered normalized forms. TagFilter is a configurable
 * reader that keeps only chosen part-of-speech tags and reads a chosen feature. Three of the
 * constants pass their text through StringPool.get.
 */
package at.allaza.ie.views.nlp;

import at.allaza.ie.Annotation;
import at.allaza.ie.BaseTypeSystem;
import at.allaza.ie.BaseTypeSystem.TokenFeatures;
import at.allaza.ie.postags.UnifiedTag;
import at.allaza.ie.tools.StringPool;
import at.allaza.util.typedkey.TypedKey;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.Set;

public interface TokenTextReader extends Serializable {

	public String getTokenText(Annotation token);

	public final static TokenTextReader STEMS_WO_STOPWORDS = new TokenTextReader() {
		public String getTokenText(Annotation token) {
			// Any non-null StopWord feature marks a stop word, whatever its value, and the token
			// gives null before its tag or stem is read.
			if (token.getFeature(TokenFeatures.StopWord) != null)
				return null;
			if (token.getFeature(TokenFeatures.PosTagUnified) == UnifiedTag.PUNCTUATION)
				return null;

			final String tokenText = token.getFeature(TokenFeatures.Stem);
			return tokenText != null ? StringPool.get(tokenText) : null;
		}
	};

	public final static TokenTextReader WORD_FORMS = new TokenTextReader() {
		public String getTokenText(Annotation token) {
			return token.getText();
		}
	};

	public final static TokenTextReader NORMALIZED_FORMS = new TokenTextReader() {
		public String getTokenText(Annotation token) {
			final String tokenText = token.getFeature(TokenFeatures.NormalizedForm);
			return tokenText != null ? StringPool.get(tokenText) : null;
		}
	};

	public final static TokenTextReader NORMALIZED_WO_STOPWORDS = new TokenTextReader() {
		public String getTokenText(Annotation token) {
			if (token.getFeature(TokenFeatures.StopWord) != null)
				return null;
			if (token.getFeature(TokenFeatures.PosTagUnified) == UnifiedTag.PUNCTUATION)
				return null;

			final String tokenText = token.getFeature(TokenFeatures.NormalizedForm);
			return tokenText != null ? StringPool.get(tokenText) : null;
		}
	};
	
	
	public final static class TagFilter implements TokenTextReader {
		
		private final Set<UnifiedTag> tagFilter;
		private final TypedKey<BaseTypeSystem, String> feature;
		
		/**
		 * The defaults keep adjectives, nouns and proper nouns and read the NormalizedForm
		 * feature.
		 */
		public TagFilter() {
			this.tagFilter = EnumSet.of(UnifiedTag.ADJECTIVE, UnifiedTag.NOUN, UnifiedTag.PROPER_NOUN);
			this.feature = TokenFeatures.NormalizedForm;
		}
		
		public TagFilter(Set<UnifiedTag> tagFilter,
				TypedKey<BaseTypeSystem, String> feature) {
			super();
			this.tagFilter = tagFilter;
			this.feature = feature;
		}

		public String getTokenText(Annotation token) {
			
			if (token.getFeature(TokenFeatures.StopWord) != null)
				return null;
			
			final UnifiedTag tag = token.getFeature(TokenFeatures.PosTagUnified);
			// A null filter turns the tag check off. When a filter is set, a token with no unified
			// tag is dropped, because the set does not contain null.
			if (tagFilter != null && ! tagFilter.contains(tag)) {
				return null;
			}
			
			// A null feature falls back to the surface text. Unlike the constant readers, the
			// result here does not go through StringPool.
			return feature == null ? token.getText() : token.getFeature(feature);
		}
		
	}
	
}
