/*
 * Checks that MindmapInfo.parse reads the document uri and a nested mindmap object from callback
 * JSON.
 */
package at.allaza.code.api.service;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MindmapInfoTest {
	@Test
	void parsesCallbackJson() throws Exception {
		MindmapInfo info = MindmapInfo.parse("{\"uri\":\"doc1\",\"mindmap\":{\"root\":{\"label\":\"Title\",\"children\":[]}}}");
		assertEquals("doc1", info.getUri());
		assertNotNull(info.getMindmap());
	}
}
