/*
 * Wraps one HTTP download as a state machine (INITIALIZED, PENDING, RUNNING, PAUSED, FINISHING,
 * ERROR) that the DownloadManager singleton lists and persists. start hands the task to the
 * manager, which enqueues its HttpCall. The call reports back through onResponse, and writeStream
 * copies the body into the target path plus ApiKeys.decode(67), then renames it onto the target at
 * end of stream. Every setState persists the change through the manager and notifies listeners,
 * and FINISHING cancels the task, removing it from the list and the table. restart rebuilds the
 * call with range headers and re-enqueues it through the manager.
 */
package app.download;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.sdk.core.http.DefaultHttpCall;
import app.sdk.core.http.HttpCall;
import app.sdk.core.http.HttpCallback;
import app.sdk.core.http.HttpRequest;
import app.sdk.core.util.ApiKeys;

public class DownloadTask implements HttpCallback {

    /**
     * Default state of a download
     */
    public static final int INITIALIZED = 0;

    /**
     * When download task is added to queue
     */
    public static final int PENDING = 1;

    /**
     * When download task is running
     */
    public static final int RUNNING = 2;

    /**
     * When download task is paused
     */
    public static final int PAUSED = 3;

    /**
     * When download task is finished post processing
     */
    public static final int FINISHING = 4;
    /**
     * When download task errored out
     */
    public static final int ERROR = 5;

    private int taskId;
    private File file;                 //Download file.
    private String url;                     //Download URL
    /**
     * Volatile because writeStream's loop polls it while other threads may change it, for example
     * through cancel.
     */
    private volatile int state;           // Download State
    /**
     * -1 until parsed from a 200 response's header; see getTotalLength.
     */
    private long totalLength;
    /**
     * Bytes on disk so far: set from the existing partial file length in resume mode, then grown
     * per chunk.
     */
    private long downloaded;
    private String contentType;
    private String etag;
    /**
     * 1 requests a ranged resume from the current partial file length; any other value restarts
     * from byte 0.
     */
    private int resumeMode;
    private int retries = 3;
    private DownloadManager manager;
    /**
     * Copy-on-write, so listeners may be added while a download thread is iterating them.
     */
    private List listeners = new CopyOnWriteArrayList<>();
    private long createTime;
    private BufferedInputStream input;
    private String tag;
    private HttpCall response;

    /**
     * Rebuilds a stored task. It does not call initialize, so the callback and range header are
     * only set if restart later runs reset.
     */
    DownloadTask(Context context, TaskRecord record) {
        HttpRequest httpRequest = new HttpRequest(record.url);
        this.taskId = record.taskId;
        this.response = new DefaultHttpCall(context, httpRequest);
        this.manager = DownloadManager.peekInstance();
        this.url = record.url;
        this.file = new File(record.path);
        this.downloaded = record.downloadedLength;
        this.totalLength = record.totalLength;
        this.state = record.state;
        this.contentType = record.contentType;
        this.etag = record.etag;
        this.resumeMode = record.resumeMode;
        this.tag = record.tag;
        this.createTime = record.createTime;
    }

    /**
     * DownloadManager.getInstance must have run first, because peekInstance supplies the context;
     * taskId stays 0.
     */
    public DownloadTask(
            final String url,
            File file,
            int resumeMode) {

        this.file = file;
        this.url = url;
        this.response = new DefaultHttpCall(DownloadManager.peekInstance().context, new HttpRequest(url));
        this.totalLength = -1;
        this.state = INITIALIZED;
        this.resumeMode = resumeMode;
        this.createTime = System.currentTimeMillis();
        this.initialize();
    }

    private void writeStream(InputStream in) {
        RandomAccessFile out = null;
        try {
            File tempFile = new File(file.getAbsolutePath() + ApiKeys.decode(67));
            File fileParent = tempFile.getParentFile();
            if (!fileParent.exists()) {
                fileParent.mkdirs();
            }
            out = new RandomAccessFile(tempFile, ApiKeys.decode(89));
            // In resume mode the response must carry header ApiKeys.decode(73) equal to
            // ApiKeys.decode(72); otherwise resume is turned off for the next attempt and the task
            // fails.
            if (resumeMode == 1) {

                if (!ApiKeys.decode(72).equalsIgnoreCase((String) response.getHeaderFields().get(ApiKeys.decode(73)))) {
                    resumeMode = 0;
                    onWriteError(null);
                    throw new RuntimeException(ApiKeys.decode(77));
                }

                String contentRange = (String) response.getHeaderFields().get(ApiKeys.decode(74));
                // Without this header the file pointer stays at 0, and the new body overwrites
                // existing bytes from the start.
                if (contentRange != null) {
                    // The text from index 6 is split on ApiKeys.decode(75), and its first piece is
                    // the start offset, which must equal the bytes already on disk; for example,
                    // 1024 matches only a 1024-byte file.
                    long start = Long.parseLong(contentRange.substring(6).split(ApiKeys.decode(75))[0]);
                    if (start != out.length()) {
                        throw new RuntimeException(ApiKeys.decode(76));
                    }
                    out.seek(out.length());
                }
            }
            byte[] buffer = new byte[4096];
            int count = 0;
            // The loop also stops when state leaves RUNNING from elsewhere. count is then not -1,
            // so the temp file is kept for a resume and FINISHING is not set.
            while (state == RUNNING && (count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                // count is the chunk size, so listeners get per-chunk deltas while downloaded
                // holds the running total.
                downloaded += count;
                for (DownloadListener listener : (List<DownloadListener>) listeners) {
                    listener.onProgress(this, count);
                }
            }

            if (count == -1) {
                // Reaching end of stream moves the partial file onto the target path before
                // FINISHING, which setState turns into a cancel once the manager is ready.
                tempFile.renameTo(file);
                this.setState(DownloadTask.FINISHING);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including the resume checks above, ends in ERROR; the partial file is
            // left in place for a later restart.
            onWriteError(e);
            this.setState(ERROR);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Closing the call here runs on every exit, so each writeStream consumes its call;
            // restart builds a new one through reset.
            response.close();
        }
    }

    /**
     * The exception is not used; the method only moves the task to ERROR.
     */
    private void onWriteError(Exception e) {
        setState(ERROR);
    }

    /**
     * Does nothing unless both file and url are set. The range value is ApiKeys.decode(69), then
     * the partial length and a dash; for example, 5000 bytes on disk gives the prefix plus 5000-.
     */
    private void initialize() {
        if (file != null && url != null) {
            response.setCallback(this);
            //support resume mode no resume mode
            if (resumeMode == 1) {
                long tempFileLength = getFileLength();
                this.downloaded = tempFileLength;
                String content = ApiKeys.decode(69) + tempFileLength + "-";
                response.getRequest().setHeader(ApiKeys.decode(70), content);
            } else {
                this.downloaded = 0;
                response.getRequest().setHeader(ApiKeys.decode(70), ApiKeys.decode(71));
            }
            this.manager = DownloadManager.peekInstance();
        }
    }

    /**
     * Order matters. A fresh call replaces the closed one, then headers and callback are set.
     * PENDING makes onResponse accept the result, and only then does stopTask reset and enqueue
     * the call.
     */
    private void reset() {

        response = new DefaultHttpCall(DownloadManager.peekInstance().context, new HttpRequest(url));
        applyHeaders();
        initialize();
        setState(PENDING);
        manager.stopTask(this);
    }

    /**
     * Returns 0 when the partial file is absent or not a regular file.
     */
    private long getFileLength() {
        long tempFileLength = 0;
        File tempFile = new File(file.getAbsoluteFile() + ApiKeys.decode(67));
        if (tempFile.exists() && tempFile.isFile()) {
            tempFileLength = tempFile.length();
        }

        return tempFileLength;
    }

    /**
     * Sets the fixed request headers plus the same range header initialize sets; in reset,
     * initialize runs after this and writes the range header again.
     */
    private void applyHeaders() {
        if (response != null) {
            response.getRequest().setHeader(ApiKeys.decode(79), ApiKeys.decode(80));
            response.getRequest().setHeader(ApiKeys.decode(81), ApiKeys.decode(82));
            response.getRequest().setHeader(ApiKeys.decode(83), ApiKeys.decode(84));
            if (resumeMode == 1) {
                long tempFileLength = getFileLength();
                this.downloaded = tempFileLength;
                String content = ApiKeys.decode(69) + tempFileLength + "-";
                response.getRequest().setHeader(ApiKeys.decode(70), content);
            } else {
                response.getRequest().setHeader(ApiKeys.decode(70), ApiKeys.decode(71));
                this.downloaded = 0;
            }
            response.getRequest().setHeader(ApiKeys.decode(85), ApiKeys.decode(86));
            response.getRequest().setHeader(ApiKeys.decode(87), ApiKeys.decode(88));
        }
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    /**
     * Null and already-added listeners are ignored.
     */
    public void addListener(DownloadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onResponse(HttpCall response, int statusCode) {
        // Results arriving in INITIALIZED, PAUSED, FINISHING or ERROR are dropped, so a cancelled
        // or paused task never writes.
        switch (state) {
            case INITIALIZED:
                return;
            case PENDING:
            case RUNNING:
                switch (statusCode) {
                    // -4 and CONNECTION_FAILED read from the fallback stream and -2 is ignored. Any
                    // other non-200 code closes the call and ends in ERROR.
                    case -4:
                    case HttpCall.CONNECTION_FAILED:
                        setState(RUNNING);
                        writeStream(response.getFallbackStream());
                        return;
                    case -2:
                        return;
                    case HttpURLConnection.HTTP_OK:
                        setState(RUNNING);
                        input = new BufferedInputStream(response.getInputStream(), 4096);
                        // totalLength is cleared so getTotalLength parses it again from this
                        // response.
                        totalLength = -1;
                        totalLength = getTotalLength();
                        writeStream(input);
                        return;
                    default:
                        response.close();
                        setState(ERROR);
                        return;
                }
        }

    }

    public String getTag() {
        return tag;
    }

    //call when state changed,need manager change db.
    void setState(int newState) {
        // Repeating the current state does nothing. For FINISHING with a ready manager, cancel
        // runs first: it nests setState(INITIALIZED), which persists and notifies INITIALIZED,
        // then removes the row and closes the call. Listeners then get FINISHING while the field
        // already holds INITIALIZED.
        if (newState != state) {
            state = newState;
            if (newState == FINISHING && manager.isReady()) {
                cancel();
            } else {
                manager.updateTask(this);
            }
            for (DownloadListener listener : (List<DownloadListener>) listeners) {
                listener.onStateChanged(this, newState);
            }
        }
    }


    public HttpCall getResponse() {
        return response;
    }

    public File getFile() {
        return file;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Two tasks are equal when url and file match. A task with a null url or file equals nothing,
     * not even itself, so the manager never finds it.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof DownloadTask) {
            DownloadTask o = (DownloadTask) obj;
            String thisUrl = this.getUrl();
            if (thisUrl != null && this.file != null && thisUrl.equals(o.getUrl()) && this.file.equals(o.getFile())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * An existing target file short-circuits to FINISHING. Otherwise only INITIALIZED tasks act,
     * and a task the manager does not list yet is added.
     */
    public void start() {
        if (fileExists()) {
            setState(FINISHING);
            return;
        }
        switch (state) {
            case INITIALIZED:
                DownloadTask task = manager.findTask(this);
                if (task == null) {
                    downloaded = 0;
                    setState(PENDING);
                    manager.addTask(this);
                } else {
                    // findTask found an equal task, so isQueued is true and this reduces to:
                    // replace the listed task only when it is FINISHING or ERROR.
                    if (!(manager.isQueued(this) && task.state != FINISHING && task.state != ERROR)) {
                        if (file != null) {
                            setState(PENDING);
                            manager.discardTask(task);
                            manager.addTask(this);
                        }
                    }
                }
                break;
        }

    }

    /**
     * Attempt to restart download task
     */
    public void restart() {
        // Only ERROR and PAUSED tasks restart; other states are ignored.
        switch (state) {
            case ERROR:
            case PAUSED:
                reset();
                break;
        }
    }


    /**
     * State is set first, so a running writeStream loop stops at its next check and the row is
     * updated before deleteTask removes it.
     */
    public void cancel() {
        setState(INITIALIZED);
        manager.deleteTask(this);
    }

    public int getState() {
        return state;
    }


    public long getTotalLength() {
        if (response == null) {
            return totalLength;
        }
        // Parsed once from the response, only on HTTP 200 while still -1. The text after the last
        // "/" is used, e.g. ".../2048" gives 2048.
        if (this.totalLength == -1 && response.getResponseCode() == HttpURLConnection.HTTP_OK) {
            Map headerFields = response.getHeaderFields();
            if (headerFields != null) {
                String content = (String) headerFields.get(ApiKeys.decode(74));
                if (null != content) {
                    content = content.substring(content.lastIndexOf("/") + 1).trim();
                    totalLength = Long.parseLong(content);
                }
            }
        }
        return totalLength;
    }

    public long getDownloaded() {
        return downloaded;
    }


    /**
     * Read from header ApiKeys.decode(78) of a 200 response and cached once non-null.
     */
    public String getContentType() {
        if (contentType == null) {
            if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Map headerFields = response.getHeaderFields();
                if (headerFields != null) {
                    contentType = (String) headerFields.get(ApiKeys.decode(78));
                }
            }
        }
        return contentType;
    }


    public String getEtag() {
        return etag;
    }


    public int getResumeMode() {
        return resumeMode;
    }

    public String getUrl() {
        return url;
    }


    /**
     * False when no file is set.
     */
    public boolean fileExists() {
        return file != null ? file.exists() : false;

    }
}
