package org.galvevex.ocs.pams.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import org.galvevex.ocs.pams.R;
import org.galvevex.ocs.pams.adapter.PapersAdapter;
import org.galvevex.ocs.pams.model.PAMSContentProvider;
import org.galvevex.ocs.pams.model.PAMSDatabaseHelper;

/**
 * Lists the papers grouped by the column named in the browse_type argument (date, session, room
 * or type). Unless all_types is true, only papers of type 1 and 3 are listed.
 */
public class ScheduleFragment extends Fragment {
    ScheduleFragmentListener mListener;
    ExpandableListView mScheduleListView;
    PapersAdapter mScheduleAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layoutView = inflater.inflate(R.layout.fragment_schedule, container, false);
        mScheduleListView = (ExpandableListView) layoutView.findViewById(R.id.schedule_list);
        return layoutView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String browseType = getArguments().getString("browse_type");
        boolean allTypes = getArguments().getBoolean("all_types");

        // groups/<column> gives one row per value of that column.
        Cursor groupCursor = getActivity().getContentResolver().query(
                Uri.withAppendedPath(PAMSContentProvider.CONTENT_URI_GROUPS, browseType),
                PAMSDatabaseHelper.TABLE_PAPERS_ALL_COLUMNS,
                allTypes ? null : "type = 1 OR type = 3",
                null,
                browseType + " ASC");
        mScheduleAdapter = new PapersAdapter(getActivity(), groupCursor, browseType, allTypes);
        mScheduleListView.setAdapter(mScheduleAdapter);
        mScheduleListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The child id is the paper's _id.
                mListener.onPaperSelected((int) id);
                return true;
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement ScheduleFragmentListener, or a ClassCastException is thrown.
        mListener = (ScheduleFragmentListener) activity;
    }

    public interface ScheduleFragmentListener {
        void onPaperSelected(int id);
    }
}
