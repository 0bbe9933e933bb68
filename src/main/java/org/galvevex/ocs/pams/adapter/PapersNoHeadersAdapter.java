/*
 * Binds a flat list of paper rows, with no grouping, to one item layout. Each row shows title and
 * type name, and a time range and room only for ENTRY_TYPE_ORAL and ENTRY_TYPE_STUDENT_ORAL. It
 * renders the same fields as the grouped adapter's child rows, but the room as plain text.
 */
package org.galvevex.ocs.pams.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.galvevex.ocs.pams.R;
import org.galvevex.ocs.pams.model.PAMSDatabaseHelper;
import org.galvevex.ocs.pams.model.Paper;

public class PapersNoHeadersAdapter extends CursorAdapter {

	@SuppressWarnings("unused")
	private static final String TAG = ".adapter.PapersNoHeadersAdapter";
	private LayoutInflater inflater;
	private Context mContext;
	public HashMap<String,View> childView = new HashMap<String,View>();

	public PapersNoHeadersAdapter(Context context, Cursor cursor) {
		 // The cursor may be null here; rows appear once one is swapped in.
		 super(context, cursor);
         this.mContext=context;
         inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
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
            // The type decides below whether the time and room views are shown at all.
            int type = cursor.getInt(cursor.getColumnIndex("type"));

            // For dates.
            long startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
            long endTime = cursor.getLong(cursor.getColumnIndex("end_time"));
            Date startDate = new Date(startTime);
            Date endDate = new Date(endTime);

            SimpleDateFormat startFormat = new SimpleDateFormat("LLL d HH:mm");
            SimpleDateFormat endFormat = new SimpleDateFormat("HH:mm");

            titleTv.setText(title);
            typeTv.setText(Paper.getTypeString(type));
            // only types 1 and 3 have a time and a room
            if (type == PAMSDatabaseHelper.ENTRY_TYPE_ORAL || type == PAMSDatabaseHelper.ENTRY_TYPE_STUDENT_ORAL) {
                // Both branches set visibility because a reused view may carry the other state
                // from a previous row.
                dateTv.setVisibility(View.VISIBLE);
                roomTv.setVisibility(View.VISIBLE);
                dateTv.setText(startFormat.format(startDate) + "-" + endFormat.format(endDate));
                roomTv.setText("Room: " + room);
            } else {
                dateTv.setVisibility(View.GONE);
                roomTv.setVisibility(View.GONE);
            }
        }
	}



	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// inflate the layout for the child view
		final View newView = inflater.inflate(R.layout.item_paper, null);

		return newView;
	}

}
