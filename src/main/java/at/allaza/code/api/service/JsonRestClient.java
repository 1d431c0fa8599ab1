/*
 * Wraps a Jersey client with the Jackson JSON provider to send GET and POST requests under a base
 * URL and turn the JSON reply into a given class. Each call resolves its path against baseUrl and
 * checks the status. It then either reads the entity or, for Void.class, closes the response and
 * returns null. Timeouts are given in seconds and set once on the shared client.
 */
package at.allaza.code.api.service;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;

import org.codehaus.jackson.jaxrs.JacksonJsonProvider;

public class JsonRestClient {
	private final Client client;
	private String baseUrl;
	
	public JsonRestClient(String baseUrl) {
		// Defaults to 120 seconds, which becomes 120000 ms for both connect and read.
		this(baseUrl, 120);
	}
	
	public JsonRestClient(String baseUrl, int timeOut) {
		this.baseUrl = baseUrl;
		ClientConfig cfg = new DefaultClientConfig();
		cfg.getClasses().add(JacksonJsonProvider.class);
		client = Client.create(cfg);
		// Seconds are multiplied by 1000 in int arithmetic, so values above 2147483 overflow.
		client.setConnectTimeout(timeOut * 1000);
		client.setReadTimeout(timeOut * 1000);
	}
	
	public <T> T post(String path, Class<T> responseClass, Object params) throws Exception {
		WebResource service = client.resource(baseUrl);
				
		ClientResponse response = service.path(path).type("application/json").post(ClientResponse.class, params);
		// A status of 300 or more is a failed request; the exception buffers and closes the body.
		if(response.getStatus() >= 300)
			throw new UniformInterfaceException(response);

		// Void.class skips reading the body, and closing releases the response's resources.
		if(responseClass == Void.class) {
			response.close();
			return null;
		}
		
		// The Jackson provider registered in the constructor maps the JSON body to responseClass;
		// the response is closed only after it has been read.
		T result = response.getEntity(responseClass);
		response.close();
	
		return result;
	}
	
	public <T> T post(String path, Class<T> responseClass, Object params, int timeOut) throws Exception {		
		WebResource service = client.resource(baseUrl);
		// The read timeout is set on this request's resource only; the shared client keeps its own.
		service.setProperty(ClientConfig.PROPERTY_READ_TIMEOUT, timeOut * 1000);
				
		ClientResponse response = service.path(path).type("application/json").post(ClientResponse.class, params);
		if(response.getStatus() >= 300)
			throw new UniformInterfaceException(response);

		if(responseClass == Void.class) {
			response.close();
			return null;
		}
		
		T result = response.getEntity(responseClass);
		response.close();
	
		return result;
	}
	
	public <T> T get(String path, Class<T> responseClass) throws Exception {	
		WebResource service = client.resource(baseUrl);
				
		ClientResponse response = service.path(path).type("application/json").get(ClientResponse.class);
		if(response.getStatus() >= 300)
			throw new UniformInterfaceException(response);

		if(responseClass == Void.class) {
			response.close();
			return null;
		}
		
		T result = response.getEntity(responseClass);
		response.close();

		return result;
	}
}
