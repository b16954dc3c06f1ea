/*
 * A ListView adapter that shows TimetableItem entries as rows with a fixed icon, the title and a
 * time range from the item's time to 23:59. The constructor copies the caller's list into the
 * adapter's own list. getView inflates a new row only when the list supplies no view to recycle,
 * and keeps that row's child views in a holder stored as the view's tag, so later binds reuse them
 * without looking them up again.
 */
package app.train.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import yz.traffic.com.traffictrain.R;

public class TimetableListAdapter extends BaseAdapter {
	
	private Context context;
	private List items = new ArrayList();
	public TimetableListAdapter(Context context, List list) {
		this.context = context;
		items.clear();
		items.addAll(list);
	}

	@Override
	public int getCount() {
		if (items != null)
			return items.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		TimetableViewHolder viewHolder = null;
		View v = view;
		if (view == null) {
			viewHolder = new TimetableViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.listview_timetable_item, parent, false);
			viewHolder.titleView = v.findViewById(R.id.favorite_title);
			viewHolder.timeView = v.findViewById(R.id.favorite_time);
			viewHolder.iconView = v.findViewById(R.id.favorite_icon);
			v.setTag(viewHolder);
		} else {
			// A recycled view always carries the holder set when it was inflated.
			viewHolder = (TimetableViewHolder) view.getTag();
		}
		// Every entry must be a TimetableItem or this cast throws ClassCastException.
		TimetableItem item = (TimetableItem)getItem(position);
		String title = item.getTitle();
		String time = item.getTime();
		viewHolder.titleView.setText(title);
		viewHolder.iconView.setImageResource(R.mipmap.icon_timetable);
		// A time containing ":" is shown as it is. Otherwise a colon is put after the first two
		// characters, so "0830" shows as "08:30 ~ 23:59". A time shorter than two characters
		// throws in substring, and a null time throws at contains.
		if (item.getTime().contains(":")) {
			viewHolder.timeView.setText(item.getTime() + " ~ " + "23:59");
		} else {
			time = time.substring(0, 2) + ":" + time.substring(2,time.length());
			viewHolder.timeView.setText(time + " ~ 23:59");
		}
		return v;
	}

	static class TimetableViewHolder  {
		public TextView titleView;
		public TextView timeView;
		public ImageView iconView;
	}
}
