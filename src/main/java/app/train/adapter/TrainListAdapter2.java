/*
 * Renders TransferTrainInfo items as list rows under BaseAdapter's recycling contract. getView
 * inflates a row only when convertView is null, keeps its widgets in a TrainListViewHolder set as
 * the view tag, then binds the train type, start and arrival times, status and station.
 * bindTrainType maps an exact type string to an icon, a colour and a display label. bindStatus
 * maps a status string to a white-on-green or white-on-red badge. Both bind methods are static and
 * work only through the holder passed in, so they touch no adapter state.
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

import yz.traffic.com.traffictrain.R;
import yz.traffic.com.traffictrain.storages.TransferTrainInfo;

public class TrainListAdapter2 extends BaseAdapter {

    private Context context;
    /**
     * The constructor replaces this with the caller's list itself, so later changes to that list
     * appear on the next getCount or getView.
     */
    private ArrayList<TransferTrainInfo> items = new ArrayList<TransferTrainInfo>();
    private String TAG = TrainListAdapter2.class.getName();
    public TrainListAdapter2(Context context, ArrayList<TransferTrainInfo> items) {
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
        // Ids are position-based, so an id is not tied to an item once the list changes.
        return position;
    }

    // New View Holder Pattern

    static class TrainListViewHolder {
        public TextView stationText;
        public TextView trainTypeText;
        public TextView startTimeText;
        public TextView arriveTimeText;
        public TextView statusText;
        public ImageView iconView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        TrainListViewHolder holder;
        // reuse views
        if (rowView == null) {
            // Get a new instance of the layout XML into a View
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with attachToRoot false leaves adding the row to the parent to the
            // ListView rather than to the inflater.
            rowView = inflater.inflate(R.layout.traffic_trainlist2_item, parent,
                    false);
            // Set up the ViewHolder
            holder = new TrainListViewHolder();
            holder.trainTypeText = rowView
                    .findViewById(R.id.train_name);
            holder.startTimeText = rowView
                    .findViewById(R.id.start_time);
            holder.arriveTimeText = rowView
                    .findViewById(R.id.arrive_time);
            holder.statusText = rowView
                    .findViewById(R.id.train_status);
            holder.iconView = rowView
                    .findViewById(R.id.train_icon);
            holder.stationText = rowView
                    .findViewById(R.id.station);
            // Store holder with view.
            rowView.setTag(holder);
        } else {
            // Get holder back.
            holder = (TrainListViewHolder) rowView.getTag();
        }
        // The cast brings back the Object from getItem; elements are expected to be
        // TransferTrainInfo, as the list's declared type says.
        TransferTrainInfo item = (TransferTrainInfo) getItem(position);
        // The type label, icon and status badge are reset on every bind, so a recycled row carries
        // nothing over from the item it showed before.
        bindTrainType(rowView, holder, item.getTrainNo());
        holder.startTimeText.setText(item.getStartTime());
        holder.arriveTimeText.setText(item.getArriveTime());
        bindStatus(holder, item.getStatus());
        holder.stationText.setText(item.getStation());
        return rowView;
    }

    // Bind methods
    public static void bindTrainType(View rowView, TrainListViewHolder holder, String trainType) {

        if("普悠瑪".equals(trainType)){
            holder.iconView.setImageResource(R.drawable.traffic_train_type_gold);
            holder.trainTypeText.setTextColor(rowView.getContext().getResources().getColor(R.color.text_darkgray));
            holder.trainTypeText.setText(trainType + "號");
        }else if("太魯閣".equals(trainType)){
            holder.iconView.setImageResource(R.drawable.traffic_train_type_gold);
            holder.trainTypeText.setTextColor(rowView.getContext().getResources().getColor(R.color.text_darkgray));
            holder.trainTypeText.setText(trainType + "號");
        }else if("自強(3000)".equals(trainType)){
            holder.iconView.setImageResource(R.drawable.traffic_train_type_new);
            holder.trainTypeText.setTextColor(rowView.getContext().getResources().getColor(R.color.text_green));
            // This label is fixed and spans two lines instead of adding a suffix to the type.
            holder.trainTypeText.setText("新自強\n(3000)");
        }else if("自強".equals(trainType)){
            holder.iconView.setImageResource(R.drawable.traffic_train_type_highspeed);
            holder.trainTypeText.setTextColor(rowView.getContext().getResources().getColor(R.color.text_red));
            holder.trainTypeText.setText(trainType + "號");
        }else if("莒光".equals(trainType)){
            holder.iconView.setImageResource(R.drawable.traffic_train_type_puyama);
            holder.trainTypeText.setTextColor(rowView.getContext().getResources().getColor(R.color.text_puyuma));
            holder.trainTypeText.setText(trainType + "號");
        }else if("復興".equals(trainType)){
            holder.iconView.setImageResource(R.drawable.traffic_train_type_tarako);
            holder.trainTypeText.setTextColor(rowView.getContext().getResources().getColor(R.color.text_purple_dark));
            holder.trainTypeText.setText(trainType + "號");
        }else if("區間".equals(trainType)){
            holder.iconView.setImageResource(R.drawable.traffic_train_type_tilko);
            holder.trainTypeText.setTextColor(rowView.getContext().getResources().getColor(R.color.text_purple_light));
            holder.trainTypeText.setText(trainType + "車");
        }else if("區間快".equals(trainType)){
            holder.iconView.setImageResource(R.drawable.traffic_train_type_tilko);
            holder.trainTypeText.setTextColor(rowView.getContext().getResources().getColor(R.color.text_purple_light));
            holder.trainTypeText.setText(trainType + "車");
        }else{
            // Any other type shows its own name, with no icon and the plain text colour.
            holder.iconView.setImageDrawable(null);
            holder.trainTypeText.setTextColor(rowView.getContext().getResources().getColor(R.color.text_darkgray));
            holder.trainTypeText.setText(trainType);
        }
    }

    /**
     * A missing or blank status counts as on time and gets the green badge; any other non-empty
     * text except "準點" gets the red badge.
     */
    public static void bindStatus(TrainListViewHolder holder, String status) {
        // This test comes first so that trim is never called on null; a whitespace-only status
        // such as "  " also counts as blank.
        if(status == null || status.trim().length() == 0){
            holder.statusText.setText("  準點  ");// 空為準點
            holder.statusText.setTextColor(Color.WHITE);
            holder.statusText.setBackgroundResource(R.drawable.frame_greenround_text_bg);
        }else if(status != null && status.trim().equalsIgnoreCase("準點")){
            holder.statusText.setText("  準點  ");
            holder.statusText.setTextColor(Color.WHITE);
            holder.statusText.setBackgroundResource(R.drawable.frame_greenround_text_bg);
        }else if(status != null && status.trim().equalsIgnoreCase("停駛")){
            // The text is fixed, so the badge does not echo any surrounding spaces in the input.
            holder.statusText.setText("  停駛  ");
            holder.statusText.setTextColor(Color.WHITE);
            holder.statusText.setBackgroundResource(R.drawable.frame_redround_text_bg);
        }else{
            // Other statuses are shown untrimmed and padded with two spaces on each side, like the
            // fixed labels: a status X appears as two spaces, X, two spaces.
            holder.statusText.setText("  " + status + "  ");
            holder.statusText.setTextColor(Color.WHITE);
            holder.statusText.setBackgroundResource(R.drawable.frame_redround_text_bg);
        }
    }

}
