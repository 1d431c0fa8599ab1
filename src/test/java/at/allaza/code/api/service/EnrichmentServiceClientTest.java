/*
 * Runs the enrichment client and the generic JSON REST client against an in-process stub service.
 * The stub is created with port 0 before each test, reached through getUrl and stopped afterwards.
 * The tests upload documents singly, in a batch and as raw JSON, read back what the stub holds,
 * and check that a refused upload surfaces as an HTTP error.
 */
package at.allaza.code.api.service;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.jersey.api.client.UniformInterfaceException;

import enrichment.EnrichmentServiceStub;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EnrichmentServiceClientTest {
	private EnrichmentServiceStub service;

	@BeforeEach
	void start() throws Exception {
		service = new EnrichmentServiceStub(0);
	}

	@AfterEach
	void stop() {
		service.stop();
	}

	private static DocumentInfo info(String uri) {
		// Priority is true and entity extraction false, as the assertions below expect; the PDF
		// URL is derived from the uri.
		return new DocumentInfo(uri, "http://localhost/" + uri + ".pdf", "http://localhost/cb", true, false);
	}

	@Test
	void uploadsSingleBatchAndJsonDocuments() throws Exception {
		EnrichmentServiceClient client = new EnrichmentServiceClient(service.getUrl());
		DocumentInfo first = info("doc1");
		first.getModelUrls().add("http://localhost/model");
		client.upload(first);
		client.uploadBatch(List.of(info("doc2"), info("doc3")));
		client.upload("{\"uri\":\"doc4\",\"extractEntities\":true}");

		// Reading the root returns everything uploaded in order: doc1, then the batch doc2 and
		// doc3, then the raw doc4.
		DocumentInfo[] held = client.get("", DocumentInfo[].class);
		assertEquals(4, held.length);
		assertEquals("doc1", held[0].getUri());
		assertEquals("http://localhost/doc1.pdf", held[0].getPdfUrl());
		assertEquals("http://localhost/cb", held[0].getCallbackUrl());
		assertTrue(held[0].isPriority());
		assertFalse(held[0].isExtractEntities());
		assertEquals(List.of("http://localhost/model"), held[0].getModelUrls());
		assertEquals("doc3", held[2].getUri());
		assertEquals("doc4", held[3].getUri());
		// The raw JSON is the only upload that sets extractEntities.
		assertTrue(held[3].isExtractEntities());
	}

	@Test
	void postsWithTypedResponseAndTimeoutThenGets() throws Exception {
		JsonRestClient client = new JsonRestClient(service.getUrl(), 5);
		DocumentInfo[] kept = client.post("upload", DocumentInfo[].class, info("a"));
		assertEquals("a", kept[0].getUri());
		kept = client.post("uploadBatch", DocumentInfo[].class, new DocumentInfo[] {info("b")}, 5);
		assertEquals("b", kept[0].getUri());
		// Both posts are held, so the list holds two documents.
		assertEquals(2, client.get("list", DocumentInfo[].class).length);
		// Asking for Void yields null instead of a parsed body.
		assertNull(client.get("list", Void.class));
	}

	@Test
	void aRefusedUploadThrows() throws Exception {
		EnrichmentServiceClient client = new EnrichmentServiceClient(service.getUrl());
		// the stand-in answers 400 to an upload that is not one JSON object
		UniformInterfaceException e = assertThrows(UniformInterfaceException.class, () -> client.upload("[]"));
		assertEquals(400, e.getResponse().getStatus());
	}
}
