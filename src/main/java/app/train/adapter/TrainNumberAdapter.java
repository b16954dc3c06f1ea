/*
 * Binds TrainRoute items into RecyclerView rows that show a split type label and number, start and
 * arrival date and time, the duration and a type icon, and it reports row clicks.
 * onCreateViewHolder inflates the row, fills the NumberViewHolder fields and registers the adapter
 * as the row's click listener. bindItem stores the bound position as the row's tag, and onClick
 * reads that tag back and passes it to the listener set through setOnItemClickListener. Train-type
 * styling comes from substring matches against string resources, checked in a fixed order where
 * the first match wins.
 */
package app.train.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import config.DebugConfig;
import yz.traffic.com.traffictrain.R;
import yz.traffic.com.traffictrain.storages.TrainRoute;

public class TrainNumberAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    private List items = new ArrayList();
    private String TAG = "TrainToHighTrainListAdapter";

    public TrainNumberAdapter(Context context, List items) {
        this.context = context;
        // Stores the caller's list itself; a null list is tolerated and makes getItemCount report
        // zero.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id does not follow its item when the list changes.
        return position;
    }

    // New View Holder Pattern

    class NumberViewHolder extends RecyclerView.ViewHolder {
        public TextView typeText;
        public TextView numberText;
        public ImageView typeIcon;
        public TextView dateText;
        public TextView timeText;
        public TextView stationText;
        public NumberViewHolder(View v) {
            super(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((NumberViewHolder) holder, position);
    }

    public void bindItem(NumberViewHolder holder, int position) {
        // The tag is the position at bind time; onClick casts it back to int, so a click reports
        // the position the row was last bound to.
        holder.itemView.setTag(position);
        TrainRoute item = (TrainRoute) items.get(position);
        // Only the text before the first space is kept: "A 1" gives "A", and a value with no space
        // is kept whole.
        String trainNumber = item.getTrainNo().split(" ")[0];
        int idx = DebugConfig.findTrainNameIndex(trainNumber);
        // An index of 2 on a five-character code splits it into characters 0–1 as the type label
        // and 2–4 as the number. An index of -1 shows the whole code as the label and hides the
        // number view.
        if(idx != -1){
            String typeName = trainNumber.substring(0,idx);
            String number = trainNumber.substring(idx,trainNumber.length());
            holder.typeText.setText(typeName);
            holder.numberText.setText(number);
            // Visibility is set in both branches because a recycled row may have had its number
            // hidden by an earlier item.
            holder.numberText.setVisibility(View.VISIBLE);
        }else{
            holder.typeText.setText(trainNumber);
            holder.numberText.setVisibility(View.GONE);
        }
        // Both times need at least one space, since index 1 is read; for "a b" the row shows "b"
        // above "a".
        String[] startTime = item.getStartTime().split(" ");
        String[] arriveTime = item.getArriveTime().split(" ");
        holder.dateText.setText(startTime[1] + "\n" + startTime[0]);
        holder.timeText.setText(arriveTime[1] + "\n" + arriveTime[0]);
        holder.stationText.setText(item.getDuration());
        // The tests run in this order and the first resource string the code contains wins, so a
        // code containing two of them gets the earlier style. The suffix is appended only when the
        // code was split, onto the type label already set above.
        if(trainNumber != null && trainNumber.contains(context.getResources().getString(R.string.tz_type))){
            if(idx!=-1)
                holder.typeText.setText(holder.typeText.getText() + "車");
            holder.typeIcon.setImageResource(R.drawable.traffic_train_type_tilko);
            holder.typeText.setTextColor(context.getResources().getColor(R.color.text_purple_light));
        }else if(trainNumber != null && trainNumber.contains(context.getResources().getString(R.string.chg_type))){
            if(idx!=-1)
                holder.typeText.setText(holder.typeText.getText() + "號");
            holder.typeIcon.setImageResource(R.drawable.traffic_train_type_tarako);
            holder.typeText.setTextColor(context.getResources().getColor(R.color.text_purple_dark));
        }else if(trainNumber != null && trainNumber.contains(context.getResources().getString(R.string.muk_type))){
            if(idx!=-1)
                holder.typeText.setText(holder.typeText.getText() + "號");
            holder.typeIcon.setImageResource(R.drawable.traffic_train_type_puyama);
            holder.typeText.setTextColor(context.getResources().getColor(R.color.text_puyuma));
        }else if(trainNumber != null && trainNumber.contains(context.getResources().getString(R.string.atq_type))){
            if(idx!=-1)
                holder.typeText.setText(holder.typeText.getText() + "號");
            holder.typeIcon.setImageResource(R.drawable.traffic_train_type_highspeed);
            holder.typeText.setTextColor(context.getResources().getColor(R.color.text_red));
        }else if(trainNumber != null && trainNumber.contains(context.getResources().getString(R.string.tas_type))){
            // These two types use the gold icon and keep their label without any suffix.
            holder.typeIcon.setImageResource(R.drawable.traffic_train_type_gold);
            holder.typeText.setTextColor(context.getResources().getColor(R.color.text_darkgray));
        }else if(trainNumber != null && trainNumber.contains(context.getResources().getString(R.string.puy_type))){
            holder.typeIcon.setImageResource(R.drawable.traffic_train_type_gold);
            holder.typeText.setTextColor(context.getResources().getColor(R.color.text_darkgray));
        }else{
            // Unmatched codes get the same suffix, icon and colour as the first branch.
            if(idx!=-1)
                holder.typeText.setText(holder.typeText.getText() + "車");
            holder.typeIcon.setImageResource(R.drawable.traffic_train_type_tilko);
            holder.typeText.setTextColor(context.getResources().getColor(R.color.text_purple_light));
        }
    }

    @Override
    public NumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(context).inflate(R.layout.traffic_ticket_depart_number_item, parent, false);
        NumberViewHolder vh = new NumberViewHolder(v);
        vh.typeText = v.findViewById(R.id.txtTrainTypeText);
        vh.numberText = v.findViewById(R.id.txtTrainNumberText);
        vh.typeIcon = v.findViewById(R.id.train_type_icon);
        vh.dateText = v.findViewById(R.id.date_text);
        vh.timeText = v.findViewById(R.id.time_text);
        vh.stationText = v.findViewById(R.id.txtStations);
        // The adapter itself is the one listener for every row; it dispatches through the position
        // tag set in bindItem.
        v.setOnClickListener(this);
        return vh;
    }

    private OnItemClickListener listener = null;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Nothing happens until a listener is set; passing null to setOnItemClickListener
            // turns forwarding off again.
            listener.onItemClick(v, (int) v.getTag());
        }

    }

}
