/*
 * Hosts the navigation drawer and swaps one content fragment into R.id.container for each drawer
 * position. It also acts as the listener for the Agenda, Ongoing, Browse and Search fragments,
 * turning their selections into Intents. A paper or agenda event opens PaperDetailsActivity with a
 * paper_id extra, and a browse category opens ScheduleActivity with browse_type and all_types
 * extras. The refresh action runs updatePapers, which replaces every stored paper with the
 * server's list while keeping each paper's favorite flag. A long press on an agenda event asks for
 * confirmation and then clears that paper's favorite flag.
 */
package org.galvevex.ocs.pams.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galvevex.ocs.pams.R;
import org.galvevex.ocs.pams.fragment.AboutFragment;
import org.galvevex.ocs.pams.fragment.AgendaFragment;
import org.galvevex.ocs.pams.fragment.BrowseFragment;
import org.galvevex.ocs.pams.fragment.NavigationDrawerFragment;
import org.galvevex.ocs.pams.fragment.OngoingFragment;
import org.galvevex.ocs.pams.fragment.SearchFragment;
import org.galvevex.ocs.pams.http.PAMSRestClient;
import org.galvevex.ocs.pams.model.PAMSContentProvider;
import org.galvevex.ocs.pams.model.Paper;
import org.galvevex.ocs.pams.util.PAMSDialog;

public class MainActivity extends AppCompatActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        SearchFragment.SearchFragmentListener, BrowseFragment.BrowseFragmentListener, OngoingFragment.OngoingFragmentListener,
        AgendaFragment.AgendaFragmentListener {

    private static final String TAG = "MainActivity";

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;

    private ThreadPoolExecutor mPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Paper.getAllFavoritePapersID(this);

        // The drawer fragment is looked up only after setContentView has inflated the layout that
        // holds it. setUp then binds it to the DrawerLayout.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // mTitle starts as the activity title and is replaced only by onSectionAttached.
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
    }


    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Each known position replaces whatever fragment is in the container with a fresh
        // instance: 0 is agenda, 1 ongoing, 2 browse, 3 search and 4 about. Any other position
        // leaves the container unchanged.
        FragmentManager fragmentManager = getSupportFragmentManager();

        switch (position) {
            case 0:
                fragmentManager.beginTransaction()
                        .replace(R.id.container, AgendaFragment.newInstance())
                        .commit();
                break;
            case 1:
                fragmentManager.beginTransaction()
                        .replace(R.id.container, OngoingFragment.newInstance())
                        .commit();
                break;
            case 2:
                fragmentManager.beginTransaction()
                        .replace(R.id.container, BrowseFragment.newInstance())
                        .commit();
                break;
            case 3:
                fragmentManager.beginTransaction()
                        .replace(R.id.container, SearchFragment.newInstance())
                        .commit();
                break;
            case 4:
                fragmentManager.beginTransaction()
                        .replace(R.id.container, AboutFragment.newInstance())
                        .commit();
                break;

        }
    }

    /**
     * Maps section numbers 1 to 3 to their title strings; any other number keeps the previous
     * mTitle. The new title appears the next time restoreActionBar runs.
     */
    public void onSectionAttached(int number) {
        switch (number) {
            case 1:
                mTitle = getString(R.string.title_section1);
                break;
            case 2:
                mTitle = getString(R.string.title_section2);
                break;
            case 3:
                mTitle = getString(R.string.title_section3);
                break;
        }
    }

    /**
     * Applies mTitle and the menu icon to the action bar. onCreateOptionsMenu calls it whenever
     * the drawer is closed.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
        actionBar.setIcon(getResources().getDrawable(R.drawable.ic_menu_white_48dp));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result;
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.main, menu);
            restoreActionBar();
            result = true;
        } else {
            result = super.onCreateOptionsMenu(menu);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        // The refresh item triggers a full reload from the server; every other item goes to the
        // default handling.
        if (id == R.id.action_refresh) {
            updatePapers();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    @Override
    public void onPaperSelected(int id) {
        // PaperDetailsActivity reads the paper_id extra to load the chosen paper.
        Intent i = new Intent(this, PaperDetailsActivity.class);
        i.putExtra("paper_id", id);
        startActivity(i);
    }

    @Override
    public void onCategorySelected(int id) {
        Intent i = new Intent(this, ScheduleActivity.class);
        // The category id picks the column that ScheduleActivity groups by and whether all entry
        // types are listed. For example, id 1 gives browse_type session with all_types true, and
        // id 2 gives room with all_types false. An id outside 0 to 3 starts ScheduleActivity with
        // neither extra.
        switch (id) {
            case 0:
                i.putExtra("browse_type", "date");
                i.putExtra("all_types", false);
                break;
            case 1:
                i.putExtra("browse_type", "session");
                i.putExtra("all_types", true);
                break;
            case 2:
                i.putExtra("browse_type", "room");
                i.putExtra("all_types", false);
                break;
            case 3:
                i.putExtra("browse_type", "type");
                i.putExtra("all_types", true);
                break;
        }
        startActivity(i);
    }

    /**
     * Reloads the papers table from the server. The progress dialog is posted to the UI thread
     * before the request starts, and every success or failure callback below dismisses it.
     */
    public void updatePapers() {
        Log.d(TAG, "updatePapers 432423");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PAMSDialog.showProgressDialog(MainActivity.this, "Updating entries");
            }
        });
        PAMSRestClient.getAllPapers(new JsonHttpResponseHandler() {
                                        @Override
                                        public void onStart() {
                                            super.onStart();
                                            Log.d(TAG, "is starting");
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                                            super.onSuccess(statusCode, headers, response);
                                            Log.d(TAG, "onSuccess");
                                            List<ContentValues> mValueList = new ArrayList<>();
                                            int len = response.length();
                                            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                            // Favorite ids are read before the table is cleared,
                                            // so agenda choices survive the reload.
                                            Set<String> favorites = Paper.getAllFavoritePapersID(MainActivity.this);

                                            for (int i = 0; i < len; i++) {
                                                try {
                                                    JSONObject object = response.getJSONObject(i);
                                                    Log.d(TAG, "object" + object);
                                                    ContentValues mNewValues = new ContentValues();
                                                    // Entries with an empty title are skipped, as in
                                                    // LauncherActivity.
                                                    if (object.getString("title") == null || object.getString("title").length() == 0) {
                                                        continue;
                                                    }
                                                    // The int id is turned into a string, so 42 becomes
                                                    // "42", to match the String set of favorite ids.
                                                    String paperId = "" + object.getInt("paper_id");

                                                    mNewValues.put("_id", object.getInt("paper_id"));
                                                    mNewValues.put("title", object.getString("title"));
                                                    mNewValues.put("authors", object.getString("authors"));
                                                    mNewValues.put("session", object.getString("track"));
                                                    // As in LauncherActivity, an unparseable date or
                                                    // time falls back to the current date and instant,
                                                    // while a missing key drops the whole entry.
                                                    try {
                                                        mNewValues.put("date", object.getString("dt"));
                                                        mNewValues.put("start_time", f.parse(object.getString("dt") + " " + object.getString("st")).getTime());
                                                        mNewValues.put("end_time", f.parse(object.getString("dt") + " " + object.getString("et")).getTime());
                                                    } catch (ParseException e1) {
                                                        mNewValues.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                                                        mNewValues.put("start_time", new Date().getTime());
                                                        mNewValues.put("end_time", new Date().getTime());
                                                    }
                                                    mNewValues.put("room", object.getString("room"));
                                                    mNewValues.put("abstract", object.getString("abstract"));
                                                    // A paper keeps its favorite flag only if its id was
                                                    // in the saved set; a paper that is new on the
                                                    // server starts outside the agenda.
                                                    mNewValues.put("is_favorite", favorites.contains(paperId) ? 1 : 0);
                                                    mNewValues.put("type", object.getString("type"));
                                                    mValueList.add(mNewValues);
                                                } catch (JSONException e1) {
                                                    e1.printStackTrace();
                                                }
                                            }
                                            // Every existing row is deleted before the insert, so
                                            // papers absent from the response disappear. An empty
                                            // response array leaves the table empty.
                                            getContentResolver().delete(PAMSContentProvider.CONTENT_URI_PAPERS, null, null);
                                            getContentResolver().bulkInsert(PAMSContentProvider.CONTENT_URI_PAPERS, mValueList.toArray(new ContentValues[mValueList.size()]));
                                            // The dialog is dismissed only after both the delete
                                            // and the insert have returned.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    PAMSDialog.dismissProgressDialog(MainActivity.this);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                            super.onFailure(statusCode, headers, throwable, errorResponse);
                                            Log.d(TAG, "onFailure");
                                            // On failure the stored papers are left as they were;
                                            // the dialog is closed and a retry message is shown.
                                            // The other two overloads do the same for the other
                                            // forms of error body.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    PAMSDialog.dismissProgressDialog(MainActivity.this);
                                                    PAMSDialog.showMessageDialog(MainActivity.this, "Unable to update papers. Please try again.", null);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                                            super.onFailure(statusCode, headers, throwable, errorResponse);
                                            Log.d(TAG, "onFailure");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    PAMSDialog.dismissProgressDialog(MainActivity.this);
                                                    PAMSDialog.showMessageDialog(MainActivity.this, "Unable to update papers. Please try again.", null);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                            super.onFailure(statusCode, headers, responseString, throwable);
                                            Log.d(TAG, "onFailure");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    PAMSDialog.dismissProgressDialog(MainActivity.this);
                                                    PAMSDialog.showMessageDialog(MainActivity.this, "Unable to update papers. Please try again.", null);
                                                }
                                            });
                                        }


                                    }

        );
    }


    @Override
    public void onEventSelected(int id) {
        // Agenda events open the same details screen as paper selections, keyed by the same
        // paper_id extra.
        Intent i = new Intent(this, PaperDetailsActivity.class);
        i.putExtra("paper_id", id);
        startActivity(i);
    }

    @Override
    public void onEventLongPressed(final int id) {
        // id is final so the click listener can read it. Confirming calls Paper.setAsFavorite with
        // false, which removes the paper from the agenda.
        PAMSDialog.showConfirmDialog(this, "Do you want to delete this from your agenda?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Paper.setAsFavorite(MainActivity.this, false, id);
            }
        });
    }


    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            // The section number travels in the arguments Bundle, which the framework keeps when
            // it recreates the fragment.
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            return rootView;
        }

        @Override
        public void onAttach(Activity activity) {
            // Reports its section number to the host so the title changes. The cast means this
            // fragment can only be attached to a MainActivity.
            super.onAttach(activity);
            ((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
        }
    }
}
