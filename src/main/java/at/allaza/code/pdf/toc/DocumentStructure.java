/*
 * Holds the heading level of each block and the paragraph information, both set once by a
 * package-private constructor and then only read.
 */
package at.allaza.code.pdf.toc;

import at.allaza.code.api.pdf.Block;

import java.util.Map;

public class DocumentStructure {
    private final Map<Block, Integer> blockToLevelMap;
    private final ParagraphInformation paragraphInformation;

    DocumentStructure(Map<Block, Integer> blockToLevelMap, ParagraphInformation paragraphInformation) {
        this.blockToLevelMap = blockToLevelMap;
        this.paragraphInformation = paragraphInformation;
    }

    /**
     * Returns null for any block that has no entry in the map.
     */
    public Integer getHeadingLevel(Block block) {
        return blockToLevelMap.get(block);
    }

    public ParagraphInformation getParagraphInformation() {
        return paragraphInformation;
    }
}
