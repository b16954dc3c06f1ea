/*
 * Holds the seven string fields of one train row, with getters and setters, all null until set.
 * TrainListAdapter shows the status in its platform view and the platform in its status view. It
 * passes delay to applyDelayText, which treats null or blank as punctual and a digit string other
 * than "0" as late.
 */
package app.train.adapter;

public class TrainResultItem {
	
	String trainName;
	String trainNo;
    String platform;
	String departureTime;
	String status;
    String delay;
    String note;
	
	public String getPlatform() {
		return platform;
	}
	public String getTrainNo() {
		return trainNo;
	}
	public String getDepartureTime() {
		return departureTime;
	}
	public String getTrainName() {
		return trainName;
	}
    public String getDelay() {
        return delay;
    }
    public String getNote() {
        return note;
    }
	public String getStatus() {
		return status;
	}
	public void setPlatform(String platform) {
        this.platform = platform;
    }
	public void setTrainNo(String trainNo) {
		this.trainNo = trainNo;
	}
	public void setDepartureTime(String departureTime) {
		this.departureTime = departureTime;
	}
	public void setTrainName(String trainName) {
		this.trainName = trainName;
	}
    public void setDelay(String delay) {
        this.delay = delay;
    }
    public void setNote(String note) {
        this.note = note;
    }
	public void setStatus(String status) {
		this.status = status;
	}
}
