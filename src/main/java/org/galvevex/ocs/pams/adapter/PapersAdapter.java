/*
 * Feeds an expandable list with papers grouped by one column. Each row of the group cursor becomes
 * a header, and for each header a second query returns the papers whose value in that column
 * matches it, ordered by start_time. A header shows that value, turned into a type name when the
 * grouping column is "type". Each child shows title and type, plus time range and room for two
 * entry types only. The allTypes flag set at construction decides whether child queries carry an
 * extra type condition.
 */
package org.galvevex.ocs.pams.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.galvevex.ocs.pams.R;
import org.galvevex.ocs.pams.model.PAMSContentProvider;
import org.galvevex.ocs.pams.model.PAMSDatabaseHelper;
import org.galvevex.ocs.pams.model.Paper;

public class PapersAdapter extends CursorTreeAdapter {

	private static final String TAG = ".adapter.PapersAdapter";
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Column shared by the group cursor and the papers table; it gives both the header text and
	 * the column the child query filters on.
	 */
	private String mGroupColumn;
	/**
	 * When false, child queries append a type condition to the WHERE clause.
	 */
	private boolean allTypes;
	public HashMap<String,View> childView = new HashMap<>();

	public PapersAdapter(Context context, Cursor cursor, String groupColumn, boolean allTypes) {
		super(cursor, context);
        this.mContext=context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mGroupColumn = groupColumn;
        this.allTypes = allTypes;
	}



	@Override
	protected Cursor getChildrenCursor(Cursor groupCursor) {
		// The group cursor's row at the same position supplies the value the children must match.
		Cursor itemCursor = getGroup(groupCursor.getPosition());
        String whereStatement = mGroupColumn + " = ?";
        whereStatement += (allTypes ? ""  : "AND (type = 1 OR type = 3)");
        System.out.println("statement" + whereStatement);

		// given the group, we return a cursor for all the children within that group
		
				CursorLoader cursorLoader = new CursorLoader(mContext,
				PAMSContentProvider.CONTENT_URI_PAPERS, 
				PAMSDatabaseHelper.TABLE_PAPERS_ALL_COLUMNS,
				whereStatement,
				new String[] { itemCursor.getString(itemCursor
						.getColumnIndex(mGroupColumn)) },
				"start_time ASC");
		Cursor childCursor;
		try {
			// loadInBackground runs the query synchronously on the calling thread; the loader is
			// only used as a one-off query helper and is never started.
			childCursor = cursorLoader.loadInBackground();
			Log.d(TAG, "childCursor " + childCursor.getCount());
			childCursor.moveToFirst();
		} catch (Exception e) {
			// Any exception, including one from a query that gave back no cursor, leaves null as
			// this group's children cursor.
			Log.e(TAG, e.getMessage());
			childCursor = null;
		}
		return childCursor;
	}

	@Override
	public View newGroupView(Context context, Cursor cursor, boolean isExpanded,
			ViewGroup parent) {
		// inflate the layout of the group view
		View view = inflater.inflate(R.layout.author_list, parent, false);
		return view;
	}

	@Override
	public void bindGroupView(View view, Context context, Cursor cursor,
			boolean isExpanded) {
        TextView groupTv = (TextView) view.findViewById(R.id.author_name);
        String groupValue;

        // The "type" column holds an integer code, so it is shown through Paper.getTypeString; any
        // other grouping column is shown as its stored text.
        if (mGroupColumn.equals("type")) {
            groupValue = Paper.getTypeString(cursor.getInt(cursor.getColumnIndex(mGroupColumn)));
        } else {
            groupValue = cursor.getString(cursor.getColumnIndex(mGroupColumn));
        }
		groupTv.setText(groupValue);
	}

	@Override
	public void bindChildView(View view, Context context, Cursor cursor,
			boolean isLastChild) {
		// bind the views for the child

        TextView titleTv = (TextView) view.findViewById(R.id.tv_title);
        TextView dateTv = (TextView) view.findViewById(R.id.tv_date);
        TextView roomTv = (TextView) view.findViewById(R.id.tv_venue);
        TextView typeTv  = (TextView) view.findViewById(R.id.tv_type);

        // fill in the views
        if (cursor != null) {
            @SuppressWarnings("unused")
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String room = cursor.getString(cursor.getColumnIndex("room"));
            @SuppressWarnings("unused")
            String date = cursor.getString(cursor.getColumnIndex("date"));
            // start_time and end_time are read as epoch milliseconds, the form java.util.Date
            // takes.
            long startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
            long endTime = cursor.getLong(cursor.getColumnIndex("end_time"));
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            Date startDate = new Date(startTime);
            Date endDate = new Date(endTime);

            // The start is shown as abbreviated month name, day and 24-hour time, the end as time
            // only, joined by a dash, so a paper from nine to half past ten ends in "09:00-10:30".
            SimpleDateFormat startFormat = new SimpleDateFormat("LLL d HH:mm");
            SimpleDateFormat endFormat = new SimpleDateFormat("HH:mm");

            titleTv.setText(title);
            typeTv.setText(Paper.getTypeString(type));
            // only types 1 and 3 have a time and a room
            if (type == PAMSDatabaseHelper.ENTRY_TYPE_ORAL || type == PAMSDatabaseHelper.ENTRY_TYPE_STUDENT_ORAL) {
                dateTv.setVisibility(View.VISIBLE);
                roomTv.setVisibility(View.VISIBLE);
                dateTv.setText(startFormat.format(startDate) + "-" + endFormat.format(endDate));
                // Html.fromHtml renders the room name in bold after a plain "Room: " label.
                roomTv.setText(Html.fromHtml("Room: " + "<b>" + room + "</b>"));
            } else {
                // Visibility is set in both branches because item views are reused between rows
                // and could keep the other state; GONE also removes the space the views took.
                dateTv.setVisibility(View.GONE);
                roomTv.setVisibility(View.GONE);
            }
        }
	}


	@Override
	public View newChildView(Context context, Cursor cursor,
			boolean isLastChild, ViewGroup parent) {
		// inflate the layout for the child view
		final View newView = inflater.inflate(R.layout.item_paper, null);

		return newView;
	}

}
