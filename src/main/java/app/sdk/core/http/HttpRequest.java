/*
 * Holds a URL and an ordered, mutable header map. getHeaders returns the live map, so changes made
 * through it reach the next run of a call using this request.
 */
package app.sdk.core.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A GET request: its URL and the headers to send, in the order they were set.
 */
public class HttpRequest {

    private String url;
    private Map<String, String> headers = new LinkedHashMap<String, String>();

    public HttpRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * A second value for the same name replaces the first.
     */
    public void setHeader(String name, String value) {
        headers.put(name, value);
    }
}
