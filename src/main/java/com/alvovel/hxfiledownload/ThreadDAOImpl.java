/*
 * Saves and reads the progress of downloads in the shared download database, using the URL as the
 * key. insert writes a full row, update changes only the bytes done, delete removes rows, and get
 * reads rows back as FileInfo; isExits is true when get returns any row.
 */
package com.alvovel.hxfiledownload;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * ThreadDAO on the app's database; the key the callers pass is the download's URL.
 */
public class ThreadDAOImpl implements ThreadDAO {
    private DBHelper helper = null;

    public ThreadDAOImpl(Context context) {
        helper = DBHelper.getInstance(context);
    }

    @Override
    public void insert(FileInfo fileInfo) {
        // The URL is not unique in the table, so a second insert for the same URL adds another
        // row; get then returns both rows, and update and delete act on both.
        helper.getWritableDatabase().execSQL("insert into " + DBHelper.TABLE
                        + " (url, file_id, name, save_folder, save_file_path, length, start, now) values (?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{fileInfo.getUrl(), fileInfo.getId(), fileInfo.getName(), fileInfo.getSaveFolder(),
                        fileInfo.getSaveFilePath(), fileInfo.getLength(), fileInfo.getStart(), fileInfo.getNow()});
    }

    @Override
    public void update(String url, long finished) {
        // Only the now column changes; length and start keep the values they were inserted with.
        helper.getWritableDatabase().execSQL("update " + DBHelper.TABLE + " set now = ? where url = ?",
                new Object[]{finished, url});
    }

    @Override
    public void delete(String url) {
        helper.getWritableDatabase().execSQL("delete from " + DBHelper.TABLE + " where url = ?", new Object[]{url});
    }

    @Override
    public boolean isExits(String url) {
        // Runs the full query and builds every FileInfo just to check for emptiness.
        return !get(url).isEmpty();
    }

    @Override
    public List<FileInfo> get(String url) {
        List<FileInfo> list = new ArrayList<FileInfo>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select url, file_id, name, save_folder, save_file_path, length, start, now from "
                + DBHelper.TABLE + " where url = ?", new String[]{url});
        while (cursor.moveToNext()) {
            // Column indexes 0 to 7 follow the order of the select list, which matches the order
            // of the FileInfo constructor's parameters.
            list.add(new FileInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getLong(5), cursor.getLong(6), cursor.getLong(7)));
        }
        cursor.close();
        return list;
    }
}
