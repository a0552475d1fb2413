/*
 * Stores analytic records in one local SQLite table, analytic in vstAnalytic.db, and reads them
 * back as AnalyticInfo objects. convert2Value and convert2Record map between AnalyticInfo fields
 * and the 26 table columns, and every query helper funnels through getRecord. A row whose endTime
 * is still 0 is open: update later sets its endTime, which moves it from the getResrveData set
 * into the getPostData set, and the delete methods remove rows once handled. Rows whose action is
 * "entry" hold per-page entry and topic fields that updateEntry either overwrites or creates. Each
 * data method is synchronized on the instance and opens and closes the database within the call.
 */
package com.brivelia.dev.common.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * One helper owns the schema and all reads and writes, so a schema change means editing the column
 * constants, CREATE_TABLE_SQL, both converters and initTable together.
 */
public class VstAnalyticDb extends SQLiteOpenHelper {
    /**
     * Volatile so a thread reading the field outside a lock sees a fully built instance.
     */
    private static volatile VstAnalyticDb mInstance;

    /**
     * The constructor is public, so separate instances can exist beside the shared one; they all
     * point at the same file and version.
     */
    public VstAnalyticDb(Context context) {
        super(context, DBNAME, null, VERSION);

    }

    /**
     * The method is already synchronized, so the inner double check adds no further exclusion; the
     * first call creates the instance and every later call returns that same one.
     */
    public static synchronized VstAnalyticDb getInstance(Context context) {
        if (null == mInstance) {
            synchronized (VstAnalyticDb.class) {
                if (null == mInstance) {
                    // The application context is kept instead of the caller's, so a short-lived
                    // Activity or Service passed in is not held by the static field.
                    mInstance = new VstAnalyticDb(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    private final static String DBNAME = "vstAnalytic.db";
    private final static String TABLE_NAME = "analytic";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
     * every stored row.
     */
    private final static int VERSION = 5;
    private final static String ANALYTICID = "analyticId";
    private final static String ACTION = "action";
    /**
     * Public so callers can match the action that updateEntry and the entry queries use for
     * per-page rows.
     */
    public final static String ACTION_ENTRY = "entry";
    private final static String DATA = "data";
    private final static String CURRENT_PAGE = "currentPage";
    private final static String PRE_PAGE = "prePage";
    private final static String START_TIME = "startTime";
    private final static String END_TIME = "endTime";
    private final static String VERSION_NAME = "verName";
    private final static String VERSION_CODE = "verCode";
    private final static String VIP = "isVip";
    private final static String IP = "ip";
    private final static String TOUCH_MODE = "touch";
    private final static String COUNTRY = "country";
    private final static String AREA = "area";
    private final static String REGION = "region";
    private final static String CITY = "city";
    private final static String ISP = "isp";
    private final static String CUSTONM_UUID = "custom_uuid";
    private final static String ANALYTIC_VERSION = "anylst_ver";
    private final static String SESSION = "session";
    private final static String ENTRY = "entry";
    private final static String ENTRY_ID = "entryID";
    private final static String TOPIC = "topic";
    private final static String TOPIC_ID = "topicId";
    private final static String TOPIC_CID = "topicCid";
    private final static String TOPIC_TYPE = "topicType";

    /**
     * The first placeholder is the table name and the other 26 are column names, filled by
     * position in initTable; analyticId is an INTEGER PRIMARY KEY, so SQLite assigns the next
     * rowid when a null id is inserted. startTime and endTime default to 0, which is the value the
     * open/finished split depends on.
     */
    private static final String CREATE_TABLE_SQL = "create table if not exists %s (%s INTEGER PRIMARY KEY,%s text,%s text,%s text,%s text,%s Long default 0,%s Long default 0,%s text,%s text,%s INTEGER default 0,%s text,%s INTEGER default 0,%s text,%s text,%s text,%s text,%s text,%s text,%s text,%s text,%s text,%s text,%s text,%s text,%s text,%s text)";
    /**
     * Names the table literally rather than through TABLE_NAME, so the two must stay equal or
     * upgrades drop the wrong table.
     */
    private static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS analytic";

    /**
     * A null info is ignored; otherwise the whole row from convert2Value is inserted, and any
     * exception is printed rather than reaching the caller.
     */
    public synchronized void insert(AnalyticInfo info) {
        if (info != null) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                ContentValues cv = convert2Value(info);
                if (cv != null) {
                    try {
                        db.insert(TABLE_NAME, null, cv);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Closed per call; the synchronized methods keep another call on this instance
                // from using the handle while it closes.
                db.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only endTime is written. Rows are matched on action, startTime and currentPage, so every row
     * sharing all three is closed together; for example a row inserted with startTime 1000 and
     * endTime 0, updated with endTime 1500, leaves getResrveData and shows up in getPostData.
     */
    public synchronized void update(AnalyticInfo info) {
        if (info != null) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put(END_TIME, info.getEndTime());
                if (cv != null) {
                    try {
                        db.update(TABLE_NAME, cv, " action=? and startTime=? and currentPage=?", new String[]{info.getAction(), String.valueOf(info.getStartTime()), info.getCurrentPage()});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                db.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when at least one row was removed; a failure while deleting or opening
     * yields false. A null condition lets SQLite delete every row.
     */
    public synchronized boolean delete(String condition, String[] value) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            boolean ret = false;
            try {
                ret = db.delete(TABLE_NAME, condition, value) > 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            db.close();
            return ret;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * checkEntry runs first on the same lock, opening and closing the database itself before this
     * method opens it again for the write.
     */
    public synchronized void updateEntry(AnalyticInfo info) {
        if (info != null) {
            if (checkEntry(info).size() > 0) {
                try {
                    SQLiteDatabase db = getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    // Only entry and topic columns are replaced; times, page links and device
                    // fields of the existing entry rows stay as first inserted.
                    cv.put(ENTRY, info.getEntry());
                    cv.put(ENTRY_ID, info.getEntryId());

                    cv.put(TOPIC, info.getTopic());
                    cv.put(TOPIC_ID, info.getTopicId());
                    cv.put(TOPIC_CID, info.getTopicCid());
                    cv.put(TOPIC_TYPE, info.getTopicType());
                    if (cv != null) {
                        try {
                            // Every entry row for the page is overwritten, not just the newest.
                            db.update(TABLE_NAME, cv, " action=? and currentPage=?", new String[]{ACTION_ENTRY, info.getCurrentPage()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    db.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                // When the page has no entry row yet, the caller's object itself is changed to the
                // entry action before the full row is inserted.
                info.setAction(ACTION_ENTRY);
                insert(info);
            }
        }
    }

    public synchronized boolean delete(AnalyticInfo info) {
        // startTime is bound as its decimal string, so a row whose id, start time or action
        // differs is left in place.
        return delete(ANALYTICID + "=? and " + START_TIME + "=? and " + ACTION + "=?", new String[]{info.getAnalyticId(), String.valueOf(info.getStartTime()), info.getAction()});
    }

    public synchronized boolean deleteEntry(String currentPage) {
        // Removes all entry rows of one page, matching what getEntry and updateEntry act on.
        return delete(ACTION + "=? and " + CURRENT_PAGE + "=?", new String[]{ACTION_ENTRY, currentPage});
    }


    public synchronized ArrayList<AnalyticInfo> getPostData() {
        // Finished rows are those with a non-zero endTime, returned oldest start first.
        return getRecord("select * from " + TABLE_NAME + " where " + END_TIME + "<>? order by " + START_TIME, new String[]{"0"});
    }

    /**
     * Open rows are those whose endTime is still the default 0.
     */
    public synchronized ArrayList<AnalyticInfo> getResrveData() {
        return getRecord("select * from " + TABLE_NAME + " where " + END_TIME + "=? order by " + START_TIME, new String[]{"0"});
    }

    public synchronized ArrayList<AnalyticInfo> getRecordByAction(String action) {
        return getRecord("select * from " + TABLE_NAME + " where " + ACTION + "=? order by " + START_TIME, new String[]{action});
    }

    public synchronized ArrayList<AnalyticInfo> getEntry(String currentPage) {
        return getRecord("select * from " + TABLE_NAME + " where " + ACTION + "=? and " + CURRENT_PAGE + "=? order by " + START_TIME, new String[]{ACTION_ENTRY, currentPage});
    }

    /**
     * Runs the same query as getEntry, keyed by the page taken from info.
     */
    public synchronized ArrayList<AnalyticInfo> checkEntry(AnalyticInfo info) {
        return getRecord("select * from " + TABLE_NAME + " where " + ACTION + "=? and " + CURRENT_PAGE + "=? order by " + START_TIME, new String[]{ACTION_ENTRY, info.getCurrentPage()});
    }

    /**
     * startTime is passed as a string and is also the sort key, so all returned rows share it and
     * the order among them is not defined by the query.
     */
    public synchronized ArrayList<AnalyticInfo> getRecordByActionPageAndTime(String action, String currentPage, String startTime) {
        return getRecord("select * from " + TABLE_NAME + " where " + ACTION + "=? and " + CURRENT_PAGE + "=? and " + START_TIME + "=? order by " + START_TIME, new String[]{action, currentPage, startTime});
    }

    /**
     * Always returns a list, never null; an exception during the query or row mapping is printed
     * and the rows read before it are returned.
     */
    public synchronized ArrayList<AnalyticInfo> getRecord(String sql, String[] whereValue) {
        ArrayList<AnalyticInfo> list = new ArrayList<>();
        AnalyticInfo record = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, whereValue);
            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    // Loops once per row count and converts a row only when moveToNext succeeds,
                    // so the list has at most getCount entries.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        if (cursor.moveToNext()) {
                            record = convert2Record(cursor);
                            list.add(record);
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            // The cursor is closed before the database so its window is released while the
            // connection still exists.
            db.close();
        }

        Log.d("big", "arraylist record= " + list.size());
        return list;
    }


    /**
     * Returns null for a null info; isVip and isTouch are stored as 1 or 0 because the columns are
     * INTEGER.
     */
    public static ContentValues convert2Value(AnalyticInfo info) {
        if (info != null) {
            ContentValues result = new ContentValues();
            result.put(ANALYTICID, info.getAnalyticId());
            result.put(ACTION, info.getAction());
            result.put(DATA, info.getData());
            result.put(CURRENT_PAGE, info.getCurrentPage());
            result.put(PRE_PAGE, info.getPrePage());
            result.put(START_TIME, info.getStartTime());
            result.put(END_TIME, info.getEndTime());
            result.put(VERSION_NAME, info.getVerName());
            result.put(VERSION_CODE, info.getVerCode());
            result.put(VIP, info.isVip() ? 1 : 0);
            result.put(IP, info.getIp());
            result.put(TOUCH_MODE, info.isTouch() ? 1 : 0);
            result.put(COUNTRY, info.getCountry());
            result.put(AREA, info.getArea());
            result.put(REGION, info.getRegion());
            result.put(CITY, info.getCity());
            result.put(ISP, info.getIsp());
            result.put(CUSTONM_UUID, info.getCustomUuid());
            result.put(ANALYTIC_VERSION, info.getAnylstVer());
            result.put(SESSION, info.getSession());
            result.put(ENTRY, info.getEntry());
            result.put(ENTRY_ID, info.getEntryId());
            result.put(TOPIC, info.getTopic());
            result.put(TOPIC_ID, info.getTopicId());
            result.put(TOPIC_CID, info.getTopicCid());
            result.put(TOPIC_TYPE, info.getTopicType());
            return result;
        }
        return null;
    }

    /**
     * Columns are looked up by name, so the result does not depend on column order in select *; a
     * null cursor yields null.
     */
    public static AnalyticInfo convert2Record(Cursor cursor) {
        if (cursor != null) {
            AnalyticInfo result = new AnalyticInfo();
            result.setAnalyticId(cursor.getString(cursor.getColumnIndex(ANALYTICID)));
            result.setAction(cursor.getString(cursor.getColumnIndex(ACTION)));
            result.setData(cursor.getString(cursor.getColumnIndex(DATA)));
            result.setCurrentPage(cursor.getString(cursor.getColumnIndex(CURRENT_PAGE)));
            result.setPrePage(cursor.getString(cursor.getColumnIndex(PRE_PAGE)));
            result.setStartTime(cursor.getLong(cursor.getColumnIndex(START_TIME)));
            result.setEndTime(cursor.getLong(cursor.getColumnIndex(END_TIME)));
            result.setVerName(cursor.getString(cursor.getColumnIndex(VERSION_NAME)));
            result.setVerCode(cursor.getString(cursor.getColumnIndex(VERSION_CODE)));
            // Only a stored 1 reads back as true, so the default 0 and any other value give false.
            result.setIsVip(cursor.getInt(cursor.getColumnIndex(VIP)) == 1);
            result.setIp(cursor.getString(cursor.getColumnIndex(IP)));
            result.setTouch(cursor.getInt(cursor.getColumnIndex(TOUCH_MODE)) == 1);
            result.setCountry(cursor.getString(cursor.getColumnIndex(COUNTRY)));
            result.setArea(cursor.getString(cursor.getColumnIndex(AREA)));
            result.setRegion(cursor.getString(cursor.getColumnIndex(REGION)));
            result.setCity(cursor.getString(cursor.getColumnIndex(CITY)));
            result.setIsp(cursor.getString(cursor.getColumnIndex(ISP)));
            result.setCustomUuid(cursor.getString(cursor.getColumnIndex(CUSTONM_UUID)));
            result.setAnylstVer(cursor.getString(cursor.getColumnIndex(ANALYTIC_VERSION)));
            result.setSession(cursor.getString(cursor.getColumnIndex(SESSION)));
            result.setEntry(cursor.getString(cursor.getColumnIndex(ENTRY)));
            result.setEntryId(cursor.getString(cursor.getColumnIndex(ENTRY_ID)));
            result.setTopic(cursor.getString(cursor.getColumnIndex(TOPIC)));
            result.setTopicId(cursor.getString(cursor.getColumnIndex(TOPIC_ID)));
            result.setTopicCid(cursor.getString(cursor.getColumnIndex(TOPIC_CID)));
            result.setTopicType(cursor.getString(cursor.getColumnIndex(TOPIC_TYPE)));
            return result;
        }
        return null;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        initTable(db);
    }

    /**
     * The argument order must match the placeholder order in CREATE_TABLE_SQL, since the format
     * fills them by position; "if not exists" keeps a repeated call from failing.
     */
    private void initTable(SQLiteDatabase db) {
        String createTableSql = String.format(
                CREATE_TABLE_SQL,
                TABLE_NAME,
                ANALYTICID,
                ACTION,
                DATA,
                CURRENT_PAGE,
                PRE_PAGE,
                START_TIME,
                END_TIME,
                VERSION_NAME,
                VERSION_CODE,
                VIP,
                IP,
                TOUCH_MODE,
                COUNTRY,
                AREA,
                REGION,
                CITY,
                ISP,
                CUSTONM_UUID,
                ANALYTIC_VERSION,
                SESSION,
                ENTRY,
                ENTRY_ID,
                TOPIC,
                TOPIC_ID,
                TOPIC_CID,
                TOPIC_TYPE
        );

        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade discards all stored rows and rebuilds the current schema rather than
        // migrating columns.
        if (oldVersion < newVersion) {
            db.execSQL(DROP_TABLE_SQL);
            initTable(db);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overriding this stops SQLiteOpenHelper's default failure on a lower version number; the
        // table is rebuilt empty instead.
        if (oldVersion != newVersion) {
            db.execSQL(DROP_TABLE_SQL);
            initTable(db);
        }
    }
}
