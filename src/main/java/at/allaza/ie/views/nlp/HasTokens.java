/*
 * Access to a span's tokens: all of them, or those whose tag in one of three POS tag sets matches.
 */
package at.allaza.ie.views.nlp;

import at.allaza.ie.postags.PennTreebankTag;
import at.allaza.ie.postags.STTSTag;
import at.allaza.ie.postags.UnifiedTag;

import java.util.List;

public interface HasTokens
{
    List<Token> getTokens();

    List<Token> getTokensByPosTag(PennTreebankTag... tags);

    List<Token> getTokensByPosTag(STTSTag... tags);

    List<Token> getTokensByPosTag(UnifiedTag... tags);
}
