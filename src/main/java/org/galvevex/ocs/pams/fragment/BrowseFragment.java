/*
 * Shows a fixed list of four browse options and tells the host activity which one was tapped by
 * its list position. The list view is taken from the layout in onCreateView, and its adapter and
 * click handler are set once the activity exists.
 */
package org.galvevex.ocs.pams.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.galvevex.ocs.pams.R;

/**
 * Lists the categories the papers can be browsed by.
 */
public class BrowseFragment extends Fragment {

    private static final String TAG = "BrowseFragment";
    BrowseFragmentListener mListener;
    ArrayAdapter<String> mBrowseAdapter;
    ListView mBrowseListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View layoutView =  inflater.inflate(R.layout.fragment_browse, container, false);
        TextView emptyView = (TextView) layoutView.findViewById(R.id.papers_empty);
        mBrowseListView = (ListView) layoutView.findViewById(R.id.browse_list);
        // The papers_empty text is shown whenever the list's adapter is missing or empty.
        mBrowseListView.setEmptyView(emptyView);
        return layoutView;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ArrayList<String> list = new ArrayList<>();
        // Order matters: the listener receives positions 0 to 3, so day is 0, track 1, room 2 and
        // type 3.
        list.add("Browse by day");
        list.add("Browse by track");
        list.add("Browse by room");
        list.add("Browse by type");

        mBrowseAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, list);
        mBrowseListView.setAdapter(mBrowseAdapter);
        mBrowseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mListener.onCategorySelected(position);
            }
        });
    }

    @Override
    public void onAttach (Activity activity)
    {
        super.onAttach(activity);
        // The host must implement BrowseFragmentListener, or this cast throws ClassCastException.
        mListener = (BrowseFragmentListener) getActivity();
    }   // onAttach

    public static BrowseFragment newInstance() {
        BrowseFragment fragment = new BrowseFragment();
        return fragment;
    }

    public interface BrowseFragmentListener {
        void onCategorySelected(int category);
    }

}
