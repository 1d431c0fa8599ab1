/*
 * Checks that a DocumentStructure built from a block-to-level map gives the mapped heading level
 * for a known block and null for a block it was not given.
 */
package at.allaza.code.pdf.toc;

import static org.junit.jupiter.api.Assertions.*;

import at.allaza.code.api.pdf.Block;

import java.util.Map;

import org.junit.jupiter.api.Test;

class DocumentStructureTest {
	@Test
	void headingLevelOfKnownAndUnknownBlock() {
		Block heading = new Block();
		DocumentStructure structure = new DocumentStructure(Map.of(heading, 2), new ParagraphInformation());
		assertEquals(2, structure.getHeadingLevel(heading));
		assertNull(structure.getHeadingLevel(new Block()));
	}
}
