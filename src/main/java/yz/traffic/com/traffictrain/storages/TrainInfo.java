/*
 * Holds one train result as strings, filled field by field through setters and read back through
 * getters; nothing is converted to numbers or times. Three setters reshape their input. The two
 * station setters keep only the second space-separated token when there are two or more.
 * setTrainNoAndName splits one string into name and number at an index from
 * DebugConfig.findTrainNameIndex. toString joins all thirteen fields into one labelled line.
 */
package yz.traffic.com.traffictrain.storages;

import config.DebugConfig;

public class TrainInfo
{
    private String trainNo;
    private String trainName;
    private String startTime;
    /**
     * The only field with a non-null default, so getFromStationToStation returns "" rather than
     * null before it is set.
     */
    private String fromToStation = "";
    private String arriveTime;
    private String trainLine;
    private String durationTime;
    private String normalPrice;
    private String specialPrice;
    private String startStation;
    private String arriveStation;
    private String detail;
    private String onTime;


    public String getArriveStation()
    {
        return this.arriveStation;
    }

    public String getArriveTime()
    {
        return this.arriveTime;
    }

    public String getDetail()
    {
        return this.detail;
    }

    public String getDurationTime()
    {
        return this.durationTime;
    }

    public String getFromStationToStation()
    {
        return this.fromToStation ;
    }

    public String getNormalPrice()
    {
        return this.normalPrice;
    }

    public String getOnTime()
    {
        return this.onTime;
    }

    public String getSpecialPrice()
    {
        return this.specialPrice;
    }

    public String getStartStation()
    {
        return this.startStation;
    }
    public String getStartTime()
    {
        return this.startTime;
    }

    public String getTrainLine()
    {
        return this.trainLine;
    }

    public String getTrainName()
    {
        return this.trainName;
    }

    public String getTrainNo()
    {
        return this.trainNo;
    }
    // set function

    public void setArriveStation(String arriveStation)
    {
        // A null argument leaves the field unchanged rather than clearing it.
        if(arriveStation != null){
            // A single token is stored whole. With two or more tokens only token 1 is kept: "1000
            // Taipei" stores "Taipei", and "a b c" stores "b". Splitting on one space means "a  b"
            // (two spaces) stores the empty token between them.
            if(arriveStation.split( " " ).length < 2){
                this.arriveStation = arriveStation;
            }else{
                this.arriveStation = arriveStation.split( " " )[1];
            }
        }

    }

    public void setArriveTime(String arriveTime)
    {
        this.arriveTime = arriveTime;
    }

    public void setDetail(String detail)
    {
        this.detail = detail;
    }

    public void setDurationTime(String durationTime)
    {
        this.durationTime = durationTime;
    }

    public void setFromStationToStation(String fromToStation)
    {
        this.fromToStation = fromToStation;
    }

    public void setNormalPrice(String normalPrice)
    {
        this.normalPrice = normalPrice;
    }

    public void setOnTime(String onTime)
    {
        this.onTime = onTime;
    }

    public void setSpecialPrice(String specialPrice)
    {
        this.specialPrice = specialPrice;
    }

    public void setStartStation(String startStation)
    {
        // Same rule as setArriveStation: null is ignored, a single token is stored whole, and
        // otherwise token 1 is stored.
        if(startStation != null){
            if(startStation.split( " " ).length < 2){
                this.startStation = startStation;
            }else{
                this.startStation = startStation.split( " " )[1];
            }
        }
    }

    public void setStartTime(String startTime)
    {
        this.startTime = startTime;
    }

    public void setTrainNo(String trainNo)
    {
        this.trainNo = trainNo;
    }

    /**
     * The returned index splits the string: the text before it becomes trainName and the rest
     * becomes trainNo. For example, index 2 on "AB123" gives name "AB" and number "123". When the
     * index is -1, both fields receive the whole string.
     */
    public void setTrainNoAndName(String trainHalfName){
        if(DebugConfig.findTrainNameIndex(trainHalfName) != -1 && trainHalfName != null){
            int currentIndex = DebugConfig.findTrainNameIndex(trainHalfName);
            this.trainNo = trainHalfName.substring( currentIndex, trainHalfName.length() );
            this.trainName = trainHalfName.substring( 0, currentIndex );
        }else{
            this.trainNo = trainHalfName;
            this.trainName = trainHalfName;
        }
    }

    public void setTrainLine(String trainLine)
    {
        this.trainLine = trainLine;
    }

    public void setTrainName(String trainName)
    {
        this.trainName = trainName;
    }

    @Override
    public String toString() {
        StringBuilder tStrBuilder = new StringBuilder();
        tStrBuilder.append( "TrainNo\t" ).append( this.getTrainNo() )
                            .append( "TrainName\t" ).append( this.getTrainName() )
                            .append( "\tStart Time\t" ).append( this.getStartTime() )
                            .append( "\tArriveTime\t" ).append( this.getArriveTime() )
                            .append( "\tTrainLine\t" ).append( this.getTrainLine() )
                            .append( "\tNormalPrice\t" ).append( this.getNormalPrice() )
                            .append( "\tSpecialPrice\t" ).append( this.getSpecialPrice() )
                            .append( "\tStartStation\t" ).append( this.getStartStation() )
                            .append( "\tArriveStation\t" ).append( this.getArriveStation() )
                            .append( "\tDetail\t" ).append( this.getDetail() )
                            .append( "\tDurationTime\t" ).append( this.getDurationTime() )
                            .append( "\tFromStationToStation\t" ).append( this.getFromStationToStation() )
                            .append( "\tOnTime\t" ).append( this.getOnTime() );

        return tStrBuilder.toString();
    }
}
