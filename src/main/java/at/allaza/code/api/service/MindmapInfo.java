/*
 * Pairs a URI with a Mindmap and offers parse to build such a pair from JSON text.
 */
package at.allaza.code.api.service;

import at.allaza.code.api.mindmap.Mindmap;

import org.codehaus.jackson.map.ObjectMapper;

public class MindmapInfo {

	private String uri;
	private Mindmap mindmap;
	
	public String getUri() {
		return uri;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}
	public Mindmap getMindmap() {
		return mindmap;
	}
	public void setMindmap(Mindmap mindmap) {
		this.mindmap = mindmap;
	}
	
	// ** little helpers **
	
	private static final ObjectMapper mapper = new ObjectMapper();

	/**
	 * Reads the JSON with Jackson into a MindmapInfo; malformed JSON or properties the class lacks
	 * make readValue throw.
	 */
	public static MindmapInfo parse(String json) throws Exception {
		synchronized (mapper) {
		    return new ObjectMapper().readValue(json, MindmapInfo.class);
		}
	}
}
