/*
 * Performs one GET on whichever thread calls run. It opens the connection, copies the request's
 * headers, reads the status and stores each response header, its values joined by commas. The
 * result goes to the callback, which reads and closes the open connection; with no callback the
 * call closes itself. reset clears every result so the same object can run again.
 */
package app.sdk.core.http;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * HttpCall over HttpURLConnection. A 206 answer is reported as 200, since the caller asks for
 * ranges and reads the body only under HTTP_OK.
 */
public class DefaultHttpCall implements HttpCall {

    private HttpRequest request;
    private HttpCallback callback;
    private HttpURLConnection connection;
    private int responseCode;
    /**
     * Ordered case-insensitively, so Content-Range and content-range find the same entry.
     */
    private Map headerFields = new TreeMap(String.CASE_INSENSITIVE_ORDER);
    private IOException failure;

    /**
     * The context is not stored; Reporter passes null here.
     */
    public DefaultHttpCall(Context context, HttpRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            int code = connection.getResponseCode();
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection lists the status line under a null key; it is skipped because
                // the case-insensitive comparator cannot compare null.
                if (field.getKey() != null) {
                    headerFields.put(field.getKey(), String.join(", ", field.getValue()));
                }
            }
            responseCode = code == HttpURLConnection.HTTP_PARTIAL ? HttpURLConnection.HTTP_OK : code;
        } catch (IOException e) {
            failure = e;
            // An IOException from opening, sending or reading the status becomes
            // CONNECTION_FAILED, and the exception is kept for the fallback stream.
            responseCode = CONNECTION_FAILED;
        }
        if (callback != null) {
            callback.onResponse(this, responseCode);
        } else {
            close();
        }
    }

    @Override
    public HttpRequest getRequest() {
        return request;
    }

    @Override
    public void setCallback(HttpCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public Map getHeaderFields() {
        return headerFields;
    }

    @Override
    public InputStream getInputStream() {
        try {
            return connection.getInputStream();
        } catch (IOException e) {
            failure = e;
            // The caller gets a stream that throws the same exception on its first read, instead
            // of an exception here.
            return getFallbackStream();
        }
    }

    @Override
    public InputStream getFallbackStream() {
        return new InputStream() {
            @Override
            public int read() throws IOException {
                throw failure != null ? failure : new IOException(request.getUrl());
            }
        };
    }

    @Override
    public void close() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    @Override
    public void reset() {
        close();
        connection = null;
        failure = null;
        responseCode = 0;
        headerFields.clear();
    }
}
