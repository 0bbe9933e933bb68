/*
 * Shows a ScheduleFragment under an action bar titled "Schedule" with an up arrow, and sends paper
 * picks from that fragment on to PaperDetailsActivity. On a fresh start the fragment gets the
 * launching intent's extras as its arguments and is placed in the container under a fixed tag.
 * After recreation the FragmentManager has already restored it, so it is only looked up again by
 * that tag.
 */
package org.galvevex.ocs.pams.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import org.galvevex.ocs.pams.R;
import org.galvevex.ocs.pams.fragment.ScheduleFragment;

/**
 * A simple {@link AppCompatActivity} which hosts a {@link ScheduleFragment}.
 */
public class ScheduleActivity extends AppCompatActivity implements ScheduleFragment.ScheduleFragmentListener {

    /**
     * Tag used both when adding the fragment and when finding it after recreation, so the two uses
     * must stay the same string.
     */
    private static final String FRAGMENT = "fragment";

    private ScheduleFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment);

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setTitle("Schedule");

        // if activity is created from scratch.
        if (savedInstanceState == null) {
            // create fragment
            mFragment = new ScheduleFragment();
            //set the arguments of the fragment to the intent's extras
            mFragment.setArguments(getIntent().getExtras());

            // add fragment to this activity
            final FragmentManager fm = getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            // replace rather than add leaves only this one fragment in the container.
            ft.replace(R.id.fragment_container, mFragment, FRAGMENT);
            ft.commit();
        } else {
            // get the fragment from the FragmentManager
             mFragment = (ScheduleFragment)getSupportFragmentManager()
                     .findFragmentByTag(FRAGMENT);
        }

    }

    /**
     * Handles item selections
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean state;
        final int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The up arrow closes this activity and returns to whatever started it, and the
                // item is reported as handled; every other item returns false.
                this.finish();
                state = true;
                break;
            default:
                state = false;
                break;
        }
        return state;
    }

    @Override
    public void onPaperSelected(int id) {
        // start Intent to begin activity
        Intent i = new Intent(this, PaperDetailsActivity.class);
        // The details screen reads the chosen id from the "paper_id" extra, so this key must match
        // what it expects.
        i.putExtra("paper_id", id);

        startActivity(i);
    }

}
