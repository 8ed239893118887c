package com.alvovel.hxfiledownload;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's download database with its one table of saved download progress. One instance is
 * shared, so every thread works on the same database connection.
 */
public class DBHelper extends SQLiteOpenHelper {
    static final String TABLE = "thread_info";
    private static DBHelper sHelper = null;

    private DBHelper(Context context) {
        super(context, "download.db", null, 1);
    }

    public static synchronized DBHelper getInstance(Context context) {
        if (sHelper == null) {
            sHelper = new DBHelper(context.getApplicationContext());
        }
        return sHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + TABLE + " (_id integer primary key autoincrement, url text, file_id text, name text,"
                + " save_folder text, save_file_path text, length integer, start integer, now integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
