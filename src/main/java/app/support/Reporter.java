/*
 * Builds a GET URL from reportUrl, with type and appId as query parameters, and queues it on
 * Reporter's own HttpQueue. The call has no callback, so it closes its connection after reading
 * the status.
 */
package app.support;

import app.model.DownloadRequest;
import app.sdk.core.http.DefaultHttpCall;
import app.sdk.core.http.HttpQueue;
import app.sdk.core.http.HttpRequest;

/**
 * Sends reports to the store server's report address, off the main thread. The start sets the
 * address from the catalog; with none set, nothing is sent.
 */
public class Reporter {

	public static String reportUrl;
	private static HttpQueue queue = new HttpQueue();

	public static void report(DownloadRequest request) {
		if (reportUrl == null) {
			return;
		}
		String url = reportUrl + "?type=" + request.type + "&appId=" + request.appId;
		queue.enqueue(new DefaultHttpCall(null, new HttpRequest(url)));
	}
}
