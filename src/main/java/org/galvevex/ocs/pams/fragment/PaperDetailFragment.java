/*
 * Shows the details of one paper, whose id travels in the fragment arguments under "paper_id" as
 * newInstance stores it. onCreateView binds the text views, and onActivityCreated loads the Paper
 * with that id and fills them, so the views must exist before either fill step runs. refresh
 * repeats the load on the UI thread with the id kept from onActivityCreated. If no paper is found,
 * the hosting activity is finished instead of showing an empty screen.
 */
package org.galvevex.ocs.pams.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import org.galvevex.ocs.pams.R;
import org.galvevex.ocs.pams.adapter.PapersAdapter;
import org.galvevex.ocs.pams.model.PAMSDatabaseHelper;
import org.galvevex.ocs.pams.model.Paper;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PaperDetailFragment extends Fragment {
    private static final String TAG = "PaperDetailFragment";
    TextView mTitleTv, mAuthorTv, mTrackTv, mAbstractTv, mDateTv, mVenueTv, mTypeTv;
    Paper mPaper;
    PapersAdapter mSearchAdapter;
    StickyListHeadersListView mSearchListView;
    int id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_paper_detail, container, false);
        mTitleTv = (TextView) layoutView.findViewById(R.id.tv_title);
        mAuthorTv = (TextView) layoutView.findViewById(R.id.tv_authors);
        mTrackTv = (TextView) layoutView.findViewById(R.id.tv_track);
        mDateTv = (TextView) layoutView.findViewById(R.id.tv_date);
        mVenueTv = (TextView) layoutView.findViewById(R.id.tv_venue);
        mAbstractTv = (TextView) layoutView.findViewById(R.id.tv_abstract);
        mTypeTv = (TextView) layoutView.findViewById(R.id.tv_type);


        return layoutView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on newInstance having set the arguments; a fragment built only with the bare
        // constructor has no arguments Bundle here.
        id = getArguments().getInt("paper_id");
        mPaper = Paper.getPaperObject(getActivity(), id);

        Log.d(TAG, String.valueOf(mPaper));

        if (mPaper != null) {
            mTitleTv.setText(mPaper.getTitle());
            mAuthorTv.setText(mPaper.getAuthors());
            mTrackTv.setText(mPaper.getSession());
            mTypeTv.setText(mPaper.getTypeString());

            // Only oral and student-oral entries carry a schedule, so date and venue appear for
            // those types alone; paper and student-poster entries hide both with GONE, so they
            // take no space.
            if (mPaper.getType() == PAMSDatabaseHelper.ENTRY_TYPE_ORAL || mPaper.getType() == PAMSDatabaseHelper.ENTRY_TYPE_STUDENT_ORAL) {
                mDateTv.setVisibility(View.VISIBLE);
                mVenueTv.setVisibility(View.VISIBLE);

                // Start and end share a day, so only the start carries the month and day: a talk
                // from 09:30 to 10:15 shows as the month abbreviation and day, then "09:30-10:15",
                // using the default locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat("LLL d HH:mm");
                SimpleDateFormat endTimeFormat = new SimpleDateFormat("HH:mm");
                mDateTv.setText(dateFormat.format(mPaper.getStartTime()) + "-" + endTimeFormat.format(mPaper.getEndTime()));
                mVenueTv.setText("Venue: " + mPaper.getRoom());
            } else {
                mDateTv.setVisibility(View.GONE);
                mVenueTv.setVisibility(View.GONE);
            }

            // The abstract is stored as HTML markup and is rendered to styled text rather than
            // shown raw.
            mAbstractTv.setText(Html.fromHtml(mPaper.getAbstractSummary()));
        } else {
            // No row for this id, so the detail screen closes.
            getActivity().finish();
        }
    }

    /**
     * The framework re-creates fragments through this no-argument constructor, and the arguments
     * Bundle is restored with it.
     */
    public PaperDetailFragment() {
    }

    public static PaperDetailFragment newInstance(int id) {
        PaperDetailFragment fragment = new PaperDetailFragment();
        Bundle args = new Bundle();
        args.putInt("paper_id", id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * May be called from any thread: the work is posted to the UI thread because it touches views,
     * and nothing happens while the fragment has no activity.
     */
    public void refresh(Bundle b) {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Re-reads the row with the id saved in onActivityCreated, so edits made since
                    // the first load show up.
                    mPaper = Paper.getPaperObject(activity, id);

                    Log.d(TAG, String.valueOf(mPaper));

                    if (mPaper != null) {
                        mTitleTv.setText(mPaper.getTitle());
                        mAuthorTv.setText(mPaper.getAuthors());
                        mTrackTv.setText(mPaper.getSession());

                        SimpleDateFormat dateFormat = new SimpleDateFormat("LLL d HH:mm");
                        SimpleDateFormat endTimeFormat = new SimpleDateFormat("HH:mm");
                        mDateTv.setText(dateFormat.format(mPaper.getStartTime()) + "-" + endTimeFormat.format(mPaper.getEndTime()));
                        mVenueTv.setText("Venue: " + mPaper.getRoom());
                        mAbstractTv.setText(Html.fromHtml(mPaper.getAbstractSummary()));
                    } else {
                        // The paper has gone from the database since the screen opened, so it is
                        // closed.
                        activity.finish();
                    }
                }
            });
        }
    }
}
