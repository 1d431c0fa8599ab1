/*
 * Stand-in for the enrichment service that at.allaza.code.api.service.EnrichmentServiceClient posts
 * to; the real service cannot be had here. A JDK HttpServer on localhost (JDK only):
 *   POST {base}/upload       one DocumentInfo as JSON
 *   POST {base}/uploadBatch  a JSON array of DocumentInfo
 * It keeps each document as it was received (the JSON text) and answers the POST with the documents
 * it kept from it; GET on any path lists all documents kept so far as one JSON array. It does not
 * download the PDFs, extract entities or call back the callback URL as the real service does.
 *
 * Run: java stubs/enrichment/EnrichmentServiceStub.java [port]   (default 8090, 0 = a free port)
 */
package enrichment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EnrichmentServiceStub {
	private final HttpServer server;
	private final List<String> documents = new CopyOnWriteArrayList<>();

	public EnrichmentServiceStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Base URL to hand to EnrichmentServiceClient. */
	public String getUrl() {
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
		String path = exchange.getRequestURI().getPath();
		boolean post = exchange.getRequestMethod().equals("POST");
		List<String> received;
		if (post && path.endsWith("/upload") && body.startsWith("{") && body.endsWith("}")) {
			received = List.of(body);
		} else if (post && path.endsWith("/uploadBatch") && body.startsWith("[") && body.endsWith("]")) {
			received = elements(body);
		} else if (exchange.getRequestMethod().equals("GET")) {
			send(exchange, 200, documents);
			return;
		} else {
			send(exchange, 400, List.of());
			return;
		}
		documents.addAll(received);
		send(exchange, 200, received);
	}

	private static void send(HttpExchange exchange, int status, List<String> json) throws IOException {
		byte[] bytes = ("[" + String.join(",", json) + "]").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
	/** The top-level elements of a JSON array, each as written. */
	private static List<String> elements(String array) {
		List<String> result = new ArrayList<>();
		int depth = 0;
		int start = 1;
		boolean inString = false;
		for (int i = 1; i < array.length(); i++) {
			char c = array.charAt(i);
			if (inString) {
				if (c == '\\') {
					i++;
				} else if (c == '"') {
					inString = false;
				}
			} else if (c == '"') {
				inString = true;
			} else if (c == '{' || c == '[') {
				depth++;
			} else if ((c == '}' || c == ']') && depth > 0) {
				depth--;
			} else if (c == ',' || c == ']') {
				String element = array.substring(start, i).trim();
				if (!element.isEmpty()) {
					result.add(element);
				}
				start = i + 1;
			}
		}
		return result;
	}

	public static void main(String[] args) throws IOException {
		EnrichmentServiceStub stub = new EnrichmentServiceStub(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("Enrichment service stand-in listening at " + stub.getUrl());
	}
}
