/*
 * Sends documents to an enrichment service as JSON POSTs to the upload and uploadBatch paths,
 * discarding any reply body and failing on a status of 300 or more.
 */
package at.allaza.code.api.service;

import java.util.List;

public class EnrichmentServiceClient extends JsonRestClient {
	public EnrichmentServiceClient(String baseUrl) throws Exception {
		super(baseUrl);
	}
	 	
	public void upload(DocumentInfo info) throws Exception {
		post("upload", Void.class, info);
	}
	
	public void uploadBatch(List<DocumentInfo> infos) throws Exception {
		// The list is sent as a JSON array, so an empty list posts [].
		post("uploadBatch", Void.class, infos.toArray(new DocumentInfo[infos.size()]));
	}
	
	// posts an already serialized JSON document
	public void upload(String infoJson) throws Exception {
		post("upload", Void.class, infoJson);
	}
}
