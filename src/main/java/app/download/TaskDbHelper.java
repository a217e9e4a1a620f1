/*
 * Creates the SQLite table backing TaskStore and drops it on any version change.
 */
package app.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.sdk.core.util.ApiKeys;

class TaskDbHelper extends SQLiteOpenHelper {

    /**
     * TaskStore.tableName names both the database file and its one table.
     */
    TaskDbHelper(Context context) {
        // Set to the latest Version
        super(context, TaskStore.tableName, null, 9);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The createTime column default is the time onCreate ran, not each row's insert time;
        // insertRecord always sets createTime itself.
        long now = System.currentTimeMillis();
        // The ApiKeys.decode(22) column is INTEGER PRIMARY KEY, so SQLite fills it on each insert;
        // the task's own id goes in the separate id column.
        String DATABASE_CREATE = "CREATE TABLE if not EXISTS " + TaskStore.tableName + " (" +
                ApiKeys.decode(22) + " INTEGER PRIMARY KEY," +
                "id INTEGER," +
                ApiKeys.decode(23) + " TEXT," +
                ApiKeys.decode(24) + " TEXT," +
                ApiKeys.decode(25) + " LONG," +
                ApiKeys.decode(26) + " LONG," +
                ApiKeys.decode(27) + " INTEGER," +
                ApiKeys.decode(28) + " TEXT," +
                ApiKeys.decode(29) + " TEXT," +
                ApiKeys.decode(30) + " INTEGER, " +
                ApiKeys.decode(31) + " TEXT, " +
                ApiKeys.decode(32) + " LONG DEFAULT " + now + ");";
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Dropping and recreating loses every stored task on upgrade.
        String DROP_TABLE = "DROP TABLE IF EXISTS " + TaskStore.tableName;
        db.execSQL(DROP_TABLE);
        onCreate(db);
    }
}
