package yz.traffic.com.traffictrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.parser.TrainHtmlParser;
import app.train.adapter.TrainInfo;
import app.train.adapter.TrainResultItem;
import app.train.query.TrainQueryClient;
import yz.traffic.com.traffictrain.storages.StationInfo;
import yz.traffic.com.traffictrain.storages.TrainRoute;
import yz.traffic.com.traffictrain.storages.TrainStop;
import yz.traffic.com.traffictrain.storages.TransferTrainInfo;

/** TrainQueryClient and TrainHtmlParser against the stand-in server: the rows its timetable implies. */
@RunWith(RobolectricTestRunner.class)
public class QueryClientTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final TrainQueryClient client = new TrainQueryClient();

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void trainsBetweenTwoStationsReadTheSeventeenCellRows() throws Exception {
        List<yz.traffic.com.traffictrain.storages.TrainInfo> trains = client.queryTrains(context, "1000-臺北", "4400-高雄", TestSupport.date(0), "true", "06:00", "all");
        assertEquals(4, trains.size());
        yz.traffic.com.traffictrain.storages.TrainInfo first = trains.get(0);
        assertEquals("111", first.getTrainNo());
        assertEquals("自強", first.getTrainName());
        assertEquals("07:00", first.getStartTime());
        assertEquals("11:35", first.getArriveTime());
        assertEquals("4:35", first.getDurationTime());
        assertEquals("788", first.getNormalPrice());
        assertEquals("臺北", first.getStartStation());
        assertEquals("高雄", first.getArriveStation());
        assertEquals("", first.getFromStationToStation());
        assertEquals("553", trains.get(3).getTrainNo());
        // a later start time leaves out the morning trains; no train between unknown stations
        assertEquals(2, client.queryTrains(context, "1000-臺北", "4400-高雄", TestSupport.date(0), "true", "11:00", "all").size());
        assertTrue(client.queryTrains(context, "9999-無", "4400-高雄", TestSupport.date(0), "true", "06:00", "all").isEmpty());
    }

    @Test
    public void stopTimesCarryTheStatusOnlyWhereTheTrainIs() throws Exception {
        List<StationInfo> stops = client.queryStopTimes(context, TestSupport.date(-1), "111");
        assertEquals(10, stops.size());
        assertEquals("臺北", stops.get(0).getStation());
        assertEquals("07:00", stops.get(0).getStartTime());
        assertEquals("高雄", stops.get(9).getStation());
        assertEquals("11:35", stops.get(9).getArriveTime());
        // yesterday's run is over: the status stands at the terminus alone
        assertFalse(stops.get(9).getStatus().isEmpty());
        assertEquals("", stops.get(8).getStatus());
        assertTrue(client.queryStopTimes(context, TestSupport.date(-1), "9999").isEmpty());
    }

    @Test
    public void delayStatusReadsTheStatusAndTheEndsOfTheRun() {
        String[] status = client.queryDelayStatus(context, TestSupport.date(-1), "111", "板橋", "臺南").split("/");
        assertTrue(status[0].equals("準點") || status[0].matches("晚\\d+分"));
        assertEquals("臺北", status[1]);
        assertEquals("高雄", status[2]);
        assertEquals("停駛", client.queryDelayStatus(context, TestSupport.date(1), "1188", "彰化", "苗栗").split("/")[0]);
        // an unknown train keeps the default status and the given stations
        assertEquals("無資料/板橋/臺南", client.queryDelayStatus(context, TestSupport.date(0), "9999", "板橋", "臺南"));
    }

    @Test
    public void departuresRollOverToTheNextDayWhenTheHourGoesBack() {
        List<TransferTrainInfo> departures = client.queryStations(context, TestSupport.date(0), "1000");
        assertEquals(7, departures.size());
        assertEquals("自強", departures.get(0).getTrainNo());
        assertEquals("07:00", departures.get(0).getStartTime());
        assertEquals("11:35", departures.get(0).getArriveTime());
        assertEquals("臺北→高雄", departures.get(0).getStation());
        assertEquals("0", departures.get(5).getDuration());
        // the night train reaches its end after midnight, so it counts as the next day's
        assertEquals("莒光", departures.get(6).getTrainNo());
        assertEquals("1", departures.get(6).getDuration());
        assertTrue(client.queryStations(context, TestSupport.date(0), "3430").isEmpty());
    }

    @Test
    public void highSpeedToConventionalMergesTheLegsOfATrain() throws Exception {
        List<TrainRoute> routes = client.queryTransfers(context, context.getString(R.string.high_speed_to_train_data),
                "1000", "3470", TestSupport.date(0), "0", "07:30", "10");
        assertEquals(4, routes.size());
        TrainRoute first = routes.get(0);
        assertEquals("0803", first.getTrainNo());
        assertEquals("臺北 08:00", first.getStartTime());
        assertEquals("斗六 10:15", first.getArriveTime());
        assertEquals(2, first.getStops().size());
        assertEquals("0803", ((TrainStop) first.getStops().get(0)).getStation());
        assertEquals("區間2151", ((TrainStop) first.getStops().get(1)).getStation());
        assertEquals("臺中 09:20", ((TrainStop) first.getStops().get(1)).getArriveTime());
        assertTrue(client.queryTransfers(context, context.getString(R.string.high_speed_to_train_data),
                "1000", "3430", TestSupport.date(0), "0", "07:30", "10").isEmpty());
    }

    @Test
    public void conventionalToHighSpeedAddsTheHighSpeedLegToItsRoute() throws Exception {
        List<TrainRoute> routes = client.queryTransferRoutes(context, context.getString(R.string.http_stations),
                "1100", "4220", TestSupport.date(0), "0", "07:00", "10");
        assertEquals(7, routes.size());
        TrainRoute first = routes.get(0);
        assertEquals("自強111", first.getTrainNo());
        assertEquals(2, first.getStops().size());
        assertEquals("自強111", ((TrainStop) first.getStops().get(0)).getStation());
        assertEquals("0803", ((TrainStop) first.getStops().get(1)).getStation());
        assertEquals("新竹 08:34", ((TrainStop) first.getStops().get(1)).getArriveTime());
        assertTrue(client.queryTransferRoutes(context, context.getString(R.string.http_stations),
                "1100", "3430", TestSupport.date(0), "0", "07:00", "10").isEmpty());
    }

    static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void searchAndPricePagesLineUpByTrainCode() throws Exception {
        String query = "&fromstation=1000&tostation=4400&trainclass=all&fromtime=0600&totime=2359";
        List<TrainResultItem> trains = TrainHtmlParser.parseSearchResults(
                page(context.getString(R.string.train_prefix1) + TestSupport.date(0) + query));
        assertEquals(4, trains.size());
        assertEquals("自強號", trains.get(0).getTrainName2());
        assertEquals("111", trains.get(0).getDepartureTime());
        assertEquals("07:00->11:35", trains.get(0).getStatus());
        String[][] prices = TrainHtmlParser.parseTrainPrices(trains.size(),
                page(context.getString(R.string.train_prefix6) + "&searchdate=" + TestSupport.date(0) + query));
        assertEquals("臺北->高雄", prices[0][0]);
        assertEquals("788", prices[0][1]);
        assertEquals("553", prices[3][2]);
        // a Puyuma run is sold as Tze-Chiang with its own type code
        List<TrainResultItem> east = TrainHtmlParser.parseSearchResults(page(context.getString(R.string.train_prefix1)
                + TestSupport.date(0) + "&fromstation=1000&tostation=7000&fromtime=0600&totime=2359"));
        assertEquals("普悠瑪", east.get(0).getTrainName2());
        assertEquals("太魯閣", east.get(1).getTrainName2());
        assertTrue(TrainHtmlParser.parseSearchResults(page(context.getString(R.string.train_prefix1)
                + TestSupport.date(0) + "&fromstation=1000&tostation=3430")).isEmpty());
    }

    @Test
    public void transferPageGivesOneItemPerJourneyWithItsLegs() throws Exception {
        List<TrainInfo> journeys = TrainHtmlParser.parseTransferResults(page("http://localhost:18080/transfer?searchdate="
                + TestSupport.date(0) + "&fromstation=1000&transtation=3300&tostation=3470&fromtime=0600"), "臺中", "斗六");
        assertEquals(2, journeys.size());
        TrainInfo first = journeys.get(0);
        assertEquals("自強號", first.getTrainName());
        assertEquals("07:00", first.getDepartureTime());
        assertEquals("10:15", first.getArrivalTime());
        assertEquals("臺中", first.getNote());
        assertEquals("臺北 臺中", first.getStopNames()[0]);
        assertEquals("09:20 10:15", first.getStopTimes()[1]);
        assertEquals("區間車", first.getSeatTypes()[1]);
    }
}
