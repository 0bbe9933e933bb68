/*
 * Shows one paper, chosen by the paper_id extra, in a PaperDetailFragment, and lets the user add
 * oral papers to the agenda or remove them through a menu item. The activity keeps its own Paper
 * copy to drive the menu state. A ContentObserver on the papers URI reloads that copy, redraws the
 * menu and refreshes the fragment whenever the papers data is reported as changed.
 */
package org.galvevex.ocs.pams.activity;

import android.database.ContentObserver;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import org.galvevex.ocs.pams.R;
import org.galvevex.ocs.pams.fragment.PaperDetailFragment;
import org.galvevex.ocs.pams.model.PAMSContentProvider;
import org.galvevex.ocs.pams.model.PAMSDatabaseHelper;
import org.galvevex.ocs.pams.model.Paper;

/**
 * Activity that shows the details of the selected paper
 */
public class PaperDetailsActivity extends AppCompatActivity {
    private static final String FRAGMENT = "fragment";

    private PaperDetailFragment mFragment;
    private int mPaperId;
    private Paper mPaper;

    private PapersContentObserver mContentObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setTitle("View Details");

        // paper_id has to be present in the extras; MainActivity puts it there in onPaperSelected
        // and onEventSelected.
        mPaperId = getIntent().getExtras().getInt("paper_id");
        mPaper = Paper.getPaperObject(this, mPaperId);

        // On recreation the FragmentManager restores the fragment, so it is looked up by tag
        // instead of being added again. The content observer is registered on both paths and
        // unregistered in onDestroy.
        if (savedInstanceState == null) {
            mFragment = new PaperDetailFragment();
            // The fragment receives the same extras, so it can find the paper from paper_id.
            mFragment.setArguments(getIntent().getExtras());
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment_container, mFragment, FRAGMENT);

            ft.commit();
        } else {
            mFragment = (PaperDetailFragment) (getSupportFragmentManager().findFragmentByTag(FRAGMENT));
        }
        mContentObserver = new PapersContentObserver();
        // Passing true also reports changes on URIs below the papers URI, not just on that URI
        // itself.
        getContentResolver().registerContentObserver(PAMSContentProvider.CONTENT_URI_PAPERS, true, mContentObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the registration in onCreate, so the observer stops calling
        // refresh once the activity is gone.
        getContentResolver().unregisterContentObserver(mContentObserver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.paper_detail, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.action_set_as_favorite);
        // The favorite item is shown only for oral and student oral entries, and its icon follows
        // the current flag of mPaper.
        if (mPaper.getType() == PAMSDatabaseHelper.ENTRY_TYPE_ORAL || mPaper.getType() == PAMSDatabaseHelper.ENTRY_TYPE_STUDENT_ORAL) {
            item.setVisible(true);
            if (mPaper.isFavorite()) {
                item.setIcon(R.drawable.ic_addto_favorites);
            } else {
                item.setIcon(R.drawable.ic_addto_favorites_emtpy);
            }
        } else {
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_set_as_favorite:
                // The local copy is flipped first, then stored, so the toast below reads the new
                // state even when the observer's refresh has already reloaded the paper.
                mPaper.setIsFavorite(!mPaper.isFavorite());
                Paper.setAsFavorite(this, mPaper.isFavorite(), mPaper.getId());
                if (mPaper.isFavorite()) {
                    Toast.makeText(this, "Added to Agenda", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Removed from Agenda", Toast.LENGTH_SHORT).show();
                }
                return true;
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return false;
        }
    }

    public void refresh() {
        Paper paper = Paper.getPaperObject(PaperDetailsActivity.this, mPaperId);
        // When the row is gone, the previous paper, menu and fragment content are kept as they
        // were.
        if (paper == null) {
            //paper has been deleted
        } else {
            mPaper = paper;
            // Invalidating the menu makes onPrepareOptionsMenu run again, so the icon matches the
            // reloaded paper.
            supportInvalidateOptionsMenu();
            mFragment.refresh(getIntent().getExtras());
        }
    }

    public class PapersContentObserver extends ContentObserver {
        public PapersContentObserver() {
            // With a null Handler, onChange is not tied to the main thread, which is why it posts
            // refresh to the UI thread.
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            PaperDetailsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }
}
