/*
 * Queries trains between two stations for a date, option, start time and train type on a worker
 * HandlerThread, and reports to a callback on the main looper. load stops any earlier threads,
 * builds the main-looper handler and the worker, then posts one load message. The worker checks
 * connectivity, refills the shared results list through the query client, and posts success or
 * failure. The main-looper handler calls the callback, shows a toast and stops both threads.
 */
package app.remote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import app.train.query.TrainQueryClient;
import yz.traffic.com.traffictrain.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

public class HttpDataLoader {

    private String tag = HttpDataLoader.class.getSimpleName();
    /**
     * The success callback receives this same list; the next load clears and refills it.
     */
    private List results = new ArrayList<>();
    private Context context;

    private TrainQueryClient loader;
    private OkHttpClient client = new OkHttpClient();
    private List cache = new ArrayList<>();

    private HttpLoadCallback callback;

    private HandlerThread workerThread;
    private Handler workerHandler;
    private HandlerThread uiThread;
    private Handler uiHandler;

    /**
     * The worker handler handles the load code; the main-looper handler handles the success and
     * failure codes.
     */
    private final int MSG_LOAD = 0x3E9;
    private final int MSG_SUCCESS = 0x3EA;
    private final int MSG_FAILURE = 0x3EB;

    public interface HttpLoadCallback {

        /**
         * data is the list on success and null on failure.
         */
        void onResult(boolean result, List data);

    }

    public HttpDataLoader() {}

    /**
     * The six query arguments are captured by the handler, so each worker runs only the load it
     * was made for.
     */
    @SuppressLint({
            "HandlerLeak"
    })
    private void startWorker(final String startStation, final String arriveStation, final String date,
            final String queryOption, final String startTime, final String trainType) {
        // background thread.
        workerThread = new HandlerThread(HttpDataLoader.class.getSimpleName());
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d(tag, "handle message(thread = " + workerThread.getLooper().getThread()
                        + ") , message = " + msg.what);
                switch (msg.what) {
                    case MSG_LOAD:

                        try {
                            // No network or no context posts failure before any query is made.
                            if (!isNetworkAvailable() || context == null) {
                                uiHandler.sendEmptyMessage(MSG_FAILURE);
                                return;
                            } else {
                                // Cleared before the query so rows from an earlier load do not mix
                                // with the new ones.
                                if (results != null) {
                                    results.clear();
                                } else {
                                    results = new ArrayList<>();
                                }
                                results.addAll(loader.queryTrains(context, startStation,
                                        arriveStation, date, queryOption, startTime,
                                        trainType));
                                uiHandler.sendEmptyMessage(MSG_SUCCESS);
                            }
                        } catch (Exception e) {
                            // Any exception, including addAll on a null list, prints its trace and
                            // is reported as failure.
                            e.printStackTrace();
                            uiHandler.sendEmptyMessage(MSG_FAILURE);
                        }
                        break;
                }
            }
        };
    }

    private void startUiThread() {
        // main thread.

        uiThread = new HandlerThread(HttpDataLoader.class.getSimpleName() + "_MainThread");
        uiThread.start();

        // Bound to the main looper, not to uiThread, so the callback and the toasts run on the
        // main thread.
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d(tag, "handle message(thread = " + workerThread.getLooper().getThread()
                        + ") , message = " + msg.what);

                switch (msg.what) {
                    case MSG_SUCCESS:
                        callback.onResult(true, results);
                        Toast.makeText(context, "成功讀取資料", Toast.LENGTH_SHORT).show();
                        // Each result ends both threads; the next load creates new ones.
                        stopThreads();
                        break;
                    case MSG_FAILURE:
                        callback.onResult(false, null);
                        Toast.makeText(context, context.getString(R.string.load_failure),
                                Toast.LENGTH_SHORT).show();
                        stopThreads();
                        break;
                }
            }
        };
    }

    private boolean isNetworkAvailable() {
        if (context != null) {
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no network is active, which counts as
            // unavailable.
            return networkInfo != null && networkInfo.isConnected();
        }
        return false;
    }

    /**
     * Null checks let this run before any load. Queued messages are dropped before quitSafely, and
     * join blocks until each thread ends, so a call made during a running query waits for it.
     */
    public void stopThreads() {
        // background thread.
        if (workerThread != null)
            workerThread.interrupt();
        if (workerHandler != null)
            workerHandler.removeCallbacksAndMessages(null);
        if (workerThread != null)
            workerThread.quitSafely();
        try {
            if (workerThread != null)
                workerThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        workerHandler = null;

            if (uiThread != null)
                uiThread.interrupt();
            if (uiHandler != null)
                uiHandler.removeCallbacksAndMessages(null);
            if (uiThread != null)
                uiThread.quitSafely();

            try {
                if (uiThread != null)
                    uiThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            uiHandler = null;
    }

    public void load(Context context, final HttpLoadCallback callback, final String startStation,
            final String arriveStation, final String date, final String queryOption,
            final String startTime, final String trainType) {
        this.context = context;
        // An earlier load still running is stopped, so its threads end and its result is dropped.
        stopThreads();

        // The main-looper handler must exist before the worker, which posts to it.
        startUiThread();

        startWorker(startStation, arriveStation, date, queryOption, startTime,
                trainType);

        // callback, loader and client are set before the load message is sent, so the worker and
        // the main-looper handler see them.
        this.callback = callback;

        if (loader == null)
            loader = new TrainQueryClient();
        if (client == null)
            client = new OkHttpClient();

        if (workerHandler != null) {
            workerHandler.sendEmptyMessage(MSG_LOAD);
        } else {
            startWorker(startStation, arriveStation, date, queryOption, startTime,
                    trainType);
            workerHandler.sendEmptyMessage(MSG_LOAD);
        }
    }
}
