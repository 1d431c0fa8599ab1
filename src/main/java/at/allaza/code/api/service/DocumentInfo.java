/*
 * Holds one document request as a bean that JAXB and Jackson can map to and from XML or JSON.
 * Unknown JSON properties are skipped on reading, so senders may add fields without breaking it.
 * Callers fill it through the five-argument constructor or the setters.
 */
package at.allaza.code.api.service;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Describes a document sent to the enrichment service.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown=true)
public class DocumentInfo {

	private String uri;
	private String pdfUrl;
	private String callbackUrl;
	private boolean isPriority;
	private boolean extractEntities;
	/**
	 * Starts as an empty list, so getModelUrls returns null only after setModelUrls(null); the
	 * five-argument constructor leaves it empty.
	 */
	private List<String> modelUrls = new ArrayList<>();
	
	/**
	 * Needed by Jackson and JAXB, which create the object first and then call the setters.
	 */
	public DocumentInfo() {}

	public DocumentInfo(String uri, String pdfUrl, String callbackUrl, boolean isPriority, boolean extractEntities) {
		this.uri = uri;
		this.pdfUrl = pdfUrl;
		this.callbackUrl = callbackUrl;
		this.isPriority = isPriority;
		this.extractEntities = extractEntities;
	}
			
	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
	
	
	public String getPdfUrl() {
		return pdfUrl;
	}

	public void setPdfUrl(String pdfUrl) {
		this.pdfUrl = pdfUrl;
	}
	
	public String getCallbackUrl() {
		return callbackUrl;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}


	/**
	 * With isPriority() and setPriority the bean property is named priority, not isPriority.
	 */
	public boolean isPriority() {
		return isPriority;
	}

	public void setPriority(boolean isPriority) {
		this.isPriority = isPriority;
	}

	public boolean isExtractEntities() {
		return extractEntities;
	}

	public void setExtractEntities(boolean extractEntities) {
		this.extractEntities = extractEntities;
	}

	public List<String> getModelUrls() {
		return modelUrls;
	}

	public void setModelUrls(List<String> modelUrls) {
		this.modelUrls = modelUrls;
	}
}
