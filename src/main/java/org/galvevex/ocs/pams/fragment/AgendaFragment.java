/*
 * Shows the user's favorite papers as colored events in a scrollable WeekView calendar and reports
 * taps and long presses to the host activity by paper id. The calendar asks for each month's
 * events through the month-change callback, which returns rows from Paper.getAllFavoritePapers for
 * one fixed year and month and an empty list for all others. A ContentObserver on the papers URI,
 * registered once the activity exists and removed with the view, makes the calendar refresh
 * whenever paper data changes. The options menu switches between one-day and three-day layouts.
 */
package org.galvevex.ocs.pams.fragment;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.alamkanak.weekview.MonthLoader;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.galvevex.ocs.pams.R;
import org.galvevex.ocs.pams.adapter.PapersAdapter;
import org.galvevex.ocs.pams.model.PAMSContentProvider;
import org.galvevex.ocs.pams.model.Paper;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Shows the favorite papers on an agenda view
 */
public class AgendaFragment extends Fragment {

    private static final String TAG = "AgendaFragment";

    /**
     * Values for mWeekViewType; the menu handler compares against them to skip layout changes that
     * would change nothing.
     */
    private static final int TYPE_DAY_VIEW = 1;
    private static final int TYPE_THREE_DAY_VIEW = 2;
    private static final int TYPE_WEEK_VIEW = 3;
    PapersAdapter mSearchAdapter;
    StickyListHeadersListView mSearchListView;
    PapersContentObserver mContentObserver;

    AgendaFragmentListener mListener;
    private WeekView mWeekView;
    /**
     * Starts in three-day mode, so choosing three days from the menu at first does nothing.
     */
    private int mWeekViewType = TYPE_THREE_DAY_VIEW;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        final View layoutView =  inflater.inflate(R.layout.fragment_agenda, container, false);

        mWeekView = (WeekView) layoutView.findViewById(R.id.weekView);

        // Set an action when any event is clicked.
        mWeekView.setOnEventClickListener(new WeekView.EventClickListener() {
            @Override
            public void onEventClick(WeekViewEvent event, RectF eventRect) {
                // Event ids are made from each paper's _id, so casting back to int gives the paper
                // id; mListener is set in onAttach.
                mListener.onEventSelected((int) event.getId());
            }
        });

        // Set an action when any event is long pressed.
        mWeekView.setEventLongPressListener(new WeekView.EventLongPressListener() {
            @Override
            public void onEventLongPress(WeekViewEvent event, RectF eventRect) {
                mListener.onEventLongPressed((int) event.getId());
            }
        });

        // The week view has infinite scrolling horizontally. We have to provide the events of a
        // month every time the month changes on the week view.
        mWeekView.setMonthChangeListener(new MonthLoader.MonthChangeListener() {
            @Override
            public List<WeekViewEvent> onMonthChange(int newYear, int newMonth) {
                System.out.println("onMonthChange" + newYear + "month" + newMonth);
                // Populate the week view with some events.
                List<WeekViewEvent> events = new ArrayList<>();

                // Only this one year and month gets events; any other month shows an empty
                // calendar. The cursor is read and closed within this call, so each month request
                // runs a fresh query.
                if (newMonth == 10 && newYear == 2015) {
                    Cursor c = Paper.getAllFavoritePapers(getActivity());

                    Calendar startTime = Calendar.getInstance();
                    Calendar endTime = Calendar.getInstance();
                    // Colour counter starting at 1, so the first four events get colours 02, 03,
                    // 04 and 01, and the cycle repeats every four events.
                    int i = 1;
                    while (c.moveToNext()) {
                        Date start = new Date(c.getLong(c.getColumnIndex("start_time")));
                        Date end = new Date(c.getLong(c.getColumnIndex("end_time")));

                        // A new Calendar pair is made for each row, so no two events share time
                        // objects.
                        startTime = Calendar.getInstance();
                        endTime = Calendar.getInstance();
                        startTime.setTime(start);
                        endTime.setTime(end);

                        System.out.println(c.getCount()+"HELLLOOOOO! Agenta Fragment here please: "+startTime.get(Calendar.HOUR_OF_DAY) + startTime.get(Calendar.MINUTE) + "end:"+endTime.get(Calendar.HOUR_OF_DAY) + endTime.get(Calendar.MINUTE));
                        // The event's id is the paper's _id and its name is the title.
                        WeekViewEvent event = new WeekViewEvent(c.getInt(c.getColumnIndex("_id")), c.getString(c.getColumnIndex("title")), startTime, endTime);


                        // Coloring.
                        if (i % 4 == 0)
                            event.setColor(getResources().getColor(R.color.event_color_01));
                        else if (i % 4 == 1)
                            event.setColor(getResources().getColor(R.color.event_color_02));
                        else if (i % 4 == 2)
                            event.setColor(getResources().getColor(R.color.event_color_03));
                        else if (i % 4 == 3)
                            event.setColor(getResources().getColor(R.color.event_color_04));

                        events.add(event);
                        i++;
                    }
                    c.close();
                }

                return events;
            }
        });

        // Going to current hour.
        Calendar calendar = Calendar.getInstance();
        System.out.println("current hour"+ (calendar.get(Calendar.HOUR_OF_DAY) + 12) + calendar.get(Calendar.AM_PM));
        // In the afternoon or evening the view scrolls to 15:00; in the morning it scrolls to the
        // current hour, e.g. at 09:40 to hour 9.
        if (calendar.get(Calendar.AM_PM) == Calendar.PM)
            mWeekView.goToHour(15);
        else mWeekView.goToHour((calendar.get(Calendar.HOUR_OF_DAY)));

        // Unless today already falls in the target month on or after the target day, the view
        // jumps to that fixed day in the current year. Any day in another month, or an earlier day
        // of that month, moves the view; a later day of that month stays on today.
        if (calendar.get(Calendar.MONTH) != Calendar.OCTOBER || calendar.get(Calendar.DAY_OF_MONTH) < 22) {
            calendar.set(Calendar.MONTH, Calendar.OCTOBER);
            calendar.set(Calendar.DAY_OF_MONTH, 22);
            mWeekView.goToDate(calendar);
        }

        return layoutView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // notifyForDescendants is true, so changes to any URI under the papers URI also trigger a
        // refresh.
        mContentObserver = new PapersContentObserver();
        getActivity().getContentResolver().registerContentObserver(PAMSContentProvider.CONTENT_URI_PAPERS, true, mContentObserver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removed together with the view because onChange touches mWeekView, which belongs to that
        // view.
        getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // create menu
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.agenda, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        boolean state;
        int id = item.getItemId();

        switch (id) {
            case R.id.action_day_view:
                if (mWeekViewType != TYPE_DAY_VIEW) {
                    // Both modes only act when the mode actually changes, and then flip the tapped
                    // item's checked state.
                    item.setChecked(!item.isChecked());
                    mWeekViewType = TYPE_DAY_VIEW;
                    // One visible day, with an 8 dp column gap and 12 sp text, each converted to
                    // pixels for the screen's density.
                    mWeekView.setNumberOfVisibleDays(1);

                    // Lets change some dimensions to best fit the view.
                    mWeekView.setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
                    mWeekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
                    mWeekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
                }
                state = true;
                break;
            case R.id.action_three_day_view:
                if (mWeekViewType != TYPE_THREE_DAY_VIEW) {
                    item.setChecked(!item.isChecked());
                    mWeekViewType = TYPE_THREE_DAY_VIEW;
                    // Three visible days, with the same 8 dp gap and 12 sp text sizes as the day
                    // mode.
                    mWeekView.setNumberOfVisibleDays(3);

                    // Lets change some dimensions to best fit the view.
                    mWeekView.setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
                    mWeekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
                    mWeekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
                }
                state = true;
                break;
            default:
                // Any other item goes to the default Fragment handling.
                state = super.onOptionsItemSelected(item);
        }

        return state;
    }

    public static AgendaFragment newInstance() {
        AgendaFragment fragment = new AgendaFragment();
        return fragment;
    }

    @Override
    public void onAttach (Activity activity)
    {
        super.onAttach(activity);
        // The host activity must implement AgendaFragmentListener, or this cast throws
        // ClassCastException on attach.
        mListener = (AgendaFragmentListener) activity;
    }   // onAttach


    /**
     * Callbacks to the host, each given the paper id of the event touched.
     */
    public interface AgendaFragmentListener {
        void onEventLongPressed(int paperId);
        void onEventSelected(int paperId);
    }

    /**
     * Refreshes the week view whenever the papers change.
     */
    public class PapersContentObserver extends ContentObserver {

        public PapersContentObserver() {
            // With no Handler given, onChange runs on whatever thread delivers the notification.
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // The refresh is posted to the UI thread because views may only be touched there;
            // notifyDatasetChanged makes the WeekView reload its events.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWeekView.notifyDatasetChanged();
                }
            });
        }
    }

}
