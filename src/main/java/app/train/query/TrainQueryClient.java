/*
 * Sends form queries to a rail timetable site with Jsoup and turns the returned HTML into storage
 * objects by reading table cells, or `div.bk_3bg2` blocks when the page has no `td`, at fixed
 * offsets. Every URL and form field name comes from Android string resources, so each method needs
 * a Context. Each list-returning method clears one of the four instance lists, refills it and
 * returns that same list object, so a later call of the same kind changes a list handed out
 * earlier. queryTransfers and queryTransferRoutes share one list. DebugConfig decides whether
 * logging runs and which cells count as train IDs, and that choice sets how many cells a parsed
 * row takes.
 */
package app.train.query;

import android.content.Context;
import android.util.Log;

import config.DebugConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

import yz.traffic.com.traffictrain.R;
import yz.traffic.com.traffictrain.storages.TrainInfo;
import yz.traffic.com.traffictrain.storages.StationInfo;
import yz.traffic.com.traffictrain.storages.TrainRoute;
import yz.traffic.com.traffictrain.storages.TrainStop;
import yz.traffic.com.traffictrain.storages.TransferTrainInfo;

/**
 * Calls on one instance share the result lists, so two queries of the same kind running at once
 * would clear and fill the same list.
 */
public class TrainQueryClient {
	private String tag = TrainQueryClient.class.getName();
	/**
	 * Jsoup takes this in milliseconds, so each request waits up to 10 seconds.
	 */
	private int timeout = 10000;
	/**
	 * Filled by both queryTransfers and queryTransferRoutes, so either call replaces what the
	 * other returned.
	 */
	private List<TrainRoute> transfers 			= new ArrayList<>();
	/**
	 * Result list for queryStopTimes, one StationInfo per stop.
	 */
	private List<StationInfo> stopTimes 		= new ArrayList<>();
	/**
	 * Result list for queryTrains.
	 */
	private List<TrainInfo> trains 				= new ArrayList<>();
	/**
	 * Result list for queryStations, holding TransferTrainInfo entries.
	 */
	private List<TransferTrainInfo> stations 	= new ArrayList<>();

	public TrainQueryClient() {
	}

	/**
	 * Posts a transfer search with the best-train flag set and cuts the td cells into groups. A
	 * group takes 9 cells (route header plus one stop) when the cell 5 places on is not a train
	 * ID, and 5 cells otherwise. Routes with the same train number are then merged. Network errors
	 * propagate as IOException.
	 */
	public List queryTransfers(Context context, String url, String startStation, String endStation, String date,
			String queryStartOrEnd, String queryStartOrArrive, String queryTransferTime) throws IOException {
		Elements data_elements = null;
		if (DebugConfig.enabled) {
			Log
					.d(
							tag,
							"kailun startStation " 									+ startStation 				+ " endStation "
									+ endStation 			+ " date " 					+ date 						+ " queryStartOrEnd "
									+ queryStartOrEnd 		+ " startTime " 			+ queryStartOrArrive 		+ " transferTime "
									+ queryTransferTime);
		}
		Connection connect 				= Jsoup.connect(url);
		connect.timeout(timeout);

		connect.userAgent(context.getResources().getString(R.string.user_agent));
		connect.data(context.getResources().getString(R.string.havbeen_transfer), "TRANSFER_QUERY_TOKEN");
		connect.data(context.getResources().getString(R.string.from_station), startStation);
		connect.data(context.getResources().getString(R.string.to_station), endStation);
		connect.data(context.getResources().getString(R.string.travel_date), date);
		connect.data(context.getResources().getString(R.string.search_by), queryStartOrEnd);
		connect.data(context.getResources().getString(R.string.outbound_time), queryStartOrArrive);
		// 到 23:59
		connect.data(context.getResources().getString(R.string.inbound_time), "23:59");
		connect.data(context.getResources().getString(R.string.transfer_time), queryTransferTime);
		// This field is "1" here and "0" in queryTransferRoutes, which also adds a train_type
		// field and parses rows differently.
		connect.data(context.getResources().getString(R.string.best_train), "1");
		connect.data(context.getResources().getString(R.string.show_all), "on");

		// The list is cleared only after this post succeeds, so an IOException leaves the previous
		// transfers in place.
		org.jsoup.nodes.Element doc 	= connect.post();
		data_elements 					= doc.select("td");
		if (DebugConfig.enabled) {
			Log.d(tag, "kailun train to speed data length = " + data_elements.size());
			for (int n = 0; n < data_elements.size(); n++) {
				Log.d(tag, "kailun  train to speed data = " + data_elements.get(n).text());
			}
		}

		if (transfers != null) {
			transfers.clear();
		} else {
			transfers = new ArrayList<>();
		}

		// correct_index always equals transfers.size() in this loop, so add(correct_index, route)
		// appends.
		int correct_index = 0;
		// The loop condition parses as (non-empty && last cell has that text) ? index < size-6 :
		// index < size-1, so an empty page stops at once. For example, with 20 cells and the
		// marker in the last one, groups start while index < 14, otherwise while index < 19.
		int index = 0;
		// 最後一格含高鐵快捷時，迴圈提早結束
		while (data_elements.size() > 0
				&& data_elements.get(data_elements.size() - 1).text().contains(
						"高鐵快捷") ? index < data_elements.size() - 6
				: index < data_elements.size() - 1) {					
			// When index+5 equals the size, the short circuit skips reading a cell past the end
			// and takes the 5-cell branch. For example, with 14 cells and index 9, cells 9 to 13
			// become a transfer segment. The 9-cell branch needs cells up to index+8.
			if (index + 5 != data_elements.size()
					&& !DebugConfig
							.getHasTrainIDs(
									data_elements.get(index + 5).text())) {
				TrainRoute route 		= new TrainRoute();
				route.setTrainNo(data_elements.get(index).text());
				route.setStartTime(data_elements.get(index + 1).text());
				route.setArriveTime(data_elements.get(index + 2).text());
				route.setDuration(data_elements.get(index + 3).text());

				TrainStop train_stop 	= new TrainStop();
				train_stop.setStation(data_elements.get(index + 4).text());
				train_stop.setArriveTime(data_elements.get(index + 5).text());
				train_stop.setStartTime(data_elements.get(index + 6).text());
				train_stop.setOnTime(data_elements.get(index + 7).text());
				train_stop.setDuration(data_elements.get(index + 8).text());
				route.addStop(train_stop);
				transfers.add(correct_index, route);
				// Skips the four route cells and the five stop cells just read.
				index += 9;
				correct_index++;

				if (DebugConfig.enabled) {
					Log.d(
							tag,
							"kailun transfer1 =  " 					+ index 			+ "  "
									+ route.getTrainNo() 				+ "  "
									+ ((TrainStop) route.getStops().get(0)).getStation());
				}
			} else {
				// 換乘段沿用前一班車的停靠站
				TrainRoute route = new TrainRoute();
				// Only the four route cells are read here. The stops come from the route before
				// it, so a 5-cell group at the very start makes get(-1) throw
				// IndexOutOfBoundsException.
				route.setTrainNo(data_elements.get(index).text());
				route.setStartTime(data_elements.get(index + 1).text());
				route.setArriveTime(data_elements.get(index + 2).text());				
				route.setDuration(data_elements.get(index + 3).text());

				// Adds each stop object of the previous route, so every route built here has at
				// least one stop, as routes from the 9-cell branch do.
				for (TrainStop stop		: (List<TrainStop>) transfers.get(correct_index - 1).getStops()) {
					route.addStop(stop);
				}

				transfers.add(correct_index, route);
				// A transfer segment uses five cells: four route cells and one more cell this
				// branch does not read.
				index += 5;
				correct_index++;

				if (DebugConfig.enabled) {
					Log.d(
							tag,
							"kailun transfer i =  " 					+ index 			+ "  "
									+ route.getTrainNo() 				+ "  "
									+ ((TrainStop) route.getStops().get(0)).getStation());
				}
			}
		}

		// 同車次合併停靠站
		List<TrainRoute> list = new ArrayList<>();
		// Keeps the first route for each train number in first-seen order. A later route with that
		// number adds only its first stop. For example, A(s1), B(s1), A(s2) becomes A(s1, s2),
		// B(s1). get(0) works because every route has a stop.
		for (TrainRoute route : transfers) {
			if (list.size() == 0) {
				list.add(route);
			} else {
				boolean addNew = false;
				for (int n = 0; n < list.size(); n++) {
					if (list.get(n).getTrainNo().equals(route.getTrainNo())) {
						list.get(n).addStop((TrainStop) route.getStops().get(0));
						addNew = true;
						break;
					}
				}

				if (!addNew) {
					list.add(route);
				}
			}
		}

		// Refills the shared list in place instead of returning the local list, so the field and
		// the returned object stay the same list.
		if (transfers != null) {
			transfers.clear();
		}
		transfers.addAll(list);

		if (DebugConfig.enabled) {
			for (TrainRoute train : transfers) {
				Log.d(
						tag,
						"kailun final transfer =  " + train.getTrainNo() + "  " + train.getStops().size());
			}
		}
		return transfers;
	}

	/**
	 * Looks up the trains at one station on a date. Any exception is caught and printed, and the
	 * list built so far is returned. A failed request returns an empty list, because the clear
	 * runs first.
	 */
	public List queryStations(Context context, String date, String stationCode) {

		try {
			if (stations != null) {
				stations.clear();
			} else {
				stations = new ArrayList<>();
			}

			Connection connect 				= Jsoup.connect(context.getResources().getString(R.string.attained_train_status));
			connect.timeout(timeout);

			connect.userAgent(context.getResources().getString(R.string.user_agent));
			connect.data(context.getResources().getString(R.string.havbeen_transfer), "STATION_QUERY_TOKEN");
			connect.data(context.getResources().getString(R.string.query_date), date);
			connect.data(context.getResources().getString(R.string.search_station_name), stationCode);

			org.jsoup.nodes.Element doc 	= connect.post();
			Elements data_element 			= doc.select("td");

			if (DebugConfig.enabled) {
				for (int i = 0; i < data_element.size(); i++) {
					Log.d(tag, "kailun data_select " + data_element.get(i).text());
				}
			}

			// Day flag stored later through setDuration. It starts at "0" and, once it turns to
			// "1", stays "1" for the rest of the page.
			String status 					= "0";
			TransferTrainInfo info 			= null;
			if (data_element.size() == 0) {
				// Falls back to the div layout when the page has no table cells. Each train takes
				// five divs, and its status is in the fourth.
				Elements train_info_td 		= doc.select("div.bk_3bg2");
				for (int i = 0; i < train_info_td.size(); i += 5) {
					// 時間比前一班小時，之後的班次為隔天車
					if (status.equalsIgnoreCase("0") && info != null) {
						String tmp 		= train_info_td.get(i + 1).text();
						String[] times 	= tmp.split(":");
						tmp 			= info.getStartTime();
						String[] times1	= tmp.split(":");
						
						// Only the hours are compared. For example, a last same-day start of
						// "23:40" and this entry's second cell "00:15" give 0 < 23, so this and
						// every later entry are marked "1". "08:50" after "08:10" is the same
						// hour, so nothing changes.
						if (Integer.parseInt(times[0]) < Integer.parseInt(times1[0])) {
							status		= "1";
							info 		= null;
						}				
					}

					// The first cell holds the train number and start time separated by a space.
					// If it has only one word, detail[1] throws, the catch ends the parse, and the
					// entries read so far are returned.
					String detail[] 	= train_info_td.get(i).text().split(" ");
					TransferTrainInfo info1 = new TransferTrainInfo();
					info1.setTrainNo(detail[0]);
					info1.setStartTime(detail[1]);
					info1.setArriveTime(train_info_td.get(i + 1).text());
					info1.setStation(train_info_td.get(i + 2).text());
					
					// 0：當天車，1：隔天車
					info1.setDuration(status);
					info1.setStatus(train_info_td.get(i + 3).text());

					// The reference point moves only while entries are same-day. After the
					// rollover info stays null, so the hour check no longer runs.
					if (status.equalsIgnoreCase("0")) {
						info 			= info1;
					}
					stations.add(info1);
				}
			} else {
				String tmp 		= "";
				for (int i = 0; i < data_element.size(); i += 5) {
					// 時間比前一班小時，之後的班次為隔天車
					if (status.equalsIgnoreCase("0") && info != null) {
						tmp 		= data_element.get(i + 1).text();
						String[] times 	= tmp.split(":");
						tmp 			= info.getStartTime();
						String[] times1	= tmp.split(":");
						
						if (Integer.parseInt(times[0]) < Integer.parseInt(times1[0])) {
							status		= "1";
							info 		= null;
						}				
					}
					
					String detail[] 	= data_element.get(i).text().split(" ");
					TransferTrainInfo info1 = new TransferTrainInfo();
					info1.setTrainNo(detail[0]);
					info1.setStartTime(detail[1]);
					info1.setArriveTime(data_element.get(i + 1).text());
					info1.setStation(data_element.get(i + 2).text());
					info1.setDuration(status);
					// In the table layout the status is in the fifth cell of each 5-cell group.
					// The div layout uses the fourth.
					info1.setStatus(data_element.get(i + 4).text());
					
					if (status.equalsIgnoreCase("0")) {
						info 		= info1;
					}
					stations.add(info1);
				}
			}
		} catch (Exception e) {
			// Parse and network errors are swallowed here, so callers cannot tell a failure from
			// an empty or partial result.
			e.printStackTrace();
		}
		
		return stations;	
	}
	
	/**
	 * Fetches the stop list of one train on a date, four cells per stop. Unlike queryTransfers,
	 * the list is cleared before the request, so an IOException leaves it empty.
	 */
	public List queryStopTimes(Context context, String date, String train) throws IOException {
		int debugIndex 		= 0;
		Elements data_elements 	= null;
		if (DebugConfig.enabled) {
			Log.d(tag, "kailun date " + date + " trainNo " + train);
		}
		if (stopTimes != null) {
			stopTimes.clear();
		} else {
			stopTimes = new ArrayList<>();
		}

		Connection connect 	= Jsoup.connect(context.getResources().getString(R.string.store_queryTrainScheduleForLater));
		connect.timeout(timeout);

		connect.userAgent(context.getResources().getString(R.string.user_agent));
		connect.data(context.getResources().getString(R.string.havbeen_transfer), "SCHEDULE_QUERY_TOKEN");
		connect.data(context.getResources().getString(R.string.query_date), date);
		connect.data(context.getResources().getString(R.string.query_train_no), train);
		// This empty train-id field is sent here but not by queryDelayStatus, which posts to the
		// same resource URL.
		connect.data(context.getResources().getString(R.string.query_train_id), "");

		org.jsoup.nodes.Element doc = connect.post();
		data_elements 				= doc.select("td");
		if (data_elements.size() == 0) {
			Elements train_info_td = doc.select("div.bk_3bg2");
			// The div layout has no header cells, so stops start at the first div.
			for (int i = 0; i < train_info_td.size(); i += 4) {
				StationInfo info 	= new StationInfo();
				info.setStation(train_info_td.get(i).text());
				info.setArriveTime(train_info_td.get(i + 1).text());
				info.setStartTime(train_info_td.get(i + 2).text());
				info.setStatus(train_info_td.get(i + 3).text());
				stopTimes.add(info);
			}
		} else {
			// Table rows start after nine leading cells, or ten when the second word of the first
			// cell matches cell 10. For example, with a first cell "123 X" and cell 10 reading
			// "X", parsing starts at 10. Fewer than 11 cells makes get(10) throw.
			int index			= 9;
			String tmp[]		= data_elements.get(0).text().split(" ");
			
			if (tmp.length > 1 && 
				tmp[1].equals(data_elements.get(10).text())) {
				index			= 10;
			}
			
			// Each stop reads four cells, so leftover cells that are not a multiple of four make
			// get throw IndexOutOfBoundsException, which propagates unchecked.
			for (debugIndex = index; debugIndex < data_elements.size(); debugIndex += 4) {
				StationInfo info 	= new StationInfo();
				info.setStation(data_elements.get(debugIndex).text());
				info.setArriveTime(data_elements.get(debugIndex + 1).text());
				info.setStartTime(data_elements.get(debugIndex + 2).text());
				info.setStatus(data_elements.get(debugIndex + 3).text());
				stopTimes.add(info);
			}
		}
		return stopTimes;
	}

	/**
	 * Returns "status/from/to". The status is the default resource text unless a stop has a
	 * non-empty status cell. When the next stop's status is also non-empty, that one is used
	 * instead. The station arguments are replaced by the first and last stations on the page. Any
	 * exception is swallowed, and whatever values were reached are returned.
	 */
	public String queryDelayStatus(Context context, String date, String train, String fromStation, String toStation) {
		int debugIndex = 0;
		Elements data_elements = null;
		
		String onTimeStatus				= context.getResources().getString(R.string.default_onTime_status);
		if (DebugConfig.enabled) {
			Log.d(tag, "kailun date " + date + " trainNo " + train);
		}
		try {
			Connection connect 			= Jsoup.connect(context.getResources().getString(R.string.store_queryTrainScheduleForLater));
			connect.timeout(timeout);

			connect.userAgent(context.getResources().getString(R.string.user_agent));
			connect.data(context.getResources().getString(R.string.havbeen_transfer), "SCHEDULE_QUERY_TOKEN");
			connect.data(context.getResources().getString(R.string.query_date), date);
			connect.data(context.getResources().getString(R.string.query_train_no), train);

			org.jsoup.nodes.Element doc = connect.post();
			data_elements 				= doc.select("td");
			if (data_elements.isEmpty()) {
				Elements train_info_td = doc.select("div.bk_3bg2");
				boolean statusFlag = false;
				for (int i = 0; i < train_info_td.size(); i += 4) {
					if (!statusFlag) {
						// Reassigning these parameters changes only the local copies, and the
						// statusFlag guard makes it happen once. size-4 is the first div of the
						// last 4-div group.
						fromStation = train_info_td.get(0).text();
						toStation 	= train_info_td.get(train_info_td.size() - 4).text();
						statusFlag 	= true;
					}
					if (train_info_td.get(i + 3).text() != null 
							&& train_info_td.get(i + 3).text().length() > 0) {
						// For example, if divs 3 and 7 are both non-empty, the result is div 7's
						// text. If only div 3 has text, that text is kept.
						onTimeStatus 	= train_info_td.get(i + 3).text();
						if (train_info_td.size() > i + 7 
								&& train_info_td.get(i + 7) != null 
								&& train_info_td.get(i + 7).text().length() > 0) {
							onTimeStatus = train_info_td.get(i + 7).text();
						}
						break;
					}
				}
			} else {
				String tmp[]	= data_elements.get(0).text().split(" ");
				// Same header test as in queryStopTimes. With the extra header cell, status checks
				// start at cell 9 and accept only text shorter than 19 characters.
				if (tmp.length > 1 && tmp[1].equals(data_elements.get(10).text())) {
					boolean statusFlag = false;
					for (debugIndex = 6; debugIndex < data_elements.size(); debugIndex += 4) {
						if (!statusFlag) {
							fromStation = data_elements.get(10).text();
							toStation 	= data_elements.get(data_elements.size() - 4).text();
							statusFlag 	= true;
						}
						if (data_elements.get(debugIndex + 3).text() != null 
								&& data_elements.get(debugIndex + 3).text().length() > 0
								&& data_elements.get(debugIndex + 3).text().length() < 19) {
							onTimeStatus = data_elements.get(debugIndex + 3).text();
							if (data_elements.size() > debugIndex + 7 
									&& data_elements.get(debugIndex + 7) != null 
									&& data_elements.get(debugIndex + 7).text().length() > 0) {
								onTimeStatus = data_elements.get(debugIndex + 7).text();
							}
							break;
						}
					}
				} else {
					boolean statusFlag = false;
					// Without the extra header cell, status checks run at cells 8, 12, 16 and so
					// on. For example, if cell 8 is empty, cell 12 reads "A" and cell 16 reads
					// "B", the loop stops at debugIndex 9 with status "B", and the first station
					// is taken from cell 9.
					for (debugIndex = 5; debugIndex < data_elements.size(); debugIndex += 4) {
						if (!statusFlag) {
							fromStation = data_elements.get(9).text();
							toStation 	= data_elements.get(data_elements.size() - 4).text();
							statusFlag 	= true;
						}
						if (data_elements.get(debugIndex + 3).text() != null 
								&& data_elements.get(debugIndex + 3).text().length() > 0) {
							onTimeStatus = data_elements.get(debugIndex + 3).text();
							if (data_elements.size() > debugIndex + 7 
									&& data_elements.get(debugIndex + 7) != null 
									&& data_elements.get(debugIndex + 7).text().length() > 0) {
								onTimeStatus = data_elements.get(debugIndex + 7).text();
							}
							break;
						}
					}
				}
			}

		} catch (Exception e) {
			// Exceptions are only printed, so a timeout still yields the default status and the
			// caller's stations.
			e.printStackTrace();
		}

		if (DebugConfig.enabled) {
			Log.d(
					tag,
					"kailun OnTimeStatus = " 			+ onTimeStatus 				+ "/"
							+ fromStation 				+ "/" 						+ toStation);
		}
		// Status comes first, then the two stations, joined by slashes.
		return onTimeStatus + "/" + fromStation + "/" + toStation;
	}


	/**
	 * Posts a route search with the best-train flag off. Each group is chosen by the cell at the
	 * current index itself: a non-ID cell starts a 9-cell route, which is kept only if the second
	 * DebugConfig check accepts it, and an ID cell adds a 5-cell stop to the last kept route. No
	 * merge step follows.
	 */
	public List queryTransferRoutes(Context context, String url, String startStation, String endStation, String date,
			String queryStartOrEnd, String queryStartOrArrive, String queryTransferTime) throws IOException {
		Elements data_elements = null;
		if (DebugConfig.enabled) {
			Log.d(
					tag,
					"kailun startStation " 					+ startStation 				+ " endStation "
							+ endStation 			+ " date " 					+ date 						+ " queryStartOrEnd "
							+ queryStartOrEnd 		+ " startTime " 			+ queryStartOrArrive 		+ " transferTime "
							+ queryTransferTime);
		}
		Connection connect 				= Jsoup.connect(url);
		connect.timeout(timeout);

		connect.userAgent(context.getResources().getString(R.string.user_agent));
		connect.data(context.getResources().getString(R.string.havbeen_transfer), "ROUTE_QUERY_TOKEN");
		connect.data(context.getResources().getString(R.string.train_type), "tra");
		connect.data(context.getResources().getString(R.string.from_station), startStation);
		connect.data(context.getResources().getString(R.string.to_station), endStation);
		connect.data(context.getResources().getString(R.string.travel_date), date);
		connect.data(context.getResources().getString(R.string.search_by), queryStartOrEnd);
		connect.data(context.getResources().getString(R.string.outbound_time), queryStartOrArrive);
		// 到 23:59
		connect.data(context.getResources().getString(R.string.inbound_time), "23:59");
		connect.data(context.getResources().getString(R.string.transfer_time), queryTransferTime);
		connect.data(context.getResources().getString(R.string.best_train), "0");
		connect.data(context.getResources().getString(R.string.show_all), "on");

		org.jsoup.nodes.Element doc 	= connect.post();
		data_elements 					= doc.select("td");
		if (DebugConfig.enabled) {
			Log.d(tag,"kailun train to speed data length = " 	+ data_elements.size());
			for (int n = 0; n < data_elements.size(); n++) {
				Log.d(
						tag,
						"kailun  train to speed data = " + data_elements.get(n).text());
			}
		}

		if (transfers != null) {
			transfers.clear();
		} else {
			transfers = new ArrayList<>();
		}

		int correct_index 	= 0;
		int index 			= 0;
		// 最後一格含高鐵快捷時，迴圈提早結束
		while (data_elements.size() > 0
				&& data_elements.get(data_elements.size() - 1).text().contains(
						"高鐵快捷") ? index < data_elements.size() - 6
				: index < data_elements.size() - 1) {
			// This object is used only in the 9-cell branch. The other branch replaces it with the
			// previous route.
			TrainRoute route 			= new TrainRoute();
			if (!DebugConfig
							.getHasTrainIDs(
									data_elements.get(index).text())) {
				if (DebugConfig
								.getZh_TWCheckedTrainIDs(
										context,
										data_elements.get(index).text())) {
					route.setTrainNo(data_elements.get(index	).text());
					route.setStartTime(data_elements.get(index + 1).text());
					route.setArriveTime(data_elements.get(index + 2).text());
					route.setDuration(data_elements.get(index + 3).text());

					TrainStop train_stop	= new TrainStop();
					train_stop.setStation(data_elements.get(index + 4).text());
					train_stop.setArriveTime(data_elements.get(index + 5).text());
					train_stop.setStartTime(data_elements.get(index + 6).text());
					train_stop.setOnTime(data_elements.get(index + 7).text());
					train_stop.setDuration(data_elements.get(index + 8).text());
					route.addStop(train_stop);
					transfers.add(correct_index, route	);
					index += 9;
					correct_index++;

					if (DebugConfig.enabled) {
						Log.d(
								tag,
								"kailun transfer1 =  " 			+ route.getTrainNo() 				+ "  "
										+ route.getStops().size());
					}
				} else {
					// A rejected route's nine cells are skipped without changing correct_index, so
					// stop groups that follow attach to the last accepted route.
					index += 9;
				}
			} else {
				// 換乘站加到前一班車
				route = transfers.get(correct_index - 1);
				// Removing and then re-adding at the same index leaves the order unchanged, and
				// the route gains one stop. With no accepted route yet, index -1 makes get throw.
				transfers.remove(correct_index - 1);

				TrainStop train_stop = new TrainStop();
				train_stop.setStation(data_elements.get(index).text());
				train_stop.setArriveTime(data_elements.get(index + 1).text());
				train_stop.setStartTime(data_elements.get(index + 2).text());
				train_stop.setOnTime(data_elements.get(index + 3).text());
				train_stop.setDuration(data_elements.get(index + 4).text());
				route.addStop(train_stop);

				transfers.add(correct_index - 1, route);
				index += 5;
				if (DebugConfig.enabled) {
					Log.d(
							tag,
							"kailun transfer =  " 			+ route.getTrainNo() 				+ "  "
									+ route.getStops().size());
				}
			}
		}

		// Returns the shared list, so a later queryTransfers or queryTransferRoutes call clears
		// this result.
		return transfers;
	}


	/**
	 * Searches trains between two stations with fixed values for the crowding, strict and end-time
	 * fields, and parses either 10 divs per train or 16 or 17 table cells per train. Network
	 * errors propagate as IOException.
	 */
	public List queryTrains(Context context, String startStation, String endStation,
			String queryTravelDate, String queryOption, String queryStartTime, String queryTrainType) throws IOException {
		Elements data_elements = null;
		if (DebugConfig.enabled) {
			Log.d(
					tag,
					"kailun date " 			+ queryTravelDate 			+ " startStation "
					+ startStation 	+ " endStation " 			+ endStation 	+ " startTime "
					+ queryStartTime 		+ " trainType " 			+ queryTrainType);
		}
		Connection connect 	= Jsoup.connect(context.getResources().getString(R.string.starting_end_train_status));
		connect.timeout(timeout);

		connect.userAgent(context.getResources().getString(R.string.user_agent));
		connect.data(context.getResources().getString(R.string.havbeen_transfer), "TRAIN_QUERY_TOKEN");
		connect.data(context.getResources().getString(R.string.travel_start), startStation);
		connect.data(context.getResources().getString(R.string.travel_end), endStation);
		connect.data(context.getResources().getString(R.string.query_train_type), queryTrainType);
		connect.data(context.getResources().getString(R.string.crowded_rate), "ONE");
		connect.data(context.getResources().getString(R.string.query_date), queryTravelDate);
		connect.data(context.getResources().getString(R.string.query_option), queryOption);
		connect.data(context.getResources().getString(R.string.query_start_time), queryStartTime);
		connect.data(context.getResources().getString(R.string.query_end_time), "23:59");
		connect.data(context.getResources().getString(R.string.strict), "false");
		connect.data(context.getResources().getString(R.string.crowded), "20");
		connect.data(context.getResources().getString(R.string.passenger_count_change_flag), "");

		org.jsoup.nodes.Element doc	= connect.post();

		// Cleared only after a successful post, so a failed request leaves the previous trains in
		// the list.
		if (trains != null) {
			trains.clear();
		} else {
			trains 					= new ArrayList<>();
		}

		data_elements 				= doc.select("td");
		if (DebugConfig.enabled) {
			Log.d(tag, "kailun data_select = " + data_elements);
		}

		if (data_elements.size() == 0) {
			Elements train_info_td 	= doc.select("div.bk_3bg2");
			for (int i = 0; i < train_info_td.size(); i += 10) {
				TrainInfo info 		= new TrainInfo();
				// Set to the whole first cell, then replaced by its first word when the cell has
				// more than one word.
				info.setTrainNoAndName(train_info_td.get(i).text());

				String detail[] 	= train_info_td.get(i).text().split(" ");
				if (detail.length > 1) {
					info.setTrainNoAndName(detail[0]);

					String destination 	= train_info_td.get(i).text();
					// Removing "(3000)" first keeps indexOf from stopping at it. Otherwise the
					// substring would read 3000 instead of the text in the next parentheses. With
					// no "(" at all, substring(0, -1) throws StringIndexOutOfBoundsException.
					if (destination.contains("(3000)")) {
						destination = destination.replace("(3000)", "");
					}

					// 取括號內的起訖站
					int index_from 		= destination.indexOf("(");
					int index_to 		= destination.indexOf(")");
					String current_station 	= destination.substring(index_from + 1, index_to);
					info.setFromStationToStation(current_station);
				} else {
					info.setTrainNoAndName(train_info_td.get(i).text());
				}
				info.setStartTime(train_info_td.get(i + 1).text());
				info.setArriveTime(train_info_td.get(i + 2).text());
				info.setDurationTime(train_info_td.get(i + 3).text());
				info.setTrainLine(train_info_td.get(i + 4).text());

				info.setNormalPrice(train_info_td.get(i + 5).text());
				info.setSpecialPrice(train_info_td.get(i + 6).text());

				// The ninth div must split into at least three words, and the second and third
				// lose their first five characters. The eighth and tenth divs of each group are
				// not read.
				String startEndStation[] 	= train_info_td.get(i + 8)
														.text()
														.split(" ");
				info.setStartStation(startEndStation[1]
														.substring(
																5,
																startEndStation[1].length()));
				info.setArriveStation(startEndStation[2]
														.substring(
																5,
																startEndStation[2].length()));
				info.setDetail(train_info_td.get(i + 8).text());
				trains.add(info);
			}
		} else {
			int        size = data_elements.size();
			// A page with a single cell gives an empty list.
			if (size == 1) {
				return trains;
			}
			TrainInfo  info = null;
			int        len = 0;
			// 每班車佔 17 或 16 格
			if (data_elements.size()%17 == 0) {
				len = 17;
			}else {
				len = 16;
			}			
			
			for (int i = 0; i < data_elements.size(); i += len) {
				info 				= new TrainInfo();
				String detail[] 	= data_elements.get(i).text().split(" ");

				if (detail.length > 1) {					
					// A two-word first cell is split into number and name. A single word is stored
					// whole as number and name.
					info.setTrainNo(detail[0]);
					info.setTrainName(detail[1]);
					String destination 	= data_elements.get(i).text();
					if (destination.contains("(3000)")) {
						destination 	= destination.replace("(3000)", "");
					}

					// 取括號內的起訖站
					int index_from 		= destination.indexOf("(");
					int index_to 		= destination.indexOf(")");
					destination 		= destination.substring(index_from + 1, index_to);

					info.setFromStationToStation(destination);
				} else {
					info.setTrainNoAndName(data_elements.get(i).text());
				}
				info.setStartTime(data_elements.get(i + 1).text());
				info.setArriveTime(data_elements.get(i + 2).text());
				info.setDurationTime(data_elements.get(i + 3).text());
				info.setTrainLine(data_elements.get(i + 4).text());
				
				// Prices are in cells 6 and 7 in this layout, so cell 5 is skipped. The div layout
				// reads them from 5 and 6.
				info.setNormalPrice(data_elements.get(i + 6).text());
				info.setSpecialPrice(data_elements.get(i + 7).text());
				
				// 17-cell rows hold the stations at offsets 12 and 14 and the detail at 10.
				// 16-cell rows hold them at 11 and 13 and the detail at 15.
				if (len == 17) {
					info.setStartStation(data_elements.get(i + 12).text());
					info.setArriveStation(data_elements.get(i + 14).text());
					info.setDetail(data_elements.get(i + 10).text() );
				}else {
					info.setStartStation(data_elements.get(i + 11).text());
					info.setArriveStation(data_elements.get(i + 13).text());
					info.setDetail(data_elements.get(i + 15).text() );
				}
				
				trains.add(info);
			}
		}

		if (DebugConfig.enabled) {
			for (TrainInfo train : trains) {
				Log.d(tag, "kailun new train data  " + train.toString());
			}
		}
		// Returns the shared list, which the next queryTrains call clears and refills.
		return trains;
	}
}
