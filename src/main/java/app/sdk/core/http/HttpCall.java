/*
 * Ties HttpQueue, which runs calls, to their callers. A call carries its request, reports through
 * a single callback, gives out its status, headers and body, and can be closed or reset to run
 * again.
 */
package app.sdk.core.http;

import java.io.InputStream;
import java.util.Map;

/**
 * One HTTP exchange. run() sends the request and hands the answer to the callback; HttpQueue
 * runs it off the main thread.
 */
public interface HttpCall extends Runnable {

    /**
     * The code a callback gets when the connection or the request failed.
     */
    public static final int CONNECTION_FAILED = -3;

    public HttpRequest getRequest();

    public void setCallback(HttpCallback callback);

    public int getResponseCode();

    /**
     * Each header's value as one String, looked up by name whatever its case.
     */
    public Map getHeaderFields();

    public InputStream getInputStream();

    /**
     * What to read when the request failed: a stream whose reads throw the failure.
     */
    public InputStream getFallbackStream();

    public void close();

    /**
     * Makes the call ready to run again with the same request.
     */
    public void reset();
}
