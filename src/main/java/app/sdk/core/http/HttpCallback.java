package app.sdk.core.http;

/**
 * Hears the result of an HttpCall on the thread that ran it.
 */
public interface HttpCallback {
    /**
     * code is the HTTP status, with 206 given as 200, or a negative code when no answer came:
     * HttpCall.CONNECTION_FAILED.
     */
    public void onResponse(HttpCall call, int code);
}
