/*
 * Exposes the papers table through content URIs under one authority, mapping each URI to one of
 * four codes with a UriMatcher. Inserts, updates and deletes touch only the papers table, through
 * the papers and papers/<id> URIs. Queries for papers, one paper, or groups/<column> go to
 * PAMSDatabaseHelper, and the groups form groups the rows by that path segment. Writes call
 * notifyChange on the URI and list queries set it as the notification URI, so open cursors are
 * told to reload after a change.
 */
package org.galvevex.ocs.pams.model;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

public class PAMSContentProvider extends ContentProvider {
    private static final String TAG = "PAMSContentProvider";

    /**
     * Authority shared by both content URIs and every matcher rule.
     */
    public static final String PROVIDER_NAME = "org.galvevex.ocs.pams";
    public static final Uri CONTENT_URI_PAPERS = Uri.parse("content://" + PROVIDER_NAME + "/papers");
    public static final Uri CONTENT_URI_GROUPS = Uri.parse("content://" + PROVIDER_NAME + "/groups");

    private static final int PAPERS = 1;
    private static final int SINGLE_PAPER = 2;
    private static final int GROUPS = 3;
    private static final int SINGLE_GROUP = 4;

    private static final UriMatcher uriMatcher;

    static {
        // Unmatched URIs give NO_MATCH; "*" matches any one path segment, so papers/42 maps to
        // SINGLE_PAPER and papers/a/b matches nothing.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(PROVIDER_NAME, "papers", PAPERS);
        uriMatcher.addURI(PROVIDER_NAME, "papers/*", SINGLE_PAPER);
        uriMatcher.addURI(PROVIDER_NAME, "groups", GROUPS);
        uriMatcher.addURI(PROVIDER_NAME, "groups/*", SINGLE_GROUP);
    }

    PAMSDatabaseHelper mPAMSDatabaseHelper;

    @Override
    public boolean onCreate() {
        mPAMSDatabaseHelper = new PAMSDatabaseHelper(getContext());
        return true;
    } //end onCreate()

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mPAMSDatabaseHelper.getWritableDatabase();
        String id;
        int uriType = uriMatcher.match(uri);

        switch (uriType) {
            case SINGLE_PAPER:
                // Segment 0 is "papers", so segment 1 is the id, e.g. "42".
                id = uri.getPathSegments().get(1);
                // The id is quoted by sqlEscapeString and the caller's filter is ANDed on:
                // papers/42 with selection "is_favorite=1" becomes _id='42' AND (is_favorite=1).
                selection = PAMSDatabaseHelper.TABLE_PAPERS_COLUMN_ID + "=" + DatabaseUtils.sqlEscapeString(id) +
                        (!TextUtils.isEmpty(selection) ? " AND (" +
                                selection + ")" : "");
            default:
        }

        int deletedRows = 0;

        // Group and unmatched URIs delete nothing and return 0, yet the change notification below
        // is still sent.
        if (uriType == PAPERS || uriType == SINGLE_PAPER)
            deletedRows = db.delete(PAMSDatabaseHelper.TABLE_PAPERS, selection, selectionArgs);

        getContext().getContentResolver().notifyChange(uri, null);
        return deletedRows;
    } //end delete()

    @Override
    public String getType(Uri uri) {
        String contentType;

        // Papers URIs get dir/item MIME types; both group forms answer with the dir type, and any
        // other URI gets null.
        switch (uriMatcher.match(uri)) {
            case PAPERS:
                contentType = "vnd.android.cursor.dir/paper";
                break;
            case SINGLE_PAPER:
                contentType = "vnd.android.cursor.item/paper";
                break;
            case GROUPS:
                contentType = "vnd.android.cursor.dir/paper";
                break;
            case SINGLE_GROUP:
                contentType = "vnd.android.cursor.dir/paper";
                break;
            default:
                contentType = null;
        }

        return contentType;
    } //end getType()

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        Uri resultUri = null;
        SQLiteDatabase db = mPAMSDatabaseHelper.getWritableDatabase();
        long id = 0;

        switch (uriMatcher.match(uri)) {
            case PAPERS:
            case SINGLE_PAPER:
                // replace() is INSERT OR REPLACE, so values whose _id already exists overwrite
                // that row; the id in a papers/<id> path is not used, only the values. The
                // returned rowid is the _id, or -1 on error, which then ends the result URI.
                id = db.replace(PAMSDatabaseHelper.TABLE_PAPERS, null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                resultUri = Uri.parse(CONTENT_URI_PAPERS + "/" + id);
                break;
            default:
        }

        return resultUri;
    } //end insert()

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Cursor c = null;

        // An empty groupBy string adds no GROUP BY clause, so this returns every matching row
        // ungrouped.
        if (uriMatcher.match(uri) == PAPERS) {
            c = mPAMSDatabaseHelper.getAllPapers(projection, selection, selectionArgs, sortOrder, "");

            // Make sure that potential listeners are getting notified
            c.setNotificationUri(getContext().getContentResolver(), uri);

        } else if (uriMatcher.match(uri) == SINGLE_PAPER) {
            String id = uri.getPathSegments().get(1);
            // Ignores projection, selection and sort, returns all columns of at most one row, and
            // sets no notification URI.
            c = mPAMSDatabaseHelper.getPaper(id);
        } else if (uriMatcher.match(uri) == SINGLE_GROUP) {
            String id = uri.getPathSegments().get(1);
            System.out.println("content provider " + selection);
            // The path segment becomes the GROUP BY column: groups/session yields one row per
            // distinct session, filtered by selection. Unmatched URIs fall through and return
            // null.
            c = mPAMSDatabaseHelper.getAllPapers(projection, selection, selectionArgs, sortOrder, id);

            // Make sure that potential listeners are getting notified
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return c;
    } //end query()

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mPAMSDatabaseHelper.getWritableDatabase();
        String id;
        int uriType = uriMatcher.match(uri);

        switch (uriType) {
            case SINGLE_PAPER:
                id = uri.getPathSegments().get(1);
                selection = PAMSDatabaseHelper.TABLE_PAPERS_COLUMN_ID + "=" + DatabaseUtils.sqlEscapeString(id) +
                        (!TextUtils.isEmpty(selection) ? " AND (" +
                                selection + ")" : "");
            default:
        }

        int updatedRows = 0;

        if (uriType == PAPERS || uriType == SINGLE_PAPER)
            updatedRows = db.updateWithOnConflict(PAMSDatabaseHelper.TABLE_PAPERS, values, selection, selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);


        getContext().getContentResolver().notifyChange(uri, null);
        return updatedRows;
    } //end update()

    /**
     * Gives direct access to the helper for queries the URI scheme does not cover.
     */
    public PAMSDatabaseHelper getDatabaseHelper() {
        return mPAMSDatabaseHelper;
    }
}
