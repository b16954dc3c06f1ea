/*
 * A RecyclerView adapter that shows TrainInfo results as clickable rows. Each row holds the train
 * code, a styled train name, a through-line note, start and arrival times, duration, price, an
 * on-time badge and a from-to station line. Unlike the high-speed adapters, it copies the caller's
 * list in the constructor, so later changes must go through updateItem, which replaces one entry
 * in the copy and redraws only that row. Clicks use the same tag scheme: bindItem stores the
 * position on the row view and onClick passes it to the registered listener.
 */
package app.train.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import yz.traffic.com.traffictrain.R;
import yz.traffic.com.traffictrain.storages.TrainInfo;

public class NewTrainResultListAdapter extends RecyclerView.Adapter<NewTrainResultListAdapter.ResultViewHolder> implements View.OnClickListener {

    private String tag = "NewTrainResultListAdapter";

    class ResultViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView codeView;
        public TextView infoView;
        public ImageView iconView;
        public TextView dateView;
        public TextView timeView;
        public TextView delayView;
        public TextView platformView;
        public TextView badgeView;
        public TextView noteView;

        public ResultViewHolder(View v) {
            super(v);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View item, int position);
    }

    private OnItemClickListener listener = null;
    private Context context;
    private List items = new ArrayList();
    /**
     * The entries are copied into this adapter's own list, so edits to the caller's list are not
     * seen afterwards; a null list throws from addAll.
     */
    public NewTrainResultListAdapter(Context context, List list) {
        this.context = context;
        items.clear();
        items.addAll(list);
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

    public void bindItem(ResultViewHolder viewHolder, int position){
        viewHolder.itemView.setTag(position);
        // Every entry must be a TrainInfo or this cast throws ClassCastException.
        TrainInfo resultItem = (TrainInfo)items.get(position);
        //trainNO
        if (resultItem.getTrainNo().length() == 1)
            viewHolder.codeView.setText("\t\t\t" + resultItem.getTrainNo());
        else if (resultItem.getTrainNo().length() == 2)
            viewHolder.codeView.setText("\t\t" + resultItem.getTrainNo());
        else if (resultItem.getTrainNo().length() == 3)
            viewHolder.codeView.setText("\t" + resultItem.getTrainNo());
        else {
            viewHolder.codeView.setText(resultItem.getTrainNo());
        }
        //trainName
        viewHolder.titleView.setText(resultItem.getTrainName());
        // This runs after setText, so the style can replace the raw name with a display label.
        applyTrainStyle(viewHolder, resultItem.getTrainName());
        //desc
        if (resultItem.getTrainLine() != null && resultItem.getTrainLine().length() > 1)
            viewHolder.infoView.setText("(" + context.getResources().getString(R.string.railway_train_through_line) + resultItem.getTrainLine() + ")");
        else
            viewHolder.infoView.setText("");
        //StartTime
        viewHolder.dateView.setText(resultItem.getStartTime());
        //ArriveTime
        viewHolder.timeView.setText(resultItem.getArriveTime());
        //DurationTime
        viewHolder.delayView.setText(resultItem.getDurationTime());
        //NormalPrice
        viewHolder.platformView.setText(resultItem.getNormalPrice());
        //Ontime
        if (resultItem.getOnTime() != null) {
            // The status is padded with one tab on each side.
            viewHolder.badgeView.setText("\t" + resultItem.getOnTime() + "\t");
            if (!context.getResources().getString(R.string.taiwan_punctual).equalsIgnoreCase(resultItem.getOnTime()) && resultItem.getOnTime() != null && resultItem.getOnTime().length() > 2) {
                viewHolder.badgeView.setTextColor(Color.WHITE);
                viewHolder.badgeView.setBackgroundResource(R.drawable.online_style);
            } else if (context.getResources().getString(R.string.taiwan_mrt_not).equalsIgnoreCase(resultItem.getOnTime())) {
                viewHolder.badgeView.setTextColor(Color.WHITE);
                viewHolder.badgeView.setBackgroundResource(R.drawable.online_style);
            } else {
                viewHolder.badgeView.setTextColor(Color.WHITE);
                viewHolder.badgeView.setBackgroundResource(R.drawable.offline_normal_style);
            }
        } else {
            // No status yet: a recycled row must not keep its previous item's badge.
            viewHolder.badgeView.setText("");
            viewHolder.badgeView.setBackgroundResource(0);
        }
        //FromStationToStatiom
        viewHolder.noteView.setText(resultItem.getFromStationToStation());
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Several holder fields differ from their view ids: codeView is train_subtitle, delayView
        // is train_note and shows the duration, platformView is plate_number_view and shows the
        // price, and noteView is train_date_view and shows the from-to text.
        View v = LayoutInflater.from(context).inflate(R.layout.listview_train_131_result_item, parent, false);
        ResultViewHolder viewHolder = new ResultViewHolder(v);
        viewHolder.titleView = v.findViewById(R.id.train_title);
        viewHolder.codeView = v.findViewById(R.id.train_subtitle);
        viewHolder.iconView = v.findViewById(R.id.train_icon);
        viewHolder.infoView = v.findViewById(R.id.train_info_view);
        viewHolder.dateView = v.findViewById(R.id.date_view);
        viewHolder.timeView = v.findViewById(R.id.time_view);
        viewHolder.delayView = v.findViewById(R.id.train_note);
        viewHolder.platformView = v.findViewById(R.id.plate_number_view);
        viewHolder.badgeView = v.findViewById(R.id.ontime_view);
        viewHolder.noteView = v.findViewById(R.id.train_date_view);
        v.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Replaces one row in this adapter's own copy of the list and redraws that row.
     */
    public void updateItem(int position, Object item) {
        // The position must lie within the copied list or set throws. The item must be a
        // TrainInfo, because the next bind casts it.
        items.set(position, item);
        notifyItemChanged(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Names must match exactly, case included. Most branches also rewrite the title, e.g. "莒光"
     * becomes "莒光號", while "普悠瑪" and "太魯閣" keep their name. Any unlisted name, including null,
     * falls to the last branch and is shown as "區間車".
     */
    public void applyTrainStyle(ResultViewHolder viewHolder, String text) {
        if ("普悠瑪".equals(text)) {
            viewHolder.iconView.setImageResource(R.drawable.icon_grn);
            viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.local_train));
        } else if ("太魯閣".equals(text)) {
            viewHolder.iconView.setImageResource(R.drawable.icon_grn);
            viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.local_train));
        } else if ("自強(3000)".equals(text)) {
            viewHolder.iconView.setImageResource(R.drawable.icon_zi_3000);
            // The title is replaced by a two-line label.
            viewHolder.titleView.setText("新自強\n(3000)");
            viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.zi_3000_train));
        } else if ("自強".equals(text)) {
            viewHolder.iconView.setImageResource(R.drawable.icon_chu_chu_train);
            viewHolder.titleView.setText(text + "號");
            viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.chu_chu_train));
        } else if ("莒光".equals(text)) {
            viewHolder.iconView.setImageResource(R.drawable.icon_chu_kuang_train);
            viewHolder.titleView.setText(text + "號");
            viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.chu_kuang_train));
        } else if ("復興".equals(text)) {
            viewHolder.iconView.setImageResource(R.drawable.icon_express_train);
            viewHolder.titleView.setText(text + "號");
            viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.express_train));
        } else if ("區間".equals(text)) {
            viewHolder.iconView.setImageResource(R.drawable.icon_local_fast_train);
            viewHolder.titleView.setText(text + "車");
            viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.local_fast_train));
        } else if ("區間快".equals(text)) {
            viewHolder.iconView.setImageResource(R.drawable.icon_local_fast_train);
            viewHolder.titleView.setText("區間快車");
            viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.local_fast_train));
        }  else {
            // The fallback overwrites the title whatever the original name was.
            viewHolder.iconView.setImageResource(R.drawable.icon_local_fast_train);
            viewHolder.titleView.setText("區間車");
            viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.local_fast_train));
        }
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            // The tag is the Integer position that bindItem stored for this view.
            listener.onItemClick(view, (Integer) view.getTag());
        }
    }
}
