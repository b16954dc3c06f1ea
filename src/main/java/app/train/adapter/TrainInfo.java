/*
 * Serializable value holder for one train result: name, times, duration, note, remark, and string
 * arrays for seat types, prices, stop times and stop names; HighSpeedTrainListAdapter reads its
 * name, times, duration and note.
 */
package app.train.adapter;

import java.io.Serializable;

public class TrainInfo implements Serializable {
    /**
     * The fields are package-private, so classes in this package can read and write them without
     * the accessors.
     */
    String trainName;
    String departureTime;
    String arrivalTime;
    String duration;
    String note;
    /**
     * Written only by setRemark; this class has no getter for it.
     */
    String remark;
    String[] seatTypes;
    String[] prices;
    String[] stopTimes;
    String[] stopNames;

    public String getNote() {
        return note;
    }

    public String getDuration() {
        return duration;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public String getTrainName() {
        return trainName;
    }

    /**
     * The array getters and setters pass the same array object, so changing an element on either
     * side changes this object's contents.
     */
    public String[] getStopNames() {
        return stopNames;
    }

    public String[] getStopTimes() {
        return stopTimes;
    }

    public String[] getSeatTypes() {
        return seatTypes;
    }

    public String[] getPrices() {
        return prices;
    }


    public void setNote(String note) {
        this.note = note;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public void setTrainName(String trainName) {
        this.trainName = trainName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStopTimes(String[] stopTimes) {
        this.stopTimes = stopTimes;
    }

    public void setStopNames(String[] stopNames) {
        this.stopNames = stopNames;
    }

    public void setPrices(String[] prices) {
        this.prices = prices;
    }

    public void setSeatTypes(String[] seatTypes) {
        this.seatTypes = seatTypes;
    }
}
