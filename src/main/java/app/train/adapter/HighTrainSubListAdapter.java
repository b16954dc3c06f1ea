/*
 * A RecyclerView adapter that shows a list of TrainStop objects as rows. Each row shows a train
 * code split into a type prefix and a number, the arrival and start times each on two lines, and
 * the on-time text. The icon and title colour are chosen by which localized train-type string the
 * code contains. onCreateViewHolder inflates the row and caches its six views in the holder, and
 * onBindViewHolder hands each row to bindItem, which reads the entry at that position. The
 * constructor keeps the caller's list by reference rather than copying it, so the caller's later
 * edits show once the adapter is notified.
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
import yz.traffic.com.traffictrain.storages.TrainStop;

public class HighTrainSubListAdapter extends RecyclerView.Adapter<HighTrainSubListAdapter.SubTrainViewHolder> {

    private String tag = "HighTrainSubListAdapter";

    /**
     * The holder's view fields are filled by onCreateViewHolder after construction, not by this
     * constructor, so a holder built any other way has null views.
     */
    class SubTrainViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView noteView;
        public TextView dateView;
        public TextView timeView;
        public TextView titleView;
        public TextView subtitleView;

        public SubTrainViewHolder(View v) {
            super(v);
        }
    }

    private Context context;
    /**
     * The constructor replaces this empty list with the caller's list, so items can be null if the
     * caller passes null; getItemCount then reports zero rows.
     */
    private List items = new ArrayList();
    public HighTrainSubListAdapter(Context context, List items) {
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
        // The id is just the row's position, so it does not follow an item when rows are inserted,
        // removed or moved.
        return position;
    }

    public void bindItem(SubTrainViewHolder viewHolder, int position){
        // The position is kept on the row view as its tag; no method of this class reads it back.
        viewHolder.itemView.setTag(position);
        // Every entry must be a TrainStop or this cast throws ClassCastException.
        final TrainStop trainStop = (TrainStop)items.get(position);
        // Only the first space-separated token of the station text is used as the train code, e.g.
        // "AB123 rest" gives "AB123".
        String trainNo = trainStop.getStation().split(" ")[0];
        // A result of -1 keeps the whole code in the title and hides the subtitle. Any other value
        // is the split point: the title gets the characters before it and the subtitle the rest,
        // e.g. index 2 on "AB123" gives "AB" and "123".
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
        // Both times are split on spaces and need at least two tokens, or the index 1 read throws;
        // the second token is shown above the first, so "X Y" renders as Y on line one and X on
        // line two.
        String [] arriveTime = trainStop.getArriveTime().split(" ");
        String [] startTime = trainStop.getStartTime().split(" ");
        viewHolder.dateView.setText(arriveTime[1] + "\n" + arriveTime[0]);
        viewHolder.timeView.setText(startTime[1] + "\n" + startTime[0]);
        viewHolder.noteView.setText(trainStop.getOnTime());
        // The branches are tested in order and the first contained string wins. In the first four
        // branches the suffix is appended only when the code was split, because otherwise the
        // title holds the whole code.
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
            // When no style matches, the title becomes a fixed label and the whole code moves to
            // the subtitle, overwriting the text set above, and the subtitle is shown.
            viewHolder.titleView.setText(context.getResources().getString(R.string.railway_area_fast));
            viewHolder.subtitleView.setText(trainNo);
            viewHolder.subtitleView.setVisibility(View.VISIBLE);
            viewHolder.iconView.setImageResource(R.drawable.icon_bus);
            viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.chu_chu_train));
        }
    }

    @Override
    public HighTrainSubListAdapter.SubTrainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The view is inflated against the parent for its layout params but not attached, because
        // RecyclerView attaches rows itself.
        View v = LayoutInflater.from(context).inflate(R.layout.listview_high_train_result_item, parent, false);
        SubTrainViewHolder viewHolder = new SubTrainViewHolder(v);
        viewHolder.titleView = v.findViewById(R.id.train_title);
        viewHolder.subtitleView = v.findViewById(R.id.train_subtitle);
        viewHolder.iconView = v.findViewById(R.id.train_icon);
        viewHolder.dateView = v.findViewById(R.id.date_view);
        viewHolder.timeView = v.findViewById(R.id.time_view);
        viewHolder.noteView = v.findViewById(R.id.train_note);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(HighTrainSubListAdapter.SubTrainViewHolder holder, int position) {
        bindItem(holder, position);
    }
}
