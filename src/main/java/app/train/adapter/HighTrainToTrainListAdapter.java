/*
 * A RecyclerView adapter that shows TrainRoute objects as clickable rows. It uses the same title
 * and subtitle split and train-type styling as the stop list, but shows start time, arrival time
 * and duration. onCreateViewHolder inflates each row, caches its views and registers the adapter
 * itself as the row's click handler. bindItem writes the row position into the view's tag, and
 * onClick reads that tag back to tell the registered OnItemClickListener which row was tapped.
 * Clicks that arrive before any listener is set are ignored.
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

public class HighTrainToTrainListAdapter extends RecyclerView.Adapter<HighTrainToTrainListAdapter.HighTrainViewHolder> implements View.OnClickListener {

    private String tag = "HighTrainToTrainListAdapter";

    class HighTrainViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView noteView;
        public TextView dateView;
        public TextView timeView;
        public TextView titleView;
        public TextView subtitleView;

        public HighTrainViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Row-tap callback; position is the value bindItem last stored on the tapped view.
     */
    public interface OnItemClickListener {
        public void onItemClick(View item, int position);
    }

    /**
     * Stays null until setOnItemClickListener is called; onClick checks for null before calling
     * it.
     */
    private OnItemClickListener listener = null;
    private Context context;
    /**
     * The constructor replaces this list with the caller's own list, not a copy, and a null list
     * makes getItemCount report zero.
     */
    private List items = new ArrayList();
    public HighTrainToTrainListAdapter(Context context, List items) {
        this.context = context;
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
        return position;
    }

    public void bindItem(HighTrainViewHolder viewHolder, int position){
        // onClick casts this tag back to Integer, so it must be set on every bind; a recycled view
        // reports the position of the item it last showed.
        viewHolder.itemView.setTag(position);
        TrainRoute route = (TrainRoute)items.get(position);
        // Only the first space-separated token of the train number is styled and shown.
        String trainNo = route.getTrainNo().split(" ")[0];
        // -1 means no split, so the whole code goes to the title and the subtitle is hidden.
        // Otherwise the code splits at the index, e.g. index 2 on "AB123" gives title "AB" and
        // subtitle "123".
        int index = DebugConfig.findTrainNameIndex(trainNo);
        if (index != -1) {
            String typeName = trainNo.substring(0, index);
            String number = trainNo.substring(index, trainNo.length());
            viewHolder.titleView.setText(typeName);
            viewHolder.subtitleView.setText(number);
            viewHolder.subtitleView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.titleView.setText(trainNo);
            viewHolder.subtitleView.setVisibility(View.GONE);
        }

        // Unlike the stop list, dateView shows the start time and timeView the arrival. Each is
        // split on spaces with the second token placed above the first, and a value with no space
        // throws on the index 1 read.
        String [] startTime = route.getStartTime().split(" ");
        String [] arriveTime = route.getArriveTime().split(" ");
        viewHolder.dateView.setText(startTime[1] + "\n" + startTime[0]);
        viewHolder.timeView.setText(arriveTime[1] + "\n" + arriveTime[0]);
        // The note view carries the route's duration text.
        viewHolder.noteView.setText(route.getDuration());
        // The type strings are tested in order and the first match wins; a suffix is added only
        // when the code was split.
        if (trainNo != null && trainNo.contains(context.getResources().getString(R.string.railway_local_fast))) {
            if (index != -1)
                viewHolder.titleView.setText(viewHolder.titleView.getText() + "車");
            viewHolder.iconView.setImageResource(R.drawable.icon_local_fast_train);
            viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.local_fast_train));
        } else if (trainNo != null && trainNo.contains(context.getResources().getString(R.string.railway_expression))) {
            if (index != -1)
                viewHolder.titleView.setText(viewHolder.titleView.getText() + "號");
            viewHolder.iconView.setImageResource(R.drawable.icon_express_train);
            viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.express_train));
        } else if (trainNo != null && trainNo.contains(context.getResources().getString(R.string.railway_chu_kuang))) {
            if (index != -1)
                viewHolder.titleView.setText(viewHolder.titleView.getText() + "號");
            viewHolder.iconView.setImageResource(R.drawable.icon_chu_kuang_train);
            viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.chu_kuang_train));
        } else if (trainNo != null && trainNo.contains(context.getResources().getString(R.string.railway_chu_kou))) {
            if (index != -1)
                viewHolder.titleView.setText(viewHolder.titleView.getText() + "號");
            viewHolder.iconView.setImageResource(R.drawable.icon_chu_chu_train);
            viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.chu_chu_train));
        } else if (trainNo != null && trainNo.contains(context.getResources().getString(R.string.taiwan_railway_special_use))) {
            viewHolder.iconView.setImageResource(R.drawable.icon_grn);
            viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.local_train));
        } else if (trainNo != null && trainNo.contains(context.getResources().getString(R.string.taiwan_they_are_now))) {
            viewHolder.iconView.setImageResource(R.drawable.icon_grn);
            viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.local_train));
        } else {
            // Unlike the stop list's fallback, this one keeps the subtitle from the split and
            // swaps the title for a fixed label only when a split happened; an unsplit code stays
            // as the title.
            if (index != -1)
                viewHolder.titleView.setText("高鐵");
            viewHolder.iconView.setImageResource(R.drawable.icon_bus);
            viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.chu_chu_train));
        }
    }

    @Override
    public HighTrainToTrainListAdapter.HighTrainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.listview_high_train_item, parent, false);
        HighTrainViewHolder viewHolder = new HighTrainViewHolder(v);
        viewHolder.titleView = v.findViewById(R.id.train_title);
        viewHolder.subtitleView = v.findViewById(R.id.train_subtitle);
        viewHolder.iconView = v.findViewById(R.id.train_icon);
        viewHolder.dateView = v.findViewById(R.id.date_view);
        viewHolder.timeView = v.findViewById(R.id.time_view);
        viewHolder.noteView = v.findViewById(R.id.train_note);
        // One handler serves every row; which row was tapped comes from the view's tag, not from
        // the handler.
        v.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(HighTrainToTrainListAdapter.HighTrainViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            // The tag is the Integer that bindItem stored for this view.
            listener.onItemClick(view, (Integer) view.getTag());
        }
    }
}
