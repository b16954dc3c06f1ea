package yz.traffic.com.traffictrain.storages;

/**
 * One station of the bundled station data: its name and code.
 */
public class StationInfo2 {
    private String stationName;
    private String stationCode;

    public String getStationName() {
        return stationName;
    }

    /**
     * The picker shows the name, and StationListAdapter2.getStationCode hands out this code.
     */
    public String getStationCode() {
        return stationCode;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }
}
