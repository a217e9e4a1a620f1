/*
 * Reads and writes download task rows in the TaskDbHelper table, one row per record, matched by
 * url and path for deletes and updates. Every method is synchronized on the store, and each one
 * opens a database through the helper and closes it before returning.
 */
package app.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.sdk.core.util.ApiKeys;

class TaskStore {

    private TaskDbHelper dbHelper;

    /**
     * Static so TaskDbHelper can use it as the database and table name; resolved once when the
     * class loads.
     */
    static String tableName = ApiKeys.decode(21);

    public TaskStore(Context context) {

        dbHelper = new TaskDbHelper(context);
    }

    /**
     * Returns every row as a TaskRecord in table order; an empty table gives an empty list. Column
     * names must match those TaskDbHelper.onCreate creates.
     */
    public synchronized List loadAll() {
        List tasks = new ArrayList();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query(tableName, null, null, null, null, null, null);
        while (c.moveToNext()) {
            TaskRecord task = new TaskRecord();
            // id holds the task id; the ApiKeys.decode(22) primary key column is never read.
            task.taskId = c.getInt(c.getColumnIndex("id"));
            task.url = c.getString(c.getColumnIndex(ApiKeys.decode(23)));
            task.path = c.getString(c.getColumnIndex(ApiKeys.decode(24)));
            task.downloadedLength = c.getLong(c.getColumnIndex(ApiKeys.decode(25)));
            task.totalLength = c.getLong(c.getColumnIndex(ApiKeys.decode(26)));
            task.state = c.getInt(c.getColumnIndex(ApiKeys.decode(27)));
            task.contentType = c.getString(c.getColumnIndex(ApiKeys.decode(28)));
            task.etag = c.getString(c.getColumnIndex(ApiKeys.decode(29)));
            task.resumeMode = c.getInt(c.getColumnIndex(ApiKeys.decode(30)));
            task.tag = c.getString(c.getColumnIndex(ApiKeys.decode(31)));
            task.createTime = c.getLong(c.getColumnIndex(ApiKeys.decode(32)));
            tasks.add(task);
        }
        c.close();
        db.close();
        return tasks;
    }

    /**
     * Always adds a new row without checking for one with the same url and path; DownloadManager
     * checks its list first.
     */
    public synchronized void insertRecord(TaskRecord task) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", task.taskId);
        values.put(ApiKeys.decode(23), task.url);
        values.put(ApiKeys.decode(24), task.path);
        values.put(ApiKeys.decode(25), task.downloadedLength);
        values.put(ApiKeys.decode(26), task.totalLength);
        values.put(ApiKeys.decode(27), task.state);
        values.put(ApiKeys.decode(28), task.contentType);
        values.put(ApiKeys.decode(29), task.etag);
        values.put(ApiKeys.decode(30), task.resumeMode);
        values.put(ApiKeys.decode(31), task.tag);
        values.put(ApiKeys.decode(32), task.createTime);
        db.insert(tableName, null, values);
        db.close();
    }

    public synchronized void deleteRecord(TaskRecord task) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // ApiKeys.decode(33) takes url then path as its two arguments, so every row sharing both
        // is deleted, duplicates included.
        db.delete(tableName, ApiKeys.decode(33), new String[]{task.url, task.path});
        db.close();
    }

    public synchronized void updateRecord(TaskRecord task) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", task.taskId);
        values.put(ApiKeys.decode(23), task.url);
        values.put(ApiKeys.decode(24), task.path);
        values.put(ApiKeys.decode(25), task.downloadedLength);
        values.put(ApiKeys.decode(26), task.totalLength);
        values.put(ApiKeys.decode(27), task.state);
        values.put(ApiKeys.decode(28), task.contentType);
        values.put(ApiKeys.decode(29), task.etag);
        values.put(ApiKeys.decode(30), task.resumeMode);
        values.put(ApiKeys.decode(31), task.tag);
        values.put(ApiKeys.decode(32), task.createTime);
        // Overwrites all columns of every row matching url and path; if none match, nothing is
        // written and no row is added.
        db.update(tableName, values, ApiKeys.decode(33), new String[]{task.url, task.path});
        db.close();
    }
}
