/*
 * Checks the content provider through the application's resolver. Inserting a paper whose _id
 * exists replaces it, and papers/<id> queries one paper. Updates and deletes on papers/<id>
 * combine the id with any selection, groups/<column> gives one row per distinct value, and getType
 * answers by the shape of the URI. Each test seeds its own papers.
 */
package org.galvevex.ocs.pams;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.galvevex.ocs.pams.model.PAMSContentProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.galvevex.ocs.pams.PamsTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PAMSContentProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final Uri paper1 = Uri.withAppendedPath(PAMSContentProvider.CONTENT_URI_PAPERS, "1");

    /**
     * Values that set only is_favorite, used as update content.
     */
    private static ContentValues favorite(int value) {
        ContentValues v = new ContentValues();
        v.put("is_favorite", value);
        return v;
    }

    @Test
    public void insertReplacesByIdAndSinglePaperQueriesIt() {
        seed();
        // Id 1 already exists from seed, so the row is replaced: there are still four papers, and
        // the first is renamed.
        insert(1, "Renamed", "A", "S", "R", oct(22, 9), oct(22, 10), 1, false);
        assertEquals("Renamed,Flood maps,Review tools,Spoken corpus", titles());

        Cursor c = resolver.query(paper1, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Renamed", c.getString(c.getColumnIndex("title")));
        assertEquals(1, c.getCount());
        c.close();
        // An unknown id gives an empty cursor rather than null.
        assertEquals(0, resolver.query(Uri.withAppendedPath(PAMSContentProvider.CONTENT_URI_PAPERS, "99"), null, null, null, null).getCount());
    }

    @Test
    public void updateAndDeleteJoinTheIdWithTheSelection() {
        seed();
        // Paper 1 is type 1, so when combined with its id, type = 2 matches nothing and type = 1
        // matches the one row.
        assertEquals(0, resolver.update(paper1, favorite(1), "type = ?", new String[]{"2"}));
        assertEquals(1, resolver.update(paper1, favorite(1), "type = ?", new String[]{"1"}));
        // Paper 1 is now a favorite, so is_favorite = 0 excludes it and nothing is deleted.
        assertEquals(0, resolver.delete(paper1, "is_favorite = 0", null));
        assertEquals(1, resolver.delete(paper1, null, null));
        assertEquals("Flood maps,Review tools,Spoken corpus", titles());
        // Deleting on the papers URI with no selection removes the three papers left.
        assertEquals(3, resolver.delete(PAMSContentProvider.CONTENT_URI_PAPERS, null, null));
        // The groups URI deletes nothing.
        assertEquals(0, resolver.delete(PAMSContentProvider.CONTENT_URI_GROUPS, null, null));
    }

    @Test
    public void groupsHaveOneRowPerValueOfTheColumn() {
        seed();
        Cursor c = resolver.query(Uri.withAppendedPath(PAMSContentProvider.CONTENT_URI_GROUPS, "room"), new String[]{"room"}, null, null, "room ASC");
        StringBuilder rooms = new StringBuilder();
        while (c.moveToNext()) rooms.append(c.getString(0)).append(';');
        c.close();
        // The three distinct rooms come back in ascending order, each once.
        assertEquals("Lobby;Room A;Room B;", rooms.toString());
        // Groups without a column name give no cursor.
        assertNull(resolver.query(PAMSContentProvider.CONTENT_URI_GROUPS, null, null, null, null));
    }

    @Test
    public void typesFollowTheUri() {
        assertEquals("vnd.android.cursor.dir/paper", resolver.getType(PAMSContentProvider.CONTENT_URI_PAPERS));
        assertEquals("vnd.android.cursor.item/paper", resolver.getType(paper1));
        // Both group URIs report the list type.
        assertEquals("vnd.android.cursor.dir/paper", resolver.getType(PAMSContentProvider.CONTENT_URI_GROUPS));
        assertEquals("vnd.android.cursor.dir/paper", resolver.getType(Uri.withAppendedPath(PAMSContentProvider.CONTENT_URI_GROUPS, "room")));
        // A path the provider does not match has no type.
        assertNull(resolver.getType(Uri.parse("content://" + PAMSContentProvider.PROVIDER_NAME + "/other")));
    }
}
