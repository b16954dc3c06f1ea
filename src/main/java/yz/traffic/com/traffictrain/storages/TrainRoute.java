/*
 * Serializable record of one train's run: its number, start and arrival times, duration, and an
 * ordered list of TrainStop entries appended through addStop. The list is created with the object,
 * and getStops returns that same list, so changes made through it show up in the route. Its raw
 * List type accepts any element, and serializing the route also requires every element to be
 * Serializable, which TrainStop is.
 */
package yz.traffic.com.traffictrain.storages;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TrainRoute implements Serializable{
    private String trainNo;
    private String startTime;
    private String arriveTime;
    private String duration;

    private List stops = new ArrayList();

    //getter

    public List getStops() {
        return stops;
    }

    public String getArriveTime()
    {
        return arriveTime;
    }

    public String getDuration() {
        return duration;
    }

    public String getStartTime()
    {
        return startTime;
    }

    public String getTrainNo() {
        return trainNo;
    }

    //add

    public void addStop (TrainStop t){
        if(stops != null)
            stops.add(t);
    }


    public void setArriveTime(String arriveTime)
    {
        this.arriveTime = arriveTime;
    }


    public void setDuration(String duration) {
        this.duration = duration;
    }


    public void setStartTime(String startTime)
    {
        this.startTime = startTime;
    }

    public void setTrainNo(String trainNo)
    {
        this.trainNo = trainNo;
    }

}
