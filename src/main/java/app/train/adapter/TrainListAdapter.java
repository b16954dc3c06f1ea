/*
 * A ListView adapter that shows TrainResultItem entries, one row per train, with name, departure
 * time, platform and status texts, a delay badge, a note and the train number. getView recycles
 * rows through a view holder stored in the view's tag, then hands the name styling to
 * applyTrainStyle and the delay badge to applyDelayText. Both of those methods are public and
 * static and work on any TrainViewHolder. The list is kept by reference rather than copied, and
 * getCount reads its size directly, so the list must not be null.
 */
package app.train.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import yz.traffic.com.traffictrain.R;

public class TrainListAdapter extends BaseAdapter {

    private String tag = "TrainListAdapter";

	static class TrainViewHolder  {
        public TextView nameView;
        public TextView timeView;
        public TextView platformView;
        public TextView statusView;
        public TextView delayView;
        public TextView noteView;
        public ImageView iconView;
        public TextView dateView;
    }
	
	private Context context;
	private ArrayList items = new ArrayList();

	public TrainListAdapter(Context context, ArrayList items) {
		this.context = context;
		this.items = items;
	}

    /**
     * The whole string must match zero or more digits, so the empty string also counts as numeric,
     * and a null argument throws from matcher. The pattern is compiled again on every call.
     */
    private static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if( !isNum.matches() ) {
            return false;
        }
        return true;
    }

    /**
     * The listed names get their own style; any other name gets no icon and the plain text colour.
     */
    public static void applyTrainStyle(View itemView, TrainViewHolder holder, String text) {
        // Names must match exactly, case included. Every branch sets the icon, so a recycled row
        // never keeps the previous train's icon.
        if ("普悠瑪".equals(text)) {
            holder.iconView.setImageResource(R.drawable.icon_grn);
            holder.nameView.setTextColor(itemView.getContext().getResources().getColor(R.color.local_train));
        } else if ("太魯閣".equals(text)) {
            holder.iconView.setImageResource(R.drawable.icon_grn);
            holder.nameView.setTextColor(itemView.getContext().getResources().getColor(R.color.local_train));
        } else if ("自強(3000)".equals(text)) {
            holder.iconView.setImageResource(R.drawable.icon_zi_3000);
            holder.nameView.setTextColor(itemView.getContext().getResources().getColor(R.color.zi_3000_train));
        } else if ("自強號".equals(text)) {
            holder.iconView.setImageResource(R.drawable.icon_chu_chu_train);
            holder.nameView.setTextColor(itemView.getContext().getResources().getColor(R.color.chu_chu_train));
        } else if ("莒光號".equals(text)) {
            holder.iconView.setImageResource(R.drawable.icon_chu_kuang_train);
            holder.nameView.setTextColor(itemView.getContext().getResources().getColor(R.color.chu_kuang_train));
        } else if ("復興號".equals(text)) {
            holder.iconView.setImageResource(R.drawable.icon_express_train);
            holder.nameView.setTextColor(itemView.getContext().getResources().getColor(R.color.express_train));
        } else if ("區間車".equals(text)) {
            holder.iconView.setImageResource(R.drawable.icon_local_fast_train);
            holder.nameView.setTextColor(itemView.getContext().getResources().getColor(R.color.local_fast_train));
        } else if ("區間快".equals(text)) {
            holder.iconView.setImageResource(R.drawable.icon_local_fast_train);
            // Only this branch changes the text, replacing the name that getView set just before.
            holder.nameView.setText("區間車");
            holder.nameView.setTextColor(itemView.getContext().getResources().getColor(R.color.local_fast_train));
        } else {
            holder.iconView.setImageDrawable(null);
            holder.nameView.setTextColor(itemView.getContext().getResources().getColor(R.color.text_darkgray));
        }
    }

    public static void applyDelayText(TrainViewHolder holder, String delayTime) {
        // A missing or blank delay, spaces included, counts as punctual.
        if (delayTime == null || delayTime.trim().length() == 0) {
            // if no delay
            holder.delayView.setText("準點");
            holder.delayView.setTextColor(Color.GRAY);
            holder.delayView.setBackgroundColor(Color.WHITE);
        } else if (isNumeric(delayTime) && !"0".equals(delayTime)) {
            // if delay
            holder.delayView.setText("晚" + delayTime + "分");
            holder.delayView.setTextColor(Color.WHITE);
            holder.delayView.setBackgroundColor(Color.RED);
        } else {
            holder.delayView.setText("準點");
            holder.delayView.setTextColor(Color.GRAY);
            holder.delayView.setBackgroundColor(Color.WHITE);
        }
    }

	@Override
	public int getCount() {
		return items.size();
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
        TrainViewHolder viewHolder = null;
        View v = view;
		if (view == null) {
            viewHolder = new TrainViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.listview_train_result_item, parent, false);
			viewHolder.nameView = v.findViewById(R.id.train_name_view);
			viewHolder.timeView = v.findViewById(R.id.train_time_view);
            viewHolder.platformView = v.findViewById(R.id.train_platform_view);
            viewHolder.statusView = v.findViewById(R.id.train_status_view);
            viewHolder.delayView = v.findViewById(R.id.train_delay_view);
            viewHolder.noteView = v.findViewById(R.id.train_note_view);
			viewHolder.iconView = v.findViewById(R.id.train_icon_view);
            viewHolder.dateView = v.findViewById(R.id.train_date_view);
			v.setTag(viewHolder);
		} else {
            // A recycled view always carries the holder set when it was inflated.
            viewHolder = (TrainViewHolder) v.getTag();
        }
        // Every entry must be a TrainResultItem or this cast throws ClassCastException.
        TrainResultItem item = (TrainResultItem)getItem(position);
        viewHolder.nameView.setText(item.getTrainName());
        // Styling runs after setText, so the label it writes for "區間快" replaces the name.
        applyTrainStyle(v, viewHolder, item.getTrainName());
        viewHolder.timeView.setText(item.getDepartureTime());
        // The platform view shows getStatus and the status view shows getPlatform, so the fields
        // are cross-wired between view and getter.
        viewHolder.platformView.setText(item.getStatus());
        viewHolder.statusView.setText(item.getPlatform());
        // The delay string decides both the badge text and its colours; see applyDelayText.
        applyDelayText(viewHolder, item.getDelay());
        viewHolder.noteView.setText(item.getNote());
        // The date view carries the train number.
        viewHolder.dateView.setText(item.getTrainNo());
		return v;
	}
}
