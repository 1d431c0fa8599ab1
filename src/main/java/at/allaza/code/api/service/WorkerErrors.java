/*
 * Lists the outcome kinds a WorkerLogMessage records, NoError among them.
 */
package at.allaza.code.api.service;

public enum WorkerErrors {
	NoError,
	DownloadError,
	ProcessError,
	SendError
}
