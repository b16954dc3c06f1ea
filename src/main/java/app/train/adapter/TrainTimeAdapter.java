/*
 * Binds a stop-by-stop timetable of StationInfo items into RecyclerView rows showing the station,
 * arrival time, departure time and a note. When row 0 is bound, bindItem scans for the first
 * station with a non-empty status and remembers its index in firstStopIndex and foundStop. Rows
 * before that index are drawn grey with a fixed note. Later rows use dark text with the station's
 * status as the note. The items are copied into the adapter's own list at construction.
 */
package app.train.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import yz.traffic.com.traffictrain.R;
import yz.traffic.com.traffictrain.storages.StationInfo;

public class TrainTimeAdapter extends  RecyclerView.Adapter {
    /**
     * Zero until a station with a status is found, so until row 0 has been bound no row is greyed.
     */
    private int firstStopIndex = 0;
    /**
     * Once true, the scan is skipped on later binds of row 0; if no station has a status it stays
     * false and the scan repeats on every bind of row 0.
     */
    private boolean foundStop = false;
    private List items = new ArrayList();
    private Context context;
    private String TAG = TrainTimeAdapter.class.getName();
    public TrainTimeAdapter(Context context,  List items) {
        this.context = context;
        // The elements are copied into this adapter's own list, so later changes to the caller's
        // list do not show here; a null argument makes addAll throw.
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        return 0;
    }

    // New View Holder Pattern

    class TimeViewHolder extends RecyclerView.ViewHolder {
        public TextView station;
        public TextView arrivalTime;
        public TextView startTime;
        public TextView note;

        public TimeViewHolder(View v) {
            super(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TimeViewHolder) holder, position);
    }

    public void bindItem(TimeViewHolder holder, int position) {
        holder.itemView.setTag(position);
        // Example: statuses null, "", "準點" give firstStopIndex 2, so rows 0 and 1 are greyed.
        if(position == 0 && !foundStop){
            for(int i = 0; i < items.size(); i++ ){
                if(((StationInfo)items.get(i)).getStatus() != null && ((StationInfo)items.get(i)).getStatus().length() > 0 ){
                    // The first index with a non-empty status.
                    firstStopIndex = i;
                    foundStop = true;
                    break;
                }
            }
        }
        StationInfo stationInfo = (StationInfo) items.get(position);
        if(position < firstStopIndex){
            // All four colours are set in both branches, so a recycled row never keeps the other
            // branch's colours.
            holder.station.setTextColor(context.getResources().getColor(R.color.text_gray_150));
            holder.arrivalTime.setTextColor(context.getResources().getColor(R.color.text_gray_150));
            holder.startTime.setTextColor(context.getResources().getColor(R.color.text_gray_150));
            holder.note.setTextColor(context.getResources().getColor(R.color.text_gray_150));
            holder.note.setText("\t\t" + context.getResources().getString(R.string.text_not_take));
        }else{
            holder.station.setTextColor(context.getResources().getColor(R.color.text_darkgray_100));
            holder.arrivalTime.setTextColor(context.getResources().getColor(R.color.text_darkgray_100));
            holder.startTime.setTextColor(context.getResources().getColor(R.color.text_darkgray_100));
            holder.note.setTextColor(context.getResources().getColor(R.color.text_darkgray_100));
            // A two-character "準點" gets extra tab indentation, statuses longer than three
            // characters get a darker note colour, and anything else, null included, is set as is.
            if(stationInfo.getStatus()!= null && stationInfo.getStatus().length() == 2 && "準點".equalsIgnoreCase(stationInfo.getStatus()) ){
                holder.note.setText("\t\t\t" +  stationInfo.getStatus());
            }else if(stationInfo.getStatus() != null && stationInfo.getStatus().length() > 3){
                holder.note.setText(stationInfo.getStatus());
                holder.note.setTextColor(context.getResources().getColor(R.color.text_darkgray));
            }else{
                holder.note.setText(stationInfo.getStatus());
            }
        }
        holder.station.setText(stationInfo.getStation());
        holder.arrivalTime.setText(stationInfo.getArriveTime());
        holder.startTime.setText(stationInfo.getStartTime());
    }

    @Override
    public TimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(context).inflate(R.layout.timetable_item, parent, false);
        TimeViewHolder vh = new TimeViewHolder(v);
        vh.station = v.findViewById(R.id.station_title);
        vh.arrivalTime = v.findViewById(R.id.arriveTime_text);
        vh.startTime = v.findViewById(R.id.departTime_text);
        vh.note = v.findViewById(R.id.train_time_note);
        return vh;
    }

}
