/*
 * Lists papers running now or starting nearest to the current time, loaded through a CursorLoader
 * on the papers URI and shown with PapersNoHeadersAdapter. The loader callbacks swap each new
 * cursor into the adapter, and searchPapers can replace the list's cursor with search results
 * instead. Tapping a row passes that row's _id to the host activity.
 */
package org.galvevex.ocs.pams.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;

import org.galvevex.ocs.pams.R;
import org.galvevex.ocs.pams.adapter.PapersNoHeadersAdapter;
import org.galvevex.ocs.pams.model.PAMSContentProvider;
import org.galvevex.ocs.pams.model.PAMSDatabaseHelper;
import org.galvevex.ocs.pams.model.Paper;

/**
 * Lists the papers that are ongoing or closest to starting.
 */
public class OngoingFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{

    private static final String TAG = "OngoingFragment";

    ListView mOngoingListView;
    EditText mSearchEt;
    PapersNoHeadersAdapter mOngoingAdapter;

    OngoingFragmentListener mListener;

    public static OngoingFragment newInstance() {
        OngoingFragment fragment = new OngoingFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        final View layoutView =  inflater.inflate(R.layout.fragment_happening_now, container, false);

        TextView emptyView = (TextView) layoutView.findViewById(R.id.papers_empty);

        mOngoingListView = (ListView) layoutView.findViewById(R.id.currently_list);
        mOngoingListView.setEmptyView(emptyView);

        return layoutView;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created with no cursor; rows appear once the loader delivers one.
        mOngoingAdapter = new PapersNoHeadersAdapter(getActivity(), null);

        mOngoingListView.setAdapter(mOngoingAdapter);
        mOngoingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // For a CursorAdapter the item is the cursor itself, moved to the tapped row, so
                // _id is read at that position.
                Cursor cursor = (Cursor) mOngoingListView.getItemAtPosition(position);
                mListener.onPaperSelected(cursor.getInt(cursor.getColumnIndex("_id")));
            }
        });

        // Loader id 2 lives in the activity's LoaderManager, so it is shared with any other
        // fragment of that activity using the same id.
        getActivity().getSupportLoaderManager().initLoader(2, null, this);
    }

    @Override
    public void onAttach (Activity activity)
    {
        super.onAttach(activity);
        mListener = (OngoingFragmentListener) activity;
    }   // onAttach

    ////
    // Nonstandard methods
    ///

    /**
     * Swaps the list's cursor for the papers matching the query.
     * @param query The query to give to the searchPapers method
     */
    public void searchPapers(String query) {
        Cursor c = Paper.searchPapers(getActivity(), query);
        // swapCursor returns the old cursor without closing it; a later loader result replaces
        // this search cursor again.
        mOngoingAdapter.swapCursor(c);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A row matches when the current time lies between start_time and end_time, or when its
        // start_time is as close to now as the closest start in PAPERS. Because AND binds tighter
        // than OR in SQL, the type condition applies only to the closest-start part.
        String where = "(start_time <= ? AND end_time >= ?) OR abs(start_time - ?) = (SELECT min(abs(start_time - ?)) from PAPERS) " +
                "AND (type = 1 OR type = 3)";
        // Current time in epoch milliseconds, passed as text to all four placeholders.
        String current = Long.toString(new Date().getTime() );
        return new CursorLoader(getActivity(),
                PAMSContentProvider.CONTENT_URI_PAPERS, 
                PAMSDatabaseHelper.TABLE_PAPERS_ALL_COLUMNS,
                where,
                new String[] { current, current, current, current } ,
                "start_time ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mOngoingAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clearing the cursor stops the adapter from using one the loader is about to release.
        mOngoingAdapter.swapCursor(null);
    }


    public interface OngoingFragmentListener {
        void onPaperSelected(int paperId);
    }
}
