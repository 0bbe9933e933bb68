/*
 * Host stand-in (see README): starts the app in Robolectric, its host here, as a launcher would.
 * It starts the stub paper server from stubs/ with the bundled papers, launches LauncherActivity
 * from the launcher intent, follows it to MainActivity, opens the drawer section named by
 * -Dpams.section (0 Agenda, 1 Happening now, 2 Browse, 3 Search, 4 About; 0 by default) and
 * prints what the screen shows. README's start command runs it.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;

import org.galvevex.ocs.pams.R;
import org.galvevex.ocs.pams.activity.LauncherActivity;
import org.galvevex.ocs.pams.activity.MainActivity;
import org.galvevex.ocs.pams.http.PAMSRestClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import paperserver.PaperServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        PaperServer server = new PaperServer(new File("src/main/assets/pams.json"), 0);
        System.setProperty(PAMSRestClient.BASE_URL_PROPERTY, server.getBaseUrl());
        System.out.println("Paper server (stubs/paperserver) at " + server.getBaseUrl() + "papers");

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        long end = System.currentTimeMillis() + 60000;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            next = shadowOf(launcher).getNextStartedActivity();
        }
        server.stop();
        if (next == null) {
            throw new AssertionError("LauncherActivity opened nothing");
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        int section = Integer.getInteger("pams.section", 0);
        shadowOf(drawer).performItemClick(section);
        // Lists load on background threads, as on a device; give them a moment to land.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }

        System.out.println();
        System.out.println("=== " + main.getClass().getSimpleName() + ": " + main.getSupportActionBar().getTitle()
                + " / section " + section + ", " + drawer.getItemAtPosition(section) + " ===");
        print(main.findViewById(R.id.container), "");
        System.out.println("===");
    }

    /** Prints the texts that the views show, one row of a list per line. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            System.out.println(indent + (text.length() > 0 ? text : "[" + ((TextView) view).getHint() + "]"));
        } else if (view instanceof WeekView) {
            // The week view draws its events; these are the ones it gets for October 2015.
            WeekView week = (WeekView) view;
            System.out.println(indent + "week view, " + week.getNumberOfVisibleDays() + " days; agenda of October 2015:");
            for (WeekViewEvent event : week.getMonthChangeListener().onMonthChange(2015, 10)) {
                System.out.println(indent + "  " + event.getStartTime().getTime() + "  " + event.getName());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), view instanceof ListView ? indent + "| " : indent);
            }
        }
    }
}
