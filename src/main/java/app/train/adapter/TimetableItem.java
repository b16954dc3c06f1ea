/*
 * Holds the six string fields of one timetable row, read and written through getters and setters,
 * all null until set. TimetableListAdapter reads only the title and the time, and needs the time
 * either to contain ":" or to be at least two characters long.
 */
package app.train.adapter;

public class TimetableItem {
	
	String title;
	String platform;
	String date;
	String time;
	String remark;
	String note;
	
	public String getRemark() {
		return remark;
	}
	public String getDate() {
		return date;
	}
	public String getTime() {
		return time;
	}
	public String getTitle() {
		return title;
	}
	public String getNote() {
		return note;
	}
	public String getPlatform() {
		return platform;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public void setPlatform(String platform) {
		this.platform = platform;
	}
}
