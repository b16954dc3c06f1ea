/*
 * Calls TrainQueryClient and TrainHtmlParser directly against pages from the local RailwayServer.
 * It covers delay status, departures from one station with their day offset, and how a search page
 * names each train type.
 */
package yz.traffic.com.traffictrain;

import static org.junit.Assert.assertEquals;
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
import app.train.adapter.TrainResultItem;
import app.train.query.TrainQueryClient;
import yz.traffic.com.traffictrain.storages.TransferTrainInfo;

/** Rules of TrainQueryClient and TrainHtmlParser that no screen test reaches, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class QueryClientTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final TrainQueryClient client = new TrainQueryClient();

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void delayStatusReadsTheStatusAndTheEndsOfTheRun() {
        // The result is status, first station and last station joined by slashes; yesterday's run
        // of train 111 is used.
        String[] status = client.queryDelayStatus(context, TestSupport.date(-1), "111", "板橋", "臺南").split("/");
        assertTrue(status[0].equals("準點") || status[0].matches("晚\\d+分"));
        // For a known train the given stations are replaced by the ends of its run.
        assertEquals("臺北", status[1]);
        assertEquals("高雄", status[2]);
        // an unknown train keeps the default status and the given stations
        assertEquals("無資料/板橋/臺南", client.queryDelayStatus(context, TestSupport.date(0), "9999", "板橋", "臺南"));
    }

    @Test
    public void departuresRollOverToTheNextDayWhenTheHourGoesBack() {
        // Today's departures from station 1000. getTrainNo holds a train type name in these
        // results.
        List<TransferTrainInfo> departures = client.queryStations(context, TestSupport.date(0), "1000");
        assertEquals(7, departures.size());
        assertEquals("自強", departures.get(0).getTrainNo());
        assertEquals("07:00", departures.get(0).getStartTime());
        assertEquals("11:35", departures.get(0).getArriveTime());
        assertEquals("臺北→高雄", departures.get(0).getStation());
        // Duration holds a day offset here: 0 for an arrival on the same day.
        assertEquals("0", departures.get(5).getDuration());
        // the night train reaches its end after midnight, so it counts as the next day's
        assertEquals("莒光", departures.get(6).getTrainNo());
        assertEquals("1", departures.get(6).getDuration());
        // A station with no departures gives an empty list, not null.
        assertTrue(client.queryStations(context, TestSupport.date(0), "3430").isEmpty());
    }

    private static String page(String url) throws Exception {
        // Reads the whole response body as UTF-8; the stream is closed even if the read fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void searchPagesNameTheTrainTypeByItsCode() throws Exception {
        // a Puyuma run is sold as Tze-Chiang with its own type code
        String eastPage = page(context.getString(R.string.train_prefix1)
                + TestSupport.date(0) + "&fromstation=1000&tostation=7000&fromtime=0600&totime=2359");
        List<TrainResultItem> east = TrainHtmlParser.parseSearchResults(eastPage);
        assertEquals("普悠瑪", east.get(0).getTrainName());
        assertEquals("太魯閣", east.get(1).getTrainName());
        // a script call before the first entry does not end that entry early
        List<TrainResultItem> afterScript = TrainHtmlParser.parseSearchResults("<script>show('menu')</script>" + eastPage);
        assertEquals("普悠瑪", afterScript.get(0).getTrainName());
        // This search page lists no trains, and the parser returns an empty list for it.
        assertTrue(TrainHtmlParser.parseSearchResults(page(context.getString(R.string.train_prefix1)
                + TestSupport.date(0) + "&fromstation=1000&tostation=3430")).isEmpty());
    }
}
