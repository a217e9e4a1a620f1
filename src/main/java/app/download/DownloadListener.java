/*
 * Callbacks a DownloadTask fires per state change and per written chunk.
 */
package app.download;

public interface DownloadListener {
    public void onStateChanged(DownloadTask task, int state);

    public void onProgress(DownloadTask downloadTask, long count);
}
