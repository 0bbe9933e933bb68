/*
 * Drives MainActivity through each drawer section and its menu actions. It covers opening the
 * drawer from the home button, the about text, refreshing papers from the paper server with and
 * without success, the agenda week view of favorites, the happening-now list and search. Papers go
 * into the content provider through PamsTestSupport's insert and seed. Several tests count
 * provider observers around a query to check that its cursor was closed.
 */
package org.galvevex.ocs.pams;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;

import org.galvevex.ocs.pams.activity.MainActivity;
import org.galvevex.ocs.pams.fragment.AboutFragment;
import org.galvevex.ocs.pams.fragment.AgendaFragment;
import org.galvevex.ocs.pams.fragment.BrowseFragment;
import org.galvevex.ocs.pams.fragment.OngoingFragment;
import org.galvevex.ocs.pams.fragment.SearchFragment;
import org.galvevex.ocs.pams.model.Paper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import paperserver.PaperServer;

import static org.galvevex.ocs.pams.PamsTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private PaperServer server;
    /**
     * Set directly by a test or lazily by pick; when a test builds it first, pick reuses that
     * activity.
     */
    private MainActivity main;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * Builds the activity only on the first call, so every pick in one test shares the same drawer
     * and container.
     */
    private Fragment pick(int position) throws InterruptedException {
        if (main == null) main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return PamsTestSupport.pick(main, position);
    }

    /**
     * Joins the tv_title text of each attached row, so two rows give "Soon;Poster;"; rows not
     * attached to the list are not counted.
     */
    private static String rows(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            s.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText()).append(';');
        }
        return s.toString();
    }

    private static String message(Dialog dialog) {
        // android.R.id.message is the text view that the dialog uses for its message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Lets the drawer slide: Robolectric draws nothing, and drawing is what moves it. */
    private static void settle(DrawerLayout drawerLayout) {
        // Twenty rounds of 50 ms advance one second of main-looper time, and computeScroll after
        // each moves the drawer one step.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawerLayout.computeScroll();
        }
    }

    @Test
    public void drawerOpensFromHomeAndShowsEachSection() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On first creation the drawer selects position 0, so the container starts with the
        // agenda.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AgendaFragment);
        DrawerLayout drawerLayout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // The home item reaches the drawer toggle through the drawer fragment's
        // onOptionsItemSelected.
        shadowOf(main).clickMenuItem(android.R.id.home);
        settle(drawerLayout);
        assertTrue(drawerLayout.isDrawerOpen(Gravity.START));

        Class<?>[] sections = {AgendaFragment.class, OngoingFragment.class, BrowseFragment.class, SearchFragment.class, AboutFragment.class};
        // Going from 4 down to 0 makes each pick replace the section shown before it.
        for (int i = sections.length - 1; i >= 0; i--) {
            assertEquals(sections[i], pick(i).getClass());
        }
        settle(drawerLayout);
        // Each pick closes the drawer, so after settling it is fully hidden.
        assertFalse(drawerLayout.isDrawerVisible(Gravity.START));
    }

    @Test
    public void aboutSaysWhatTheAppIs() throws Exception {
        TextView about = (TextView) pick(4).getView();
        assertEquals(main.getString(R.string.about), about.getText().toString());
    }

    @Test
    public void refreshReplacesPapersAndKeepsListedFavorites() throws Exception {
        insert(1, "Old one", "A", "S", "R", oct(22, 9), oct(22, 10), 1, true);
        insert(2, "Old two", "A", "S", "R", oct(22, 9), oct(22, 10), 1, true);
        // The server answers with papers 1 and 3, so paper 2 is gone after the refresh.
        server = serve("[" + entry(1, "New one", "2015-10-22", "09:00:00", "10:00:00", 1) + ","
                + entry(3, "New three", "2015-10-22", "11:00:00", "12:00:00", 3) + "]");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        // The progress dialog stays up while the request is pending.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        awaitResponse();

        assertFalse(progress.isShowing());
        assertEquals("New one,New three", titles());
        // Paper 1 keeps its favorite flag because it is in the new list; paper 2's flag went with
        // the paper.
        assertEquals(java.util.Collections.singleton("1"), Paper.getAllFavoritePapersID(main));
    }

    @Test
    public void failedRefreshSaysSoAndKeepsPapers() throws Exception {
        insert(1, "Old one", "A", "S", "R", oct(22, 9), oct(22, 10), 1, true);
        serverDown();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        Dialog progress = ShadowDialog.getLatestDialog();
        awaitResponse();

        assertFalse(progress.isShowing());
        // A failed request dismisses the progress dialog and shows this message instead.
        assertEquals("Unable to update papers. Please try again.", message(ShadowDialog.getLatestDialog()));
        assertEquals("Old one", titles());
    }

    @Test
    public void agendaShowsFavoritesOfOctober2015() throws Exception {
        seed();
        // Together with the seeded Flood maps favorite, October 2015 holds two favorite events.
        insert(5, "Keynote", "B", "Plenary", "Hall", oct(23, 9), oct(23, 10), 1, true);
        pick(0);
        WeekView week = (WeekView) main.findViewById(R.id.weekView);
        // Counting observers before and after the month query shows whether its cursor was closed.
        int observers = observers();
        List<? extends WeekViewEvent> events = week.getMonthChangeListener().onMonthChange(2015, 10);
        assertEquals("the month's cursor is closed", observers, observers());
        assertEquals(2, events.size());
        assertEquals("Flood maps", events.get(0).getName());
        // An event's id is its paper's _id, here 5 for the keynote.
        assertEquals(5, events.get(1).getId());
        assertTrue(week.getMonthChangeListener().onMonthChange(2015, 11).isEmpty());

        // The day and three-day menu items set how many days the week view shows.
        shadowOf(main).clickMenuItem(R.id.action_day_view);
        assertEquals(1, week.getNumberOfVisibleDays());
        shadowOf(main).clickMenuItem(R.id.action_three_day_view);
        assertEquals(3, week.getNumberOfVisibleDays());

        week.getEventClickListener().onEventClick(events.get(0), new RectF());
        // Clicking an event opens the details screen for paper 2, Flood maps.
        assertEquals("PaperDetailsActivity 2", started(main));

        week.getEventLongPressListener().onEventLongPress(events.get(0), new RectF());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to delete this from your agenda?", message(ask));
        // No only closes the dialog, so paper 2 stays a favorite.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> true);
        assertTrue(Paper.getPaperObject(main, 2).isFavorite());
        week.getEventLongPressListener().onEventLongPress(events.get(0), new RectF());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);
        // Yes clears the flag, and the next October query returns only the keynote.
        assertFalse(Paper.getPaperObject(main, 2).isFavorite());
        assertEquals(1, week.getMonthChangeListener().onMonthChange(2015, 10).size());
    }

    @Test
    public void happeningNowShowsRunningPaperElseNearest() throws Exception {
        long now = System.currentTimeMillis();
        // Times are relative to now: Soon starts in one hour and Tomorrow in 24 hours (86400000
        // ms). Neither is running, so only the nearest, Soon, is listed.
        insert(21, "Soon", "A", "S", "R", now + 3600000, now + 7200000, 1, false);
        insert(22, "Tomorrow", "A", "S", "R", now + 86400000, now + 90000000, 3, false);
        ListView list = (ListView) pick(1).getView().findViewById(R.id.currently_list);
        await(() -> list.getChildCount() > 0);
        assertEquals("Soon;", rows(list));

        // This poster runs from ten minutes ago to ten minutes ahead; inserting it updates the
        // list without picking the section again.
        insert(20, "Poster now", "A", "S", "R", now - 600000, now + 600000, 2, false);
        await(() -> rows(list).startsWith("Poster"));
        assertEquals("Poster now;", rows(list));
        shadowOf(list).performItemClick(0);
        assertEquals("PaperDetailsActivity 20", started(main));
    }

    @Test
    public void searchFollowsTypedText() throws Exception {
        seed();
        View search = pick(3).getView();
        EditText text = (EditText) search.findViewById(R.id.et_search);
        ListView list = (ListView) search.findViewById(R.id.search_list);

        // Two seeded papers contain "cruz" in their title or authors.
        text.setText("cruz");
        await(() -> true);
        assertEquals("Scheduling on phones;Review tools;", rows(list));
        int observers = observers();
        text.setText("flood");
        await(() -> true);
        assertEquals("Flood maps;", rows(list));
        assertEquals("the previous result's cursor is closed", observers, observers());
        shadowOf(list).performItemClick(0);
        assertEquals("PaperDetailsActivity 2", started(main));

        // With no match, the list is hidden and the papers_empty view is shown.
        text.setText("nothing like this");
        await(() -> true);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.papers_empty).getVisibility());
    }
}
