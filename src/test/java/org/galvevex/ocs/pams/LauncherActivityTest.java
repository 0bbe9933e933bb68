/*
 * Checks what the launcher does on start. On a first launch it downloads the papers from the paper
 * server, or falls back to the bundled asset when the server is down, stores them and opens
 * MainActivity. With neither source it stays put and keeps the fresh-install flag. On later
 * launches it goes straight to MainActivity without storing anything. Each test leaves stopping
 * its server to the @After method.
 */
package org.galvevex.ocs.pams;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;

import org.galvevex.ocs.pams.activity.LauncherActivity;
import org.galvevex.ocs.pams.activity.MainActivity;
import org.galvevex.ocs.pams.model.PAMSContentProvider;
import org.galvevex.ocs.pams.util.PreferencesUtil;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import paperserver.PaperServer;

import static org.galvevex.ocs.pams.PamsTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    private PaperServer server;

    @After
    public void stopServer() {
        // server stays null in tests that never call serve.
        if (server != null) server.stop();
    }

    private static LauncherActivity launch() {
        // The same action and category that the home screen sends.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    }

    private static boolean freshInstall() {
        // Defaults to true, so an unset key counts as a fresh install.
        return PreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).getBoolean("is_fresh_install", true);
    }

    /**
     * A finished launch has started MainActivity, is finishing and has cleared the fresh-install
     * flag.
     */
    private static void assertOpenedMain(LauncherActivity launcher) {
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        assertFalse(freshInstall());
    }

    @Test
    public void firstLaunchWithServerUpStoresDownloadedPapers() throws Exception {
        // Paper 2 has an empty title and paper 3 lacks authors and times, so both are dropped;
        // paper 4 is still stored despite its unparseable date.
        server = serve("[" + entry(1, "Kept", "2015-10-22", "09:00:00", "10:00:00", 1) + ","
                + entry(2, "", "2015-10-22", "09:00:00", "10:00:00", 1) + ","
                + "{\"paper_id\":3,\"title\":\"No authors\"},"
                + entry(4, "Bad date", "22 Oct", "09:00:00", "10:00:00", 2) + "]");
        LauncherActivity launcher = launch();
        awaitResponse();

        assertOpenedMain(launcher);
        assertEquals("Kept,Bad date", titles());
        // Ordered by _id, the first row is paper 1 and the second is paper 4.
        Cursor c = launcher.getContentResolver().query(PAMSContentProvider.CONTENT_URI_PAPERS, null, null, null, "_id ASC");
        c.moveToFirst();
        // The 09:00 to 10:00 slot is stored as milliseconds in the default time zone, so end is
        // start plus 3600000.
        long start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2015-10-22 09:00:00").getTime();
        assertEquals(start, c.getLong(c.getColumnIndex("start_time")));
        assertEquals(start + 3600000, c.getLong(c.getColumnIndex("end_time")));
        assertEquals(0, c.getInt(c.getColumnIndex("is_favorite")));
        c.moveToNext();
        // The bad date is replaced with today's date in yyyy-MM-dd form.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), c.getString(c.getColumnIndex("date")));
        c.close();
    }

    @Test
    public void firstLaunchWithServerDownStoresBundledPapers() throws Exception {
        serverDown();
        LauncherActivity launcher = launch();
        awaitResponse();

        assertOpenedMain(launcher);
        assertTrue(titles().startsWith("Opening Keynote: Computing for the Next Decade,"));
        // The bundled file holds eight papers.
        assertEquals(8, titles().split(",").length);
    }

    /** The launcher reads its assets where the bundled file is missing. */
    public static class NoAssetLauncherActivity extends LauncherActivity {
        @Override
        public AssetManager getAssets() {
            return Resources.getSystem().getAssets();
        }
    }

    @Test
    public void firstLaunchWithoutServerOrAssetStaysAndTriesAgainNextTime() throws Exception {
        serverDown();
        // Built without the launcher intent, using the subclass whose assets lack the bundled
        // file.
        LauncherActivity launcher = Robolectric.buildActivity(NoAssetLauncherActivity.class).setup().get();
        awaitResponse();

        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertFalse(launcher.isFinishing());
        assertEquals("", titles());
        // Nothing is stored and the flag is still true, so the next start tries the download
        // again.
        assertTrue(freshInstall());
    }

    @Test
    public void laterLaunchGoesStraightToMain() {
        // Clearing the flag first makes the launcher skip loading, so the database stays empty.
        PreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).putBoolean("is_fresh_install", false);
        assertOpenedMain(launch());
        assertEquals("", titles());
    }
}
