/*
 * Builds list rows for TrainInfo items in a ListView-style BaseAdapter. getView inflates a row
 * only when none is recycled, caches its widgets in a HighSpeedViewHolder stored as the view tag,
 * then fills in the name, departure time, an "arrival~duration" text and the note. bindTrainType
 * runs after the name is set. It picks the icon and name colour by an exact match on the name
 * string, and in two cases it replaces the displayed name. The adapter holds the caller's own list
 * by reference, so getCount and getItem see whatever that list contains at call time.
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

import yz.traffic.com.traffictrain.R;

public class HighSpeedTrainListAdapter extends BaseAdapter {

    private Context context;
    /**
     * The constructor discards this empty list and stores the caller's list itself, so a null
     * argument makes getCount throw.
     */
    private ArrayList items = new ArrayList();
    private String TAG = "TrainToHighTrainListAdapter";

    public HighSpeedTrainListAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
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
        // Ids are just positions, so an id does not follow its item when the list order changes.
        return position;
    }

    // New View Holder Pattern

    static class HighSpeedViewHolder {
        public TextView nameText;
        public TextView timeText;
        public TextView detailText;
        public ImageView iconView;
        public TextView noteText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        HighSpeedViewHolder holder;
        // reuse views
        if (rowView == null) {
            // Get a new instance of the layout XML into a View
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // This uses the same row layout as TrainNumberAdapter.
            rowView = inflater.inflate(R.layout.traffic_ticket_depart_number_item, parent,
                    false);
            // Set up the ViewHolder
            holder = new HighSpeedViewHolder();
            holder.nameText = rowView
                    .findViewById(R.id.train_name);
            holder.timeText = rowView
                    .findViewById(R.id.start_time);
            holder.iconView = rowView
                    .findViewById(R.id.train_type_icon);
            holder.detailText = rowView
                    .findViewById(R.id.time_text);
            holder.noteText = rowView
                    .findViewById(R.id.txtStations);
            // Store holder with view.
            rowView.setTag(holder);
        } else {
            // Get holder back.
            holder = (HighSpeedViewHolder) rowView.getTag();
        }
        // Every element in items must be a TrainInfo, or this unchecked cast throws
        // ClassCastException.
        TrainInfo trainInfo = (TrainInfo) getItem(position);
        holder.nameText.setText(trainInfo.getTrainName());
        // This must follow the setText above: for "區間快" and for unmatched names bindTrainType
        // overwrites the text, and calling it first would let the plain name win.
        bindTrainType(rowView, holder, trainInfo.getTrainName());
        holder.timeText.setText(trainInfo.getDepartureTime());
        // For arrival "10:30" and duration "2h" the row reads "10:30~2h".
        holder.detailText.setText(trainInfo.getArrivalTime() + "~" + trainInfo.getDuration());
        // Colours are set on every bind, not only at inflation, so a recycled row never keeps the
        // colours of an earlier item.
        holder.detailText.setTextColor(rowView.getContext().getResources().getColor(R.color.text_gray_150));
        holder.noteText.setText(trainInfo.getNote());
        holder.noteText.setTextColor(rowView.getContext().getResources().getColor(R.color.text_light_gray));
        return rowView;
    }

    // Bind methods
    public static void bindTrainType(View rowView, HighSpeedViewHolder holder, String txtTrainNo) {
        if("普悠瑪".equals(txtTrainNo)){
            holder.iconView.setImageResource(R.drawable.traffic_train_type_gold);
            holder.nameText.setTextColor(rowView.getContext().getResources().getColor(R.color.text_darkgray));
        }else if("太魯閣".equals(txtTrainNo)){
            holder.iconView.setImageResource(R.drawable.traffic_train_type_gold);
            holder.nameText.setTextColor(rowView.getContext().getResources().getColor(R.color.text_darkgray));
        }else if("自強(3000)".equals(txtTrainNo)){
            holder.iconView.setImageResource(R.drawable.traffic_train_type_new);
            holder.nameText.setTextColor(rowView.getContext().getResources().getColor(R.color.text_green));
        }else if("自強號".equals(txtTrainNo)){
            holder.iconView.setImageResource(R.drawable.traffic_train_type_highspeed);
            holder.nameText.setTextColor(rowView.getContext().getResources().getColor(R.color.text_red));
        }else if("莒光號".equals(txtTrainNo)){
            holder.iconView.setImageResource(R.drawable.traffic_train_type_puyama);
            holder.nameText.setTextColor(rowView.getContext().getResources().getColor(R.color.text_puyuma));
        }else if("復興號".equals(txtTrainNo)){
            holder.iconView.setImageResource(R.drawable.traffic_train_type_tarako);
            holder.nameText.setTextColor(rowView.getContext().getResources().getColor(R.color.text_purple_dark));
        }else if("區間車".equals(txtTrainNo)){
            holder.iconView.setImageResource(R.drawable.traffic_train_type_tilko);
            holder.nameText.setTextColor(rowView.getContext().getResources().getColor(R.color.text_purple_light));
        }else if("區間快".equals(txtTrainNo)){
            holder.iconView.setImageResource(R.drawable.traffic_train_type_tilko);
            // The name is shown as "區間車", the same label the plain "區間車" branch leaves in place.
            holder.nameText.setText("區間車");
            holder.nameText.setTextColor(rowView.getContext().getResources().getColor(R.color.text_purple_light));
        }else{
            // Any name not listed, null included, is displayed as "高鐵" with this icon, replacing
            // the name set in getView.
            holder.iconView.setImageResource(R.drawable.icon_highspeed);
            holder.nameText.setText("高鐵");
            holder.nameText.setTextColor(rowView.getContext().getResources().getColor(R.color.text_red));
        }
    }
}
