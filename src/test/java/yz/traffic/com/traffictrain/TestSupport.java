package yz.traffic.com.traffictrain;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import railway.RailwayServer;

/** The stand-in railway server on the port the app's addresses name, and waiting for loaders. */
final class TestSupport {
    private TestSupport() {
    }

    static void startServer() {
        try {
            // Any IOException, such as the port being taken, is read as the server already
            // running.
            new RailwayServer().start(RailwayServer.DEFAULT_PORT);
        } catch (IOException alreadyRunning) {
            // started by an earlier test in this JVM
        }
    }

    /** Runs the main looper until the condition holds; loaders answer from their own threads. */
    static void waitFor(BooleanSupplier condition) {
        // 15 s in all; the condition is checked before the deadline, so a success on the last
        // round still passes.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs tasks posted to the main looper, where loader threads hand back their results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // The 20 ms pause lets background threads move on between rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The background thread a screen keeps in the named field has ended, as it must once the screen is destroyed. */
    static void assertThreadEnded(Object screen, String field) throws Exception {
        Field threadField = screen.getClass().getDeclaredField(field);
        threadField.setAccessible(true);
        Thread thread = (Thread) threadField.get(screen);
        // A bounded join: a thread still running after 5 s fails the check instead of hanging the
        // test.
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A date as the app's screens write it, days from today. */
    static String date(int days) {
        Calendar calendar = Calendar.getInstance();
        // add carries over month and year ends, so -1 on the 1st gives the previous month's last
        // day.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        // Full year, then zero-padded month and day: March 7 gives the year followed by /03/07.
        return String.format("%02d/%02d/%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }
}
