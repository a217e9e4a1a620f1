/*
 * Plain row holder copied between DownloadTask, via DownloadManager.toRecord, and the TaskStore
 * table columns.
 */
package app.download;

class TaskRecord {

    public int    taskId;
    public String url;
    public String path;
    public long   downloadedLength;
    public long   totalLength = -1;   // -1 not start yet
    public int    state;
    public String contentType;
    public String etag;
    public int    resumeMode;
    public String tag;               // task tag if required
    public long   createTime;
}
