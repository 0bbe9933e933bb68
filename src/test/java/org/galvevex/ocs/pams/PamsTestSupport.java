package org.galvevex.ocs.pams;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.galvevex.ocs.pams.activity.MainActivity;
import org.galvevex.ocs.pams.http.PAMSRestClient;
import org.galvevex.ocs.pams.model.PAMSContentProvider;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import paperserver.PaperServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the stub paper server, rows in the provider and waiting for loopj. */
public final class PamsTestSupport {
    private PamsTestSupport() {
    }

    /** Starts the stub server from stubs/ on a free port serving json, and points the app at it. */
    public static PaperServer serve(String json) throws Exception {
        File file = File.createTempFile("papers", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        PaperServer server = new PaperServer(file, 0);
        System.setProperty(PAMSRestClient.BASE_URL_PROPERTY, server.getBaseUrl());
        return server;
    }

    /** Points the app at a port where nothing listens. */
    public static void serverDown() throws Exception {
        PaperServer server = serve("[]");
        server.stop();
    }

    /** Runs the main looper until the condition holds, for work that other threads post to it. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until loopj has delivered the server's answer to the app. */
    public static void awaitResponse() throws InterruptedException {
        await(() -> !ShadowLog.getLogsForTag("JsonHttpRH").isEmpty());
    }

    /** The time of an hour of a day in October 2015. */
    public static long oct(int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2015, Calendar.OCTOBER, day, hour, 0);
        return c.getTimeInMillis();
    }

    /** Four papers, one of each type, on two days, in two tracks and three rooms. */
    public static void seed() {
        insert(1, "Scheduling on phones", "Ana Cruz", "Systems", "Room A", oct(22, 9), oct(22, 10), 1, false);
        insert(2, "Flood maps", "Liza Tan", "Data", "Room B", oct(22, 10), oct(22, 11), 3, true);
        insert(3, "Review tools", "Ana Cruz", "Data", "Lobby", oct(23, 13), oct(23, 15), 2, false);
        insert(4, "Spoken corpus", "Miguel Torres", "Data", "Lobby", oct(23, 13), oct(23, 15), 4, false);
    }

    /** Picks a section in MainActivity's drawer and returns the fragment that shows it. */
    public static Fragment pick(MainActivity main, int position) throws InterruptedException {
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        shadowOf(drawer).performItemClick(position);
        await(() -> true);
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The class and paper_id of the activity that the activity started last. */
    public static String started(Activity activity) {
        Intent i = shadowOf(activity).getNextStartedActivity();
        return i.getComponent().getClassName().replaceAll(".*\\.", "") + " " + i.getIntExtra("paper_id", -1);
    }

    /** One paper entry as the server sends it. */
    public static String entry(int id, String title, String dt, String st, String et, int type) {
        return "{\"paper_id\":" + id + ",\"title\":\"" + title + "\",\"authors\":\"A. Author\",\"track\":\"Systems\","
                + "\"dt\":\"" + dt + "\",\"st\":\"" + st + "\",\"et\":\"" + et + "\",\"room\":\"Room A\","
                + "\"abstract\":\"Abstract of " + title + "\",\"type\":" + type + "}";
    }

    /** Stores a paper through the app's provider. */
    public static void insert(int id, String title, String authors, String session, String room,
                              long start, long end, int type, boolean favorite) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("title", title);
        v.put("authors", authors);
        v.put("session", session);
        v.put("date", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(start)));
        v.put("start_time", start);
        v.put("end_time", end);
        v.put("room", room);
        v.put("abstract", "About <b>" + title + "</b>");
        v.put("type", type);
        v.put("is_favorite", favorite ? 1 : 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(PAMSContentProvider.CONTENT_URI_PAPERS, v);
    }

    /** How many observers listen to the papers URI; each open list cursor of the provider is one. */
    public static int observers() {
        return shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .getContentObservers(PAMSContentProvider.CONTENT_URI_PAPERS).size();
    }

    /** The stored papers' titles, by id. */
    public static String titles() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                PAMSContentProvider.CONTENT_URI_PAPERS, null, null, null, "_id ASC");
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) {
            s.append(s.length() == 0 ? "" : ",").append(c.getString(c.getColumnIndex("title")));
        }
        c.close();
        return s.toString();
    }
}
