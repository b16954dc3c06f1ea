/*
 * Serializable value for one stop that TrainRoute.addStop collects: station, start and arrival
 * times, on-time text, and duration. All are strings stored as given, each set and read
 * independently with no checks. duration has a setter but no getter.
 */
package yz.traffic.com.traffictrain.storages;

import java.io.Serializable;

public class TrainStop implements Serializable{
    private String station;
    private String startTime;
    private String onTime;
    private String arriveTime;
    private String duration;

    public String getStartTime()
    {
        return startTime;
    }

    public String getOnTime()
    {
        return onTime;
    }

    public String getArriveTime()
    {
        return arriveTime;
    }

    public String getStation()
    {
        return station;
    }

    //set function
    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setStartTime(String startTime)
    {
        this.startTime = startTime;
    }

    public void setOnTime(String onTime)
    {
        this.onTime = onTime;
    }

    public void setArriveTime(String arriveTime)
    {
        this.arriveTime = arriveTime;
    }

    public void setStation(String station)
    {
        this.station = station;
    }
}
