/*
 * Keeps one SQLite helper per process, built on the application context, over a single download
 * table. selectData reads the earliest matching row into a DownloadListItem, and deleteData
 * removes every matching row. Both are synchronized on the instance and swallow errors, so a
 * failure shows up only as a null result or as rows left in place. The database file is opened
 * lazily on the first read or write.
 */
package com.zalranex.tvs.utils.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalranex.tvs.entity.DownloadListItem;

/**
 * The ad SDK's download table: one row per APK downloaded from an ad and waiting to be installed.
 * Column names are the ones callers pass; every value goes in as an SQL parameter.
 */
public class DownloadDB extends SQLiteOpenHelper {
	/**
	 * Written only inside the synchronized getInstance, so only one helper is ever created.
	 */
	private static volatile DownloadDB mInstance;

	private final static String DBNAME = "tvblack_download.db";
	private final static String TABLE_NAME = "download";
	/**
	 * Raising VERSION makes onUpgrade drop and re-create the table, losing every stored row.
	 */
	private final static int VERSION = 1;

	/**
	 * status is 0 when an insert leaves it out. id grows with each insert and gives selectData its
	 * order.
	 */
	private static final String CREATE_TABLE_SQL = "create table if not exists " + TABLE_NAME
			+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, downloadid text, adid text, requestid text,"
			+ " requestbackdata text, resurl text, packagename text, path text, status INTEGER default 0,"
			+ " changeUrl text, adactivateTrackerUrl text, downloadedTrackerUrl text)";
	private static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

	private DownloadDB(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	public static synchronized DownloadDB getInstance(Context context) {
		if (mInstance == null) {
			// The application context keeps this process-wide singleton from holding an activity.
			mInstance = new DownloadDB(context.getApplicationContext());
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(DROP_TABLE_SQL);
		onCreate(db);
	}

	/**
	 * The first row whose column key holds value, or null when there is none.
	 */
	public synchronized DownloadListItem selectData(String key, String value) {
		DownloadListItem item = null;
		Cursor cursor = null;
		try {
			// Ordering by id makes the first match the oldest inserted row when several rows share
			// the value.
			cursor = getReadableDatabase().query(TABLE_NAME, null, key + "=?", new String[]{value}, null, null, "id");
			// With no match, item stays null.
			if (cursor.moveToFirst()) {
				item = new DownloadListItem();
				item.setId(cursor.getInt(cursor.getColumnIndex("id")));
				item.setDownloadid(cursor.getString(cursor.getColumnIndex("downloadid")));
				item.setAdid(cursor.getString(cursor.getColumnIndex("adid")));
				item.setRequestid(cursor.getString(cursor.getColumnIndex("requestid")));
				item.setRequestbackdata(cursor.getString(cursor.getColumnIndex("requestbackdata")));
				item.setResurl(cursor.getString(cursor.getColumnIndex("resurl")));
				item.setPackagename(cursor.getString(cursor.getColumnIndex("packagename")));
				item.setPath(cursor.getString(cursor.getColumnIndex("path")));
				item.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				item.setChangeUrl(cursor.getString(cursor.getColumnIndex("changeUrl")));
				item.setAdactivateTrackerUrlS(cursor.getString(cursor.getColumnIndex("adactivateTrackerUrl")));
				item.setDownloadedTrackerUrlS(cursor.getString(cursor.getColumnIndex("downloadedTrackerUrl")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// cursor is still null when the query itself threw.
			if (cursor != null) {
				cursor.close();
			}
		}
		return item;
	}

	public synchronized void deleteData(String key, String value) {
		try {
			// Removes every row that matches, not just the first one.
			getWritableDatabase().delete(TABLE_NAME, key + "=?", new String[]{value});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
