/*
 * Keeps a process-wide list of download tasks, mirrors it into a TaskStore table and passes each
 * task's HTTP call to a shared HttpQueue. The first getInstance reloads stored rows, drops
 * finished, blank-URL or 30-day-old ones, and merges duplicates. DownloadTask calls addTask,
 * stopTask, updateTask and deleteTask as its state moves. These lock on the task list, so the list
 * and the table change together.
 */
package app.download;

import android.content.Context;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.sdk.core.http.HttpQueue;
import app.sdk.core.util.ApiKeys;

public class DownloadManager {

    Context                            context;                           //app context.
    /**
     * Membership uses DownloadTask.equals, which compares url and file; the list is also the lock
     * object for the mutating methods.
     */
    private List                       tasks;                             //Download Task list.
    /**
     * False while stored rows are loading; DownloadTask.setState only cancels a FINISHING task
     * once this is true.
     */
    private boolean                    ready;
    private TaskStore store;
    private HttpQueue                  queue;
    private static DownloadManager     instance;

    private DownloadManager(Context context) {
        // Set before any row is loaded, because each rebuilt DownloadTask takes its manager from
        // peekInstance.
        instance = this;
        this.context = context;
        queue = new HttpQueue();
        tasks = new CopyOnWriteArrayList();
        store = new TaskStore(context);
        List<TaskRecord> records = store.loadAll();
        for (TaskRecord record : records) {
            DownloadTask task = new DownloadTask(context, record);
            int state = task.getState();
            if (state == DownloadTask.FINISHING || (task.getUrl() != null && "".equals(task.getUrl().trim()))) {
                discardTask(task);
                continue;
            }

            // Thirty days in milliseconds: 1000L*60*60*24*30 = 2,592,000,000. The L keeps the
            // product in long arithmetic.
            boolean isExpired = (System.currentTimeMillis() - task.getCreateTime()) > 1000L * 60 * 60 * 24 * 30;
            if (isExpired) {
                discardTask(task);
                continue;
            }
            //未下载完成的 都放到失败状态里
            switch (state) {
                case DownloadTask.INITIALIZED:
                    // An INITIALIZED row whose file at getFile plus ApiKeys.decode(67) is missing
                    // has nothing to resume, so it is marked ERROR.
                    if (!new File(task.getFile().getAbsoluteFile() + ApiKeys.decode(67)).exists()) {
                        task.setState(DownloadTask.ERROR);
                    }
                    break;
                case DownloadTask.PENDING:
                case DownloadTask.RUNNING:
                case DownloadTask.PAUSED:
                    task.setState(DownloadTask.ERROR);
                    break;
            }
            if (!isQueued(task)) {
                tasks.add(task);
            } else {
                // discardTask takes the first task off the list and deletes every row of the pair,
                // so the first is put back with one row.
                DownloadTask first = findTask(task);
                discardTask(task);
                tasks.add(first);
                store.insertRecord(toRecord(first));
            }
        }
        ready = true;
    }

    /**
     * Null until getInstance has run; DownloadTask's public constructor needs it set.
     */
    public static DownloadManager peekInstance(){
        return  instance;
    }

    public synchronized static DownloadManager getInstance(Context context) {
        if (instance == null) {
            context = context.getApplicationContext();
            instance = new DownloadManager(context);
        }
        return instance;
    }

    private TaskRecord toRecord(DownloadTask task) {
        TaskRecord record = new TaskRecord();
        record.taskId = task.getTaskId();
        record.url = task.getUrl();
        record.path = task.getFile() == null ? "" : task.getFile().toString();
        record.state = task.getState();
        record.totalLength = task.getTotalLength();
        record.downloadedLength = task.getDownloaded();
        record.contentType = task.getContentType();
        record.etag = task.getEtag();
        record.resumeMode = task.getResumeMode();
        record.tag = task.getTag();
        record.createTime = task.getCreateTime();
        return record;
    }

    public boolean isQueued(DownloadTask task) {
        return tasks.contains(task);
    }

    /**
     * Returns the listed instance equal to the argument, which can be a different object with the
     * same url and file; null if there is none.
     */
    public DownloadTask findTask(DownloadTask task) {
        synchronized (tasks) {
            for (int i = 0; i < tasks.size(); i++) {
                DownloadTask t = (DownloadTask) tasks.get(i);
                if (t.equals(task)) {
                    return t;
                }
            }
            return null;
        }
    }

    public boolean isReady() {
        return ready;
    }

    public List getTasks() {
        return tasks;
    }

    /**
     * A new task is listed, written to the table and its call enqueued; a task already listed is
     * only set back to INITIALIZED, with nothing enqueued.
     */
    void addTask(DownloadTask task) {

        synchronized (tasks) {
            if (!tasks.contains(task)) {
                tasks.add(task);
                store.insertRecord(toRecord(task));
                queue.enqueue(task.getResponse());
            } else {
                task.setState(DownloadTask.INITIALIZED);
            }
        }
    }

    /**
     * Removes the row and closes the call only if the task was listed, so a second call does
     * nothing.
     */
    public void deleteTask(DownloadTask task) {
        synchronized (tasks) {
            if (tasks.remove(task)) {
                store.deleteRecord(toRecord(task));
                task.getResponse().close();
            }
        }
    }

    /**
     * Unlike deleteTask, this deletes rows and closes the call even when the task is not listed,
     * which the constructor needs for rows it never adds.
     */
    public void discardTask(DownloadTask task) {
        synchronized (tasks) {
            tasks.remove(task);
            store.deleteRecord(toRecord(task));
            task.getResponse().close();
        }
    }

    /**
     * Resets the task's call and enqueues it again, only for a listed task; DownloadTask.reset
     * calls this after installing a fresh call and PENDING state.
     */
    void stopTask(DownloadTask task) {
        synchronized (tasks) {
            if (tasks.contains(task)) {
                task.getResponse().reset();
                queue.enqueue(task.getResponse());
            }
        }
    }

    /**
     * Persists only listed tasks, so state changes of a task not yet added never reach the table.
     */
    public void updateTask(DownloadTask task) {
        synchronized (tasks) {
            if (tasks.contains(task)) {
                store.updateRecord(toRecord(task));
            }
        }
    }
}
