/*
 * Serializable holder for a train number, status, station, start and arrival times, and duration,
 * each stored as a string with no validation. The fields have package-private access, so code in
 * the storages package can read or write them directly as well as through the getters and setters.
 */
package yz.traffic.com.traffictrain.storages;

import java.io.Serializable;

public class TransferTrainInfo implements Serializable{
    String trainNo;
    String status;
    String arriveTime;
    String startTime;
    String station;
    String duration;

    public String getStation()
    {
        return station;
    }
    public String getStartTime()
    {
        return startTime;
    }
    public String getTrainNo()
    {
        return trainNo;
    }
    public String getDuration()
    {
        return duration;
    }
    public String getStatus()
    {
        return status;
    }
    public String getArriveTime()
    {
        return arriveTime;
    }

    public void setStation(String station)
    {
        this.station = station;
    }

    public void setStartTime(String startTime)
    {
        this.startTime = startTime;
    }

    public void setTrainNo(String trainNo)
    {
        this.trainNo = trainNo;
    }

    public void setDuration(String duration)
    {
        this.duration = duration;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public void setArriveTime(String arriveTime)
    {
        this.arriveTime = arriveTime;
    }
}
