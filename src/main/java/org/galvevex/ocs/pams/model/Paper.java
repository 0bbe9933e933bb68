/*
 * Turns rows of the papers table into objects and runs the screens' paper queries through the
 * content resolver, on the papers URI or on papers/<id> for a single paper. The constructor reads
 * whichever row a cursor stands on, so every query feeding it must carry all the paper columns.
 * getPaperObject and getAllFavoritePapersID close their cursors, while getAllFavoritePapers and
 * searchPapers hand back open cursors that the caller must close. The favorite flag is stored as 1
 * or 0: setAsFavorite writes it to the database, and setIsFavorite changes only this object.
 */
package org.galvevex.ocs.pams.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

/**
 * One row of the papers table as an object, and the queries the screens run on the papers
 * through PAMSContentProvider.
 */
public class Paper {
    /**
     * getAllFavoritePapers binds the placeholder to "1".
     */
    private static final String FAVORITE_SELECTION = PAMSDatabaseHelper.TABLE_PAPERS_COLUMN_IS_FAVORITE + " = ?";

    private int id;
    private String title;
    private String authors;
    private String session;
    private String room;
    private String abstractSummary;
    private long startTime;
    private long endTime;
    private int type;
    private boolean isFavorite;

    /**
     * Reads the paper at the cursor's current row. Columns are read by name.
     */
    public Paper(Cursor c) {
        // Each getColumnIndex must find its column, so the cursor needs every paper column, as a
        // null projection or TABLE_PAPERS_ALL_COLUMNS gives.
        id = c.getInt(c.getColumnIndex(PAMSDatabaseHelper.TABLE_PAPERS_COLUMN_ID));
        title = c.getString(c.getColumnIndex(PAMSDatabaseHelper.TABLE_PAPERS_COLUMN_TITLE));
        authors = c.getString(c.getColumnIndex(PAMSDatabaseHelper.TABLE_PAPERS_COLUMN_AUTHORS));
        session = c.getString(c.getColumnIndex(PAMSDatabaseHelper.TABLE_PAPERS_COLUMN_SESSION));
        room = c.getString(c.getColumnIndex(PAMSDatabaseHelper.TABLE_PAPERS_COLUMN_ROOM));
        abstractSummary = c.getString(c.getColumnIndex(PAMSDatabaseHelper.TABLE_PAPERS_COLUMN_ABSTRACT));
        startTime = c.getLong(c.getColumnIndex(PAMSDatabaseHelper.TABLE_PAPERS_COLUMN_START_TIME));
        endTime = c.getLong(c.getColumnIndex(PAMSDatabaseHelper.TABLE_PAPERS_COLUMN_END_TIME));
        type = c.getInt(c.getColumnIndex(PAMSDatabaseHelper.TABLE_PAPERS_COLUMN_TYPE));
        // Only 1 reads as favorite; 0 or any other stored value gives false.
        isFavorite = c.getInt(c.getColumnIndex(PAMSDatabaseHelper.TABLE_PAPERS_COLUMN_IS_FAVORITE)) == 1;
    }

    /**
     * The paper with this id, or null when there is no such row.
     */
    public static Paper getPaperObject(Context context, int id) {
        Cursor c = context.getContentResolver().query(getPaperUri(id), null, null, null, null);
        Paper paper = null;
        // An unknown id yields an empty cursor, so moveToFirst returns false and null is returned;
        // only the first row is ever read.
        if (c.moveToFirst()) {
            paper = new Paper(c);
        }
        c.close();
        return paper;
    }

    /**
     * Sets or clears the paper's favorite flag through papers/&lt;id&gt;, which notifies the
     * observers of the papers URI.
     */
    public static void setAsFavorite(Context context, boolean isFavorite, int id) {
        ContentValues values = new ContentValues();
        // Stored as 1 or 0 to match the constructor's check for 1.
        values.put(PAMSDatabaseHelper.TABLE_PAPERS_COLUMN_IS_FAVORITE, isFavorite ? 1 : 0);
        // With no selection, the id in the URI alone picks the row; Paper objects built earlier
        // keep their old flag.
        context.getContentResolver().update(getPaperUri(id), values, null, null);
    }

    /**
     * The favorite papers, earliest first.
     */
    public static Cursor getAllFavoritePapers(Context context) {
        return context.getContentResolver().query(PAMSContentProvider.CONTENT_URI_PAPERS,
                PAMSDatabaseHelper.TABLE_PAPERS_ALL_COLUMNS, FAVORITE_SELECTION, new String[]{"1"},
                PAMSDatabaseHelper.TABLE_PAPERS_COLUMN_START_TIME + " ASC");
    }

    /**
     * The ids of the favorite papers as decimal strings, for example "42".
     */
    public static Set<String> getAllFavoritePapersID(Context context) {
        Set<String> ids = new HashSet<>();
        Cursor c = getAllFavoritePapers(context);
        // Starting before the first row, moveToNext visits each favorite once; with no favorites
        // the set stays empty.
        while (c.moveToNext()) {
            ids.add(c.getString(c.getColumnIndex(PAMSDatabaseHelper.TABLE_PAPERS_COLUMN_ID)));
        }
        c.close();
        return ids;
    }

    /**
     * The papers whose title or authors contain the query, earliest first.
     */
    public static Cursor searchPapers(Context context, String query) {
        // The % on each side matches the text anywhere. For example, "cruz" becomes "%cruz%",
        // bound once for the title and once for the authors. SQLite's LIKE ignores ASCII case, and
        // a % or _ typed in the query acts as a wildcard.
        String like = "%" + query + "%";
        return context.getContentResolver().query(PAMSContentProvider.CONTENT_URI_PAPERS,
                PAMSDatabaseHelper.TABLE_PAPERS_ALL_COLUMNS,
                PAMSDatabaseHelper.TABLE_PAPERS_COLUMN_TITLE + " LIKE ? OR " + PAMSDatabaseHelper.TABLE_PAPERS_COLUMN_AUTHORS + " LIKE ?",
                new String[]{like, like},
                PAMSDatabaseHelper.TABLE_PAPERS_COLUMN_START_TIME + " ASC");
    }

    /**
     * A label for one of the PAMSDatabaseHelper.ENTRY_TYPE_* values.
     */
    public static String getTypeString(int type) {
        // Any other value falls to the default and gives an empty label.
        switch (type) {
            case PAMSDatabaseHelper.ENTRY_TYPE_ORAL:
                return "Oral";
            case PAMSDatabaseHelper.ENTRY_TYPE_PAPER:
                return "Paper";
            case PAMSDatabaseHelper.ENTRY_TYPE_STUDENT_ORAL:
                return "Student oral";
            case PAMSDatabaseHelper.ENTRY_TYPE_STUDENT_POSTER:
                return "Student poster";
            default:
                return "";
        }
    }

    /**
     * For example, id 7 gives the papers URI followed by /7.
     */
    private static Uri getPaperUri(int id) {
        return Uri.withAppendedPath(PAMSContentProvider.CONTENT_URI_PAPERS, String.valueOf(id));
    }

    public String getTypeString() {
        return getTypeString(type);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthors() {
        return authors;
    }

    public String getSession() {
        return session;
    }

    public String getRoom() {
        return room;
    }

    public String getAbstractSummary() {
        return abstractSummary;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getType() {
        return type;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    /**
     * Changes only this object; setAsFavorite is what writes the flag to the database.
     */
    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }
}
