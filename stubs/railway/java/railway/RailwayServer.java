/*
 * Stand-in for the railway timetable website the app reads, which cannot be reached here. A small
 * HTTP server on the JDK's com.sun.net.httpserver with a timetable of its own; every page is
 * computed from the request and laid out the way the app's parsers read it. Start it with
 * "java stubs/railway/java/railway/RailwayServer.java [port]" (default port 18080).
 */
package railway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class RailwayServer {
    public static final int DEFAULT_PORT = 18080;
    /** The last cell of a transfer page; the app's parsers stop before the row that holds it. */
    static final String FOOTER_MARKER = "高鐵快捷公車資訊";
    static final int TRANSFER_FOOTER_CELLS = 6;

    /** Code, name and kilometre post of every station. */
    private static final String[] STATIONS = {
            "0900 基隆 0", "0980 松山 22", "1000 臺北 28", "1020 板橋 35", "1080 桃園 57", "1100 中壢 66",
            "1190 竹北 95", "1210 新竹 106", "3160 苗栗 140", "3300 臺中 178", "3360 彰化 193", "3430 集集 215",
            "3470 斗六 229", "4060 民雄 262", "4080 嘉義 270", "4220 臺南 332", "4400 高雄 375", "5000 屏東 395",
            "7190 宜蘭 115", "7000 花蓮 205", "6000 臺東 355"};

    /** Type|number|stops in running order ("code HH:mm", the time a train leaves or reaches it)|cancelled. */
    private static final String[] TRAINS = {
            "自強|111|1000 07:00,1020 07:08,1080 07:28,1100 07:36,1210 08:02,3300 09:05,3360 09:17,4080 10:05,4220 10:55,4400 11:35|",
            "莒光|511|0900 07:30,0980 07:55,1000 08:05,1020 08:13,1080 08:35,1100 08:44,1190 09:08,1210 09:15,3160 09:52,3300 10:35,3360 10:50,3470 11:30,4060 11:58,4080 12:06,4220 13:05,4400 13:50,5000 14:12|",
            "區間|1131|1000 08:20,1020 08:29,1080 08:55,1100 09:05,1190 09:40,1210 09:50|",
            "區間|1215|1100 07:40,1080 07:49,1020 08:12,1000 08:21|",
            "區間|2151|3300 09:20,3360 09:35,3470 10:15|",
            "復興|165|1210 10:00,3160 10:35,3300 11:20,3360 11:35|",
            "普悠瑪|221|1000 09:00,0980 09:07,7190 10:05,7000 11:10,6000 12:40|",
            "太魯閣|212|1000 10:10,7190 11:15,7000 12:20|",
            "自強|125|1000 12:00,1020 12:08,1080 12:28,1210 13:02,3300 14:05,3360 14:17,4080 15:05,4220 15:55,4400 16:30|",
            "自強|152|4400 13:00,4220 13:38,4080 14:25,3300 15:20,1210 16:25,1080 16:50,1020 17:10,1000 17:18|",
            "區間|2163|3300 14:20,3360 14:35,3470 15:15|",
            "區間|1188|3360 12:00,3300 12:15,3160 13:00|X",
            "莒光|553|1000 22:30,1020 22:38,1080 23:00,1210 23:40,3300 00:45,4080 01:50,4220 02:40,4400 03:20|",
            "高鐵|0803|1000 08:00,1020 08:08,1080 08:21,1210 08:34,3300 09:00,4080 09:24,4220 09:43,4400 09:56|",
            "高鐵|0805|1000 08:30,1020 08:38,3300 09:20,4400 10:05|",
            "高鐵|0807|1000 09:00,1020 09:08,1080 09:21,1210 09:34,3300 09:48,4080 10:12,4220 10:30,4400 10:40|",
            "高鐵|0810|4400 08:30,4220 08:43,4080 09:02,3300 09:26,1210 09:52,1080 10:05,1020 10:18,1000 10:26|",
            "高鐵|0653|1000 11:00,1020 11:08,1080 11:21,3300 11:50,4220 12:35,4400 12:48|"};

    private static final Map<String, String> TYPE_CODES = Map.of("自強", "1100", "莒光", "1110", "復興", "1120",
            "區間", "1131", "普悠瑪", "1107", "太魯閣", "1102", "高鐵", "0000");
    private static final Map<String, Double> FARE_PER_KM = Map.of("自強", 2.27, "普悠瑪", 2.27, "太魯閣", 2.27,
            "莒光", 1.75, "復興", 1.46, "區間", 1.46, "高鐵", 4.5);

    static final class Station {
        final String code;
        final String name;
        final int km;

        Station(String code, String name, int km) {
            this.code = code;
            this.name = name;
            this.km = km;
        }
    }

    static final class Stop {
        final Station station;
        /** Minutes from the start of the service day; past midnight it goes on above 24 hours. */
        final int minutes;

        Stop(Station station, int minutes) {
            this.station = station;
            this.minutes = minutes;
        }
    }

    static final class Train {
        final String type;
        final String number;
        final List<Stop> stops = new ArrayList<>();
        final boolean cancelled;

        Train(String type, String number, boolean cancelled) {
            this.type = type;
            this.number = number;
            this.cancelled = cancelled;
        }

        boolean highSpeed() {
            return type.equals("高鐵");
        }

        /** Number as the pages write it: high-speed trains alone, others behind their type. */
        String label() {
            return highSpeed() ? number : type + number;
        }

        /** Punctual and express classes: Puyuma and Taroko trains are sold as Tze-Chiang. */
        String className() {
            return type.equals("普悠瑪") || type.equals("太魯閣") ? "自強" : type;
        }

        /** Type name as the transfer pages write it; the app adds 號 to two-letter names. */
        String displayName() {
            return type.equals("區間") ? "區間車" : type;
        }

        int indexOf(String code) {
            for (int i = 0; i < stops.size(); i++) {
                if (stops.get(i).station.code.equals(code)) {
                    return i;
                }
            }
            return -1;
        }

        int fare(Stop from, Stop to) {
            return (int) Math.round(Math.abs(to.station.km - from.station.km) * FARE_PER_KM.get(type));
        }

        /** Minutes late on a date: a rule of the train number and the day, so each day differs. */
        int delay(LocalDate date) {
            return (Integer.parseInt(number) + date.getDayOfMonth()) % 4 * 5;
        }

        String status(LocalDate date) {
            if (cancelled) {
                return "停駛";
            }
            int delay = delay(date);
            return delay == 0 ? "準點" : "晚" + delay + "分";
        }

        /** The stop the train has last left: the first before its day, the last after it. */
        int currentStop(LocalDate date, LocalDate today, int nowMinutes) {
            if (date.isBefore(today)) {
                return stops.size() - 1;
            }
            int current = 0;
            for (int i = 0; date.isEqual(today) && i < stops.size(); i++) {
                if (stops.get(i).minutes <= nowMinutes) {
                    current = i;
                }
            }
            return current;
        }
    }

    /** A trip on one train between two of its stops. */
    static final class Leg {
        final Train train;
        final Stop from;
        final Stop to;

        Leg(Train train, Stop from, Stop to) {
            this.train = train;
            this.from = from;
            this.to = to;
        }
    }

    final Map<String, Station> stations = new LinkedHashMap<>();
    final List<Train> trains = new ArrayList<>();
    private HttpServer server;

    public RailwayServer() {
        for (String line : STATIONS) {
            String[] parts = line.split(" ");
            stations.put(parts[0], new Station(parts[0], parts[1], Integer.parseInt(parts[2])));
        }
        for (String line : TRAINS) {
            String[] parts = line.split("\\|", -1);
            Train train = new Train(parts[0], parts[1], parts[3].equals("X"));
            int previous = 0;
            for (String stop : parts[2].split(",")) {
                String[] codeTime = stop.split(" ");
                int minutes = toMinutes(codeTime[1]);
                // A time earlier than the stop before belongs to the next calendar day.
                while (minutes < previous) {
                    minutes += 24 * 60;
                }
                previous = minutes;
                train.stops.add(new Stop(stations.get(codeTime[0]), minutes));
            }
            trains.add(train);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new RailwayServer().start(port);
        System.out.println("Railway stand-in server on http://localhost:" + port + "/");
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        route("/trains", this::trainsPage);
        route("/departures", this::departuresPage);
        route("/schedule", this::schedulePage);
        route("/transfer/high-to-train", form -> transferCellsPage(form, true));
        route("/transfer/train-to-high", form -> transferCellsPage(form, false));
        route("/search", this::searchPage);
        route("/price", this::pricePage);
        route("/transfer", this::transferResultPage);
        route("/train", this::trainPage);
        server.start();
    }

    private void route(String path, Function<Map<String, String>, String> page) {
        server.createContext(path, exchange -> respond(exchange, 200, page.apply(form(exchange))));
    }

    private static void respond(HttpExchange exchange, int code, String html) throws IOException {
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query parameters and url-encoded form fields of the request, in one map. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String text : new String[]{query, body}) {
            if (text == null || text.isEmpty()) {
                continue;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return fields;
    }

    static int toMinutes(String time) {
        String digits = time.replace(":", "");
        return Integer.parseInt(digits.substring(0, 2)) * 60 + Integer.parseInt(digits.substring(2, 4));
    }

    static String clock(int minutes) {
        return String.format("%02d:%02d", minutes / 60 % 24, minutes % 60);
    }

    static String duration(int minutes) {
        return String.format("%d:%02d", minutes / 60, minutes % 60);
    }

    /** "2026/12/12" or "2026/12/5"; today when missing. */
    static LocalDate date(String text) {
        if (text == null || text.isEmpty()) {
            return LocalDate.now();
        }
        String[] parts = text.split("/");
        return LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    /** "1000-臺北" or "1000": the code before the dash. */
    static String code(String field) {
        return field == null ? "" : field.split("-")[0];
    }

    private static String cell(String text) {
        return "<td>" + text + "</td>";
    }

    private static String page(String title, String content) {
        return "<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body>" + content
                + "</body></html>";
    }

    /** Legs from one station to a later stop of the same train, leaving between two times. */
    List<Leg> legs(String fromCode, String toCode, int earliest, int latest, boolean highSpeed) {
        List<Leg> legs = new ArrayList<>();
        for (Train train : trains) {
            int from = train.indexOf(fromCode);
            int to = train.indexOf(toCode);
            if (train.highSpeed() == highSpeed && from >= 0 && to > from) {
                Stop departure = train.stops.get(from);
                if (departure.minutes >= earliest && departure.minutes <= latest) {
                    legs.add(new Leg(train, departure, train.stops.get(to)));
                }
            }
        }
        legs.sort((a, b) -> a.from.minutes - b.from.minutes);
        return legs;
    }

    /** queryTrains: 17 cells per conventional train, or one cell when none runs. */
    String trainsPage(Map<String, String> form) {
        List<Leg> legs = legs(code(form.get("startStation")), code(form.get("endStation")),
                toMinutes(form.getOrDefault("startTime", "00:00")), toMinutes(form.getOrDefault("endTime", "23:59")), false);
        StringBuilder rows = new StringBuilder();
        for (Leg leg : legs) {
            int fare = leg.train.fare(leg.from, leg.to);
            boolean mountainLine = leg.train.indexOf("3160") >= 0 || leg.train.indexOf("3300") >= 0;
            rows.append("<tr>").append(cell(leg.train.label())).append(cell(clock(leg.from.minutes)))
                    .append(cell(clock(leg.to.minutes))).append(cell(duration(leg.to.minutes - leg.from.minutes)))
                    .append(cell(mountainLine ? "山線" : "")).append(cell(TYPE_CODES.get(leg.train.type)))
                    .append(cell(String.valueOf(fare))).append(cell(String.valueOf(fare / 2))).append(cell(""))
                    .append(cell("")).append(cell(leg.train.cancelled ? "停駛" : "每日行駛")).append(cell("起"))
                    .append(cell(leg.from.station.name)).append(cell("訖")).append(cell(leg.to.station.name))
                    .append(cell("")).append(cell("")).append("</tr>");
        }
        if (legs.isEmpty()) {
            rows.append("<tr>").append(cell("查無列車")).append("</tr>");
        }
        return page("車次查詢", "<table>" + rows + "</table>");
    }

    /** queryStations: 5 cells per conventional departure, in order of the service day. */
    String departuresPage(Map<String, String> form) {
        String code = code(form.get("station"));
        LocalDate date = date(form.get("rideDate"));
        List<Leg> departures = new ArrayList<>();
        for (Train train : trains) {
            int at = train.indexOf(code);
            if (!train.highSpeed() && at >= 0 && at < train.stops.size() - 1) {
                departures.add(new Leg(train, train.stops.get(at), train.stops.get(train.stops.size() - 1)));
            }
        }
        departures.sort((a, b) -> a.from.minutes - b.from.minutes);
        StringBuilder rows = new StringBuilder();
        for (Leg leg : departures) {
            rows.append("<tr>").append(cell(leg.train.type + " " + clock(leg.from.minutes)))
                    .append(cell(clock(leg.to.minutes)))
                    .append(cell(leg.train.stops.get(0).station.name + "→" + leg.to.station.name))
                    .append(cell(leg.train.number)).append(cell(leg.train.status(date))).append("</tr>");
        }
        return page("車站時刻", departures.isEmpty() ? "<p>本站查無列車</p>" : "<table>" + rows + "</table>");
    }

    Train train(String number) {
        for (Train train : trains) {
            if (train.number.equals(number)) {
                return train;
            }
        }
        return null;
    }

    /**
     * queryStopTimes and queryDelayStatus: 9 header cells (the last empty), then station, arrival,
     * departure and status per stop; only the stop the train has last left carries the status.
     */
    String schedulePage(Map<String, String> form) {
        Train train = train(form.getOrDefault("trainNo", ""));
        if (train == null) {
            return page("車次時刻", "<p>查無此車次</p>");
        }
        LocalDate date = date(form.get("rideDate"));
        LocalTime now = LocalTime.now();
        int current = train.currentStop(date, LocalDate.now(), now.getHour() * 60 + now.getMinute());
        Stop first = train.stops.get(0);
        Stop last = train.stops.get(train.stops.size() - 1);
        StringBuilder cells = new StringBuilder("<tr>").append(cell(train.label())).append(cell(form.get("rideDate")))
                .append(cell(train.type)).append(cell(first.station.name)).append(cell(last.station.name))
                .append(cell(clock(first.minutes))).append(cell(clock(last.minutes))).append(cell("每日行駛"))
                .append(cell("")).append("</tr>");
        for (int i = 0; i < train.stops.size(); i++) {
            Stop stop = train.stops.get(i);
            cells.append("<tr>").append(cell(stop.station.name)).append(cell(i == 0 ? "" : clock(stop.minutes)))
                    .append(cell(i == train.stops.size() - 1 ? "" : clock(stop.minutes)))
                    .append(cell(i == current ? train.status(date) : "")).append("</tr>");
        }
        return page("車次時刻", "<table>" + cells + "</table>");
    }

    /** The first leg, then the connection at a change station that reaches the end soonest. */
    static final class Journey {
        final Leg first;
        final Leg second;

        Journey(Leg first, Leg second) {
            this.first = first;
            this.second = second;
        }
    }

    /**
     * Journeys of two legs, the first on one kind of rail and the second on the other (or the same,
     * for the transfer page), changing with at least the given minutes and arriving before the first
     * train itself would. With best set, one journey per first train; otherwise one per first train
     * and change station.
     */
    List<Journey> journeys(String fromCode, String toCode, int earliest, int change, boolean best,
                           boolean firstHighSpeed, boolean secondHighSpeed) {
        List<Journey> journeys = new ArrayList<>();
        for (Train train : trains) {
            int from = train.indexOf(fromCode);
            if (train.highSpeed() != firstHighSpeed || from < 0 || train.stops.get(from).minutes < earliest) {
                continue;
            }
            int end = train.indexOf(toCode);
            int direct = end > from ? train.stops.get(end).minutes : Integer.MAX_VALUE;
            Journey kept = null;
            for (int i = from + 1; i < train.stops.size(); i++) {
                Stop at = train.stops.get(i);
                if (at.station.code.equals(toCode)) {
                    continue;
                }
                List<Leg> onward = legs(at.station.code, toCode, at.minutes + change, Integer.MAX_VALUE, secondHighSpeed);
                Leg next = null;
                for (Leg leg : onward) {
                    if (leg.train != train && (next == null || leg.to.minutes < next.to.minutes)) {
                        next = leg;
                    }
                }
                if (next == null || next.to.minutes >= direct) {
                    continue;
                }
                Journey journey = new Journey(new Leg(train, train.stops.get(from), at), next);
                if (!best) {
                    journeys.add(journey);
                } else if (kept == null || next.to.minutes < kept.second.to.minutes) {
                    kept = journey;
                }
            }
            if (kept != null) {
                journeys.add(kept);
            }
        }
        journeys.sort((a, b) -> a.first.from.minutes - b.first.from.minutes);
        return journeys;
    }

    private static String at(Stop stop) {
        return stop.station.name + " " + clock(stop.minutes);
    }

    /** Five cells of one leg: its train, where and when it is boarded and left, status, time on board. */
    private static String legCells(Leg leg, LocalDate date) {
        return cell(leg.train.label()) + cell(at(leg.from)) + cell(at(leg.to)) + cell(leg.train.status(date))
                + cell(duration(leg.to.minutes - leg.from.minutes));
    }

    /**
     * queryTransfers (high-speed first): each leg is a 9-cell row behind the same four route cells,
     * so the app merges them by train number. queryTransferRoutes (conventional first): a 9-cell
     * row for the route and its first leg, then 5 cells for the high-speed leg. Both end with a
     * 6-cell note row whose last cell holds the marker.
     */
    String transferCellsPage(Map<String, String> form, boolean highSpeedFirst) {
        LocalDate date = date(form.get("travelDate"));
        List<Journey> journeys = journeys(form.get("fromStation"), form.get("toStation"),
                toMinutes(form.getOrDefault("outboundTime", "00:00")),
                Integer.parseInt(form.getOrDefault("transferTime", "0")), "1".equals(form.get("bestTrain")),
                highSpeedFirst, !highSpeedFirst);
        StringBuilder rows = new StringBuilder();
        for (Journey journey : journeys) {
            String route = cell(journey.first.train.label()) + cell(at(journey.first.from)) + cell(at(journey.second.to))
                    + cell(duration(journey.second.to.minutes - journey.first.from.minutes));
            rows.append("<tr>").append(route).append(legCells(journey.first, date)).append("</tr>");
            rows.append("<tr>").append(highSpeedFirst ? route : "").append(legCells(journey.second, date)).append("</tr>");
        }
        rows.append("<tr>").append(cell("").repeat(TRANSFER_FOOTER_CELLS - 1)).append(cell(FOOTER_MARKER)).append("</tr>");
        return page("轉乘查詢", "<table>" + rows + "</table>");
    }

    private static String push(String list, String value) {
        return list + ".push('" + value + "');\n";
    }

    /** The conventional trains of the deprecated search and price pages, which list the same trains. */
    private List<Leg> searchLegs(Map<String, String> form) {
        return legs(form.get("fromstation"), form.get("tostation"), toMinutes(form.getOrDefault("fromtime", "0000")),
                toMinutes(form.getOrDefault("totime", "2359")), false);
    }

    /** The deprecated search page: eight TRSearchResult entries per train. */
    String searchPage(Map<String, String> form) {
        LocalDate date = date(form.get("searchdate"));
        StringBuilder script = new StringBuilder();
        for (Leg leg : searchLegs(form)) {
            int delay = leg.train.delay(date);
            String name = leg.train.className().equals("區間") ? leg.train.displayName() : leg.train.className();
            script.append(push("TRSearchResult", name))
                    .append(push("TRSearchResult", leg.train.number))
                    .append(push("TRSearchResult", clock(leg.from.minutes)))
                    .append(push("TRSearchResult", clock(leg.to.minutes)))
                    .append(push("TRSearchResult", duration(leg.to.minutes - leg.from.minutes)))
                    .append(push("TRSearchResult", TYPE_CODES.get(leg.train.type)))
                    .append(push("TRSearchResult", leg.train.cancelled ? "停駛" : "每日行駛"))
                    .append(push("TRSearchResult", delay == 0 ? "" : String.valueOf(delay)));
        }
        return page("查詢結果", "<script>\nvar TRSearchResult = [];\n" + script + "</script>");
    }

    /** The deprecated price page: one row per train of the search page, in the same order. */
    String pricePage(Map<String, String> form) {
        StringBuilder rows = new StringBuilder();
        for (Leg leg : searchLegs(form)) {
            rows.append("<tr><td class=\"SearchResult_TrainType\"><div align=\"center\"><span id=\"classname\">")
                    .append(leg.train.className()).append("</span></div></td>")
                    .append("<td class=\"SearchResult_TrainCode\"><a language=\">").append(leg.train.number).append("</a></td>")
                    .append("<td><font color=\"Black\">").append(clock(leg.from.minutes)).append("</font></td>")
                    .append("<td><font color=\"Black\">").append(leg.from.station.name).append("&rarr;")
                    .append(leg.to.station.name).append("</font></td>")
                    .append("<td><font color=\"Black\">").append(clock(leg.to.minutes)).append("</font></td>")
                    .append("<td><font color=\"Black\">").append(duration(leg.to.minutes - leg.from.minutes)).append("</font></td>")
                    .append("<td>全票</td>")
                    .append("<td><span id=\"Label1\">").append(leg.train.fare(leg.from, leg.to)).append("</span></td></tr>\n");
        }
        return page("票價查詢", "<table>\n" + rows + "</table>");
    }

    /**
     * The deprecated transfer page: eight TransferResult entries per journey of two conventional
     * legs through the given change station; each leg list is "<br/>"-separated, a stop name entry
     * being "board alight" and a stop time entry "depart arrive".
     */
    String transferResultPage(Map<String, String> form) {
        String via = form.get("transtation");
        StringBuilder script = new StringBuilder();
        for (Journey journey : journeys(form.get("fromstation"), form.get("tostation"),
                toMinutes(form.getOrDefault("fromtime", "0000")), 10, true, false, false)) {
            if (!journey.first.to.station.code.equals(via)) {
                continue;
            }
            Leg[] legs = {journey.first, journey.second};
            String[] names = new String[2];
            String[] times = new String[2];
            String[] types = new String[2];
            String[] fares = new String[2];
            for (int i = 0; i < 2; i++) {
                names[i] = legs[i].from.station.name + " " + legs[i].to.station.name;
                times[i] = clock(legs[i].from.minutes) + " " + clock(legs[i].to.minutes);
                types[i] = legs[i].train.displayName();
                fares[i] = String.valueOf(legs[i].train.fare(legs[i].from, legs[i].to));
            }
            script.append(push("TransferResult", journey.first.train.displayName()))
                    .append(push("TransferResult", clock(journey.second.to.minutes)))
                    .append(push("TransferResult", clock(journey.first.from.minutes)))
                    .append(push("TransferResult", duration(journey.second.to.minutes - journey.first.from.minutes)))
                    .append(push("TransferResult", String.join("<br/>", names)))
                    .append(push("TransferResult", String.join("<br/>", times)))
                    .append(push("TransferResult", String.join("<br/>", types)))
                    .append(push("TransferResult", String.join("<br/>", fares)));
        }
        return page("轉乘結果", "<script>\nvar TransferResult = [];\n" + script + "</script>");
    }

    /** The web page of one train: its stops and times on a date. */
    String trainPage(Map<String, String> form) {
        Train train = train(form.getOrDefault("traincode", ""));
        if (train == null) {
            return page("車次", "<p>查無此車次</p>");
        }
        StringBuilder rows = new StringBuilder();
        for (Stop stop : train.stops) {
            rows.append("<tr>").append(cell(stop.station.name)).append(cell(clock(stop.minutes))).append("</tr>");
        }
        return page(train.label(), "<h1>" + train.label() + " " + form.getOrDefault("date", "") + " "
                + train.status(date(form.get("date"))) + "</h1><table>" + rows + "</table>");
    }
}
