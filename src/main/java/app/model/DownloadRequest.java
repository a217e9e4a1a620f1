/*
 * The fields Reporter turns into the type and appId query parameters.
 */
package app.model;

/**
 * A report to the store server. type 1 says an app's page was opened.
 */
public class DownloadRequest {

	public int type;
	public String appId;
}
