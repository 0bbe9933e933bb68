/*
 * Defines the SQLite schema for a single papers table, with name constants that the provider and
 * fragments use for columns and entry types. The table is created the first time the database is
 * opened and never migrated at version 1. getAllPapers passes its arguments straight through to
 * SQLiteDatabase.query, and getPaper selects one row by _id with a bound parameter.
 */
package org.galvevex.ocs.pams.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PAMSDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "PAMSDatabaseHelper";
    private static final String DATABASE_NAME = "pamsDB";
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_PAPERS = "papers";
    public static final String TABLE_PAPERS_COLUMN_ID = "_id";
    public static final String TABLE_PAPERS_COLUMN_TITLE = "title";
    public static final String TABLE_PAPERS_COLUMN_AUTHORS = "authors";
    public static final String TABLE_PAPERS_COLUMN_SESSION = "session";
    public static final String TABLE_PAPERS_COLUMN_DATE = "date"; //this will be in string format
    public static final String TABLE_PAPERS_COLUMN_START_TIME = "start_time"; //this will be a long value
    public static final String TABLE_PAPERS_COLUMN_END_TIME = "end_time"; //this will be a long value
    public static final String TABLE_PAPERS_COLUMN_ABSTRACT = "abstract";
    public static final String TABLE_PAPERS_COLUMN_ROOM = "room";
    public static final String TABLE_PAPERS_COLUMN_IS_FAVORITE = "is_favorite";
    public static final String TABLE_PAPERS_COLUMN_TYPE = "type";

    /**
     * _id is INTEGER PRIMARY KEY, so it is the rowid, which is why the rowid from replace() equals
     * _id. SQLite has no LONG type, so these columns get NUMERIC affinity and still store epoch
     * values as integers.
     */
    public static final String CREATE_TABLE_PAPERS =
            "CREATE TABLE IF NOT EXISTS " + TABLE_PAPERS + " (" +
                    TABLE_PAPERS_COLUMN_ID + " INTEGER PRIMARY KEY, " +
                    TABLE_PAPERS_COLUMN_TITLE + " TEXT NOT NULL, " +
                    TABLE_PAPERS_COLUMN_AUTHORS + " TEXT, " +
                    TABLE_PAPERS_COLUMN_SESSION + " TEXT, " +
                    TABLE_PAPERS_COLUMN_DATE + " TEXT NOT NULL, " +
                    TABLE_PAPERS_COLUMN_START_TIME + " LONG NOT NULL, " +
                    TABLE_PAPERS_COLUMN_END_TIME + " LONG NOT NULL, " +
                    TABLE_PAPERS_COLUMN_IS_FAVORITE + " INTEGER, " +
                    TABLE_PAPERS_COLUMN_ABSTRACT + " TEXT, " +
                    TABLE_PAPERS_COLUMN_TYPE + " INTEGER, " +
                    TABLE_PAPERS_COLUMN_ROOM + " TEXT " + ");";

    /**
     * Cursors from getPaper list columns in this order, with room before abstract, unlike the
     * table's declaration order, so read them by name.
     */
    public static final String[] TABLE_PAPERS_ALL_COLUMNS =
            {
                    TABLE_PAPERS_COLUMN_ID,
                    TABLE_PAPERS_COLUMN_TITLE,
                    TABLE_PAPERS_COLUMN_AUTHORS,
                    TABLE_PAPERS_COLUMN_SESSION,
                    TABLE_PAPERS_COLUMN_DATE,
                    TABLE_PAPERS_COLUMN_START_TIME,
                    TABLE_PAPERS_COLUMN_END_TIME,
                    TABLE_PAPERS_COLUMN_ROOM,
                    TABLE_PAPERS_COLUMN_ABSTRACT,
                    TABLE_PAPERS_COLUMN_IS_FAVORITE,
                    TABLE_PAPERS_COLUMN_TYPE
            };

    /**
     * Codes stored in the type column; the detail screen shows time and venue only for 1 and 3.
     */
    public static final int ENTRY_TYPE_ORAL = 1;
    public static final int ENTRY_TYPE_PAPER = 2;
    public static final int ENTRY_TYPE_STUDENT_ORAL = 3;
    public static final int ENTRY_TYPE_STUDENT_POSTER = 4;

    public PAMSDatabaseHelper(Context context) {
        // A null factory means the default cursor class is used.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created.
        db.execSQL(CREATE_TABLE_PAPERS);
    }

    /**
     * Called only when DATABASE_VERSION exceeds the version stored on the device.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    //get all papers
    public Cursor getAllPapers(String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupOrder) {
        SQLiteDatabase db = this.getWritableDatabase();

        // groupOrder is the GROUP BY argument and HAVING is null; the provider passes "" for plain
        // lists and a column name for groups.
        return db.query(TABLE_PAPERS, projection, selection, selectionArgs, groupOrder, null, sortOrder);
    } //end getAllPapers

    //get specific paper
    public Cursor getPaper(String id) {
        SQLiteDatabase db = this.getWritableDatabase();

        // The id is bound to "?" rather than joined into the SQL, and because _id is the primary
        // key, at most one row comes back.
        return db.query(TABLE_PAPERS, TABLE_PAPERS_ALL_COLUMNS, TABLE_PAPERS_COLUMN_ID + " = ? ", new String[]{id}, null, null, null);
    } //end getPaper

    public SQLiteDatabase getWritebleDatabase()
    {
        // Same result as getWritableDatabase, which opens or creates the database on first use.
        return this.getWritableDatabase();
    }
}
