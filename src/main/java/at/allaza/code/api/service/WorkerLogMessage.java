/*
 * Records one worker run in public fields: its outcome, the count of extracted entities, the time
 * spent on each step and the DocumentInfo it handled.
 */
package at.allaza.code.api.service;

import java.util.Date;

public class WorkerLogMessage {

	public Date date;
	public WorkerErrors errorType;
	public int extractedEntities;
	public float totalTime;
	public float downloadTime;
	public float processingTime;
	public float imageCacheTime;
	public float sendTime;
	public String errorMessage;
	public DocumentInfo info;
	
	/**
	 * Leaves date and info null and every number zero, for code that fills the fields afterwards.
	 */
	public WorkerLogMessage() {
		
	}
	
	public WorkerLogMessage(WorkerErrors errorType,
			int extractedEntities, float totalTime, float downloadTime,
			float processingTime, float imageCacheTime, float sendTime, String errorMessage, DocumentInfo info) {
		super();
		// Stamped with the moment of construction, not a time passed in.
		this.date = new Date();
		this.errorType = errorType;
		this.extractedEntities = extractedEntities;
		this.totalTime = totalTime;
		this.downloadTime = downloadTime;
		this.processingTime = processingTime;
		this.imageCacheTime = imageCacheTime;
		this.sendTime = sendTime;
		this.errorMessage = errorMessage;
		this.info = info;
	}
	
}
