/*
 * Robolectric tests of browsing. Each opens MainActivity, picks drawer section 2 and clicks a
 * category in its list. It then builds ScheduleActivity from the intent that click started, and
 * reads the grouped list through its adapter. They check which papers each category groups under
 * which label, and that a child click opens the paper's details.
 */
package org.galvevex.ocs.pams;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.galvevex.ocs.pams.activity.MainActivity;
import org.galvevex.ocs.pams.activity.ScheduleActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.galvevex.ocs.pams.PamsTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {

    /** Picks the category on the Browse section and returns the grouped list it opens. */
    private static ExpandableListView browse(int category) throws InterruptedException {
        // A new MainActivity on every call, so one test can browse several categories in turn.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView categories = (ListView) pick(main, 2).getView().findViewById(R.id.browse_list);
        shadowOf(categories).performItemClick(category);
        // Robolectric only records the started intent; building the activity from it passes the
        // chosen category on.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
        return (ExpandableListView) schedule.findViewById(R.id.schedule_list);
    }

    /** Each group's label and its papers' titles. */
    private static String groups(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder s = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // A null convertView makes the adapter build each view, so groups can be read without
            // the list being laid out or expanded.
            s.append(((TextView) adapter.getGroupView(g, false, null, list)).getText()).append(':');
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                s.append(' ').append(((TextView) adapter.getChildView(g, c, false, null, list).findViewById(R.id.tv_title)).getText());
            }
            s.append(';');
        }
        return s.toString();
    }

    @Test
    public void browseByTrackListsEveryTypeAndOpensPaper() throws Exception {
        seed();
        ExpandableListView list = browse(1);
        assertEquals("Data: Flood maps Review tools Spoken corpus;Systems: Scheduling on phones;", groups(list));

        list.expandGroup(1);
        await(() -> true);
        // Only Systems is expanded, so flat positions are 0 Data, 1 Systems, 2 its child
        // "Scheduling on phones", which is paper 1.
        list.performItemClick(null, 2, 0);
        // The list's context is the ScheduleActivity that holds it.
        assertEquals("PaperDetailsActivity 1", started((android.app.Activity) list.getContext()));
    }

    @Test
    public void browseByDayRoomAndTypeGroupsTheirColumn() throws Exception {
        seed();
        // Papers 3 and 4, both on Oct 23 in the Lobby, appear in the track and type groupings but
        // under neither day nor room.
        assertEquals("2015-10-22: Scheduling on phones Flood maps;", groups(browse(0)));
        assertEquals("Room A: Scheduling on phones;Room B: Flood maps;", groups(browse(2)));
        assertEquals("Oral: Scheduling on phones;Paper: Review tools;Student oral: Flood maps;Student poster: Spoken corpus;",
                groups(browse(3)));
    }
}
