/*
 * Robolectric tests for PaperDetailsActivity, opened by an intent carrying paper_id over the four
 * papers that seed stores before each test. They read the screen's text views and rebuild the
 * options menu to check the agenda action's visibility and icon. They click menu items, change the
 * provider directly and idle the main looper so the screen's reaction lands before asserting. The
 * cases are paper 1 going into and out of the agenda, a recreated screen through a favorite
 * change, a deletion and destroy, paper 3 of type 2, and an id not stored.
 */
package org.galvevex.ocs.pams;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.galvevex.ocs.pams.activity.PaperDetailsActivity;
import org.galvevex.ocs.pams.model.PAMSContentProvider;
import org.galvevex.ocs.pams.model.Paper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import static org.galvevex.ocs.pams.PamsTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaperDetailsActivityTest {

    @Before
    public void setUp() {
        seed();
    }

    private static PaperDetailsActivity open(int id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PaperDetailsActivity.class).putExtra("paper_id", id);
        // setup() runs create through resume, so the views are filled when the activity is
        // returned.
        return Robolectric.buildActivity(PaperDetailsActivity.class, i).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The agenda action as the menu shows it now. */
    private static MenuItem favorite(Activity a) {
        // A fresh menu on each call, created and then prepared, so the item reflects the state at
        // the moment of the call and not a menu built earlier.
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.action_set_as_favorite);
    }

    private static int icon(Activity a) {
        // Drawables can't be compared directly; the resource id each was created from tells the
        // empty and filled agenda icons apart.
        return shadowOf(favorite(a).getIcon()).getCreatedFromResId();
    }

    @Test
    public void oralPaperShowsDetailsAndGoesIntoAndOutOfAgenda() throws Exception {
        PaperDetailsActivity a = open(1);
        assertEquals("Scheduling on phones", text(a, R.id.tv_title));
        assertEquals("Ana Cruz", text(a, R.id.tv_authors));
        assertEquals("Systems", text(a, R.id.tv_track));
        assertEquals("Oral", text(a, R.id.tv_type));
        // Paper 1 was stored with start oct(22, 9) and end oct(22, 10), so one line holds the day
        // and both times.
        assertEquals("Oct 22 09:00-10:00", text(a, R.id.tv_date));
        assertEquals("Venue: Room A", text(a, R.id.tv_venue));
        // The stored abstract is "About <b>Scheduling on phones</b>"; the expected text has no
        // tags, so the markup is rendered and not shown.
        assertEquals("About Scheduling on phones", text(a, R.id.tv_abstract));
        assertTrue(favorite(a).isVisible());
        assertEquals(R.drawable.ic_addto_favorites_emtpy, icon(a));

        shadowOf(a).clickMenuItem(R.id.action_set_as_favorite);
        // With a condition that already holds, await skips its loop and only idles the main looper
        // once, running what the click posted.
        await(() -> true);
        assertEquals("Added to Agenda", ShadowToast.getTextOfLatestToast());
        assertTrue(Paper.getPaperObject(a, 1).isFavorite());
        assertEquals(R.drawable.ic_addto_favorites, icon(a));

        // Removed elsewhere, as the agenda's long press does: the observer refreshes the screen.
        Paper.setAsFavorite(a, false, 1);
        // The idle lets the provider's change notice reach the screen, which then reloads and
        // redraws the icon without a click.
        await(() -> true);
        assertEquals(R.drawable.ic_addto_favorites_emtpy, icon(a));
        shadowOf(a).clickMenuItem(R.id.action_set_as_favorite);
        assertEquals("Added to Agenda", ShadowToast.getTextOfLatestToast());
        // The icon was empty again, so the first click above added the paper and this second one
        // takes it out.
        shadowOf(a).clickMenuItem(R.id.action_set_as_favorite);
        assertEquals("Removed from Agenda", ShadowToast.getTextOfLatestToast());
        assertFalse(Paper.getPaperObject(a, 1).isFavorite());

        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
    }

    @Test
    public void recreatedScreenFollowsChangesKeepsADeletedPaperAndStopsAtDestroy() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PaperDetailsActivity.class).putExtra("paper_id", 1);
        // recreate() destroys the first instance and builds a new one, so the checks below run on
        // the second instance.
        ActivityController<PaperDetailsActivity> controller = Robolectric.buildActivity(PaperDetailsActivity.class, i).setup().recreate();
        PaperDetailsActivity a = controller.get();
        Paper.setAsFavorite(a, true, 1);
        await(() -> true);
        assertEquals(R.drawable.ic_addto_favorites, icon(a));

        // After the row is gone, the screen keeps the last paper it loaded, title and agenda icon
        // alike, instead of clearing or closing.
        a.getContentResolver().delete(Uri.withAppendedPath(PAMSContentProvider.CONTENT_URI_PAPERS, "1"), null, null);
        await(() -> true);
        assertEquals("Scheduling on phones", text(a, R.id.tv_title));
        assertEquals(R.drawable.ic_addto_favorites, icon(a));

        controller.pause().stop().destroy();
        // Zero observers on the papers URI after destroy means neither instance left its cursor
        // registered.
        assertEquals(0, observers());
    }

    @Test
    public void posterHasNoTimeVenueOrAgendaAction() {
        PaperDetailsActivity a = open(3);
        assertEquals("Paper", text(a, R.id.tv_type));
        // GONE rather than INVISIBLE, so the hidden rows take no space.
        assertEquals(View.GONE, a.findViewById(R.id.tv_date).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_venue).getVisibility());
        assertFalse(favorite(a).isVisible());
    }

    @Test
    public void missingPaperClosesTheScreen() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PaperDetailsActivity.class).putExtra("paper_id", 99);
        // Only create and start run: the screen already finishes itself there when the id is not
        // stored.
        assertTrue(Robolectric.buildActivity(PaperDetailsActivity.class, i).create().start().get().isFinishing());
    }
}
