/*
 * Holds one station's timetable entry: station name, arrival and departure times, and a status,
 * all kept as strings exactly as set, with no parsing or checks. toString lists the four values
 * tab-separated under labels, for example Station\tA\tStart
 * Time\t08:00\tArriveTime\t07:58\tStatus\tX, and prints null for any field never set.
 */
package yz.traffic.com.traffictrain.storages;

public class StationInfo
{
    private String station;
    private String arriveTime;
    private String startTime;
    private String status;


    public String getArriveTime()
    {
        return this.arriveTime;
    }

    public String getStartTime()
    {
        return this.startTime;
    }

    public String getStation()
    {
        return this.station;
    }

    public String getStatus()
    {
        return this.status;

    }
    //set function

    public void setArriveTime(String arriveTime)
    {
        this.arriveTime = arriveTime;
    }

    public void setStartTime(String startTime)
    {
        this.startTime = startTime;
    }

    public void setStation(String station)
    {
        this.station = station;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    @Override
    public String toString() {
        StringBuilder tStrBuilder = new StringBuilder();
        tStrBuilder.append("Station\t").append(this.getStation())
                    .append("\tStart Time\t").append(this.getStartTime())
                    .append("\tArriveTime\t").append(this.getArriveTime())
                    .append("\tStatus\t").append(this.getStatus());

        return tStrBuilder.toString();
    }
}
