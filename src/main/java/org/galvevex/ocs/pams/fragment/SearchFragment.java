/*
 * Runs an incremental search over papers: every text change in the search box queries again, and
 * the new cursor replaces the old one in a list adapter. Tapping a row reads that row's _id and
 * passes it to the host activity through SearchFragmentListener. The host is captured in onAttach,
 * so any activity using this fragment must implement that interface.
 */
package org.galvevex.ocs.pams.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.galvevex.ocs.pams.R;
import org.galvevex.ocs.pams.adapter.PapersNoHeadersAdapter;
import org.galvevex.ocs.pams.model.PAMSDatabaseHelper;
import org.galvevex.ocs.pams.model.Paper;

public class SearchFragment extends Fragment {
    private static final String TAG = "SearchFragment";
    SearchFragmentListener mListener;
    EditText mSearchEt;
    PapersNoHeadersAdapter mSearchAdapter;
    ListView mSearchListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layoutView = inflater.inflate(R.layout.fragment_search, container, false);

        // The ListView shows this view whenever the adapter has no rows, including before the
        // first keystroke.
        TextView emptyView = (TextView) layoutView.findViewById(R.id.papers_empty);
        mSearchListView = (ListView) layoutView.findViewById(R.id.search_list);
        mSearchListView.setEmptyView(emptyView);
        mSearchEt = (EditText) layoutView.findViewById(R.id.et_search);

        return layoutView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts with no cursor, so the list stays empty until text is typed.
        mSearchAdapter = new PapersNoHeadersAdapter(getActivity(), null);
        mSearchListView.setAdapter(mSearchAdapter);

        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "search: " + s);
                // Fires on every edit, deletions included, so clearing the box also searches
                // again, with an empty query.
                searchPapers(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For a cursor-backed list, the item is the shared cursor moved to the tapped row,
                // so the id is read from that row's "_id" column by name.
                Cursor cursor = (Cursor) mSearchListView.getItemAtPosition(position);
                mListener.onPaperSelected(cursor.getInt(cursor.getColumnIndex(PAMSDatabaseHelper.TABLE_PAPERS_COLUMN_ID)));
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException at attach time if the host activity does not implement
        // SearchFragmentListener.
        mListener = (SearchFragmentListener) activity;
    }

    public void searchPapers(String query) {
        // Called from the text watcher on the UI thread, so the query runs there too. The
        // previous result's cursor is closed.
        Cursor c = Paper.searchPapers(getActivity(), query);
        mSearchAdapter.changeCursor(c);
    }

    public SearchFragment() {
    }

    /**
     * Needs no arguments, unlike PaperDetailFragment.
     */
    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        return fragment;
    }

    /**
     * Implemented by the host activity to react to a tapped search result with that paper's _id.
     */
    public interface SearchFragmentListener {
        void onPaperSelected(int id);
    }
}
