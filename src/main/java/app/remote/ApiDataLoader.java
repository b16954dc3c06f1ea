/*
 * Loads station query results off the main thread and delivers them to a callback on the main
 * looper. load stores the context and callback, stops any earlier threads, starts a main-looper
 * handler and a worker HandlerThread, then posts one load message to the worker. The worker checks
 * connectivity, fills the shared results list from the query client, and posts success or failure
 * back. The main-looper handler then calls the callback, shows a toast and stops the threads.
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
import config.DebugConfig;
import yz.traffic.com.traffictrain.R;

import java.util.ArrayList;
import java.util.List;

public class ApiDataLoader {

    private final String tag = ApiDataLoader.class.getSimpleName();
    /**
     * The callback receives this very list, and the next load clears and refills it, so a caller
     * that keeps the reference sees the later contents.
     */
    private List results = new ArrayList<>();
    private Context context;

    private TrainQueryClient loader;
    private ApiLoadCallback callback;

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

    public interface ApiLoadCallback {

        /**
         * result true comes with the loaded list; false comes with null data.
         */
        void onResult(boolean result, List data);

    }

    public ApiDataLoader() {
    }

    /**
     * The handler uses the new thread's looper, so the query runs off the main thread; date and
     * stationCode are captured for this one load.
     */
    @SuppressLint({"HandlerLeak"})
    private void startWorker(final String date, final String stationCode) {
        workerThread = new HandlerThread(ListLoader.class.getSimpleName());
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                Log.d(tag, "handle message(thread = "
                        + workerThread.getLooper().getThread() + ") , message = " + msg.what);
                switch (msg.what) {
                    case MSG_LOAD:

                        try {
                            // No network or no context posts failure and skips the query.
                            if (!isNetworkAvailable() || context == null) {
                                uiHandler.sendEmptyMessage(MSG_FAILURE);
                                return;
                            } else {
                                if (results != null) {
                                    results.clear();
                                } else {
                                    results = new ArrayList<>();
                                }

                                results.addAll(loader.queryStations(context, date, stationCode));

                                uiHandler.sendEmptyMessage(MSG_SUCCESS);
                            }

                        } catch (Exception e) {
                            if (DebugConfig.enabled)
                                Log.d("exception ", "jdoe exception  " + e.getMessage());
                            // Any exception from the query, including a null list handed to
                            // addAll, is reported as failure instead of escaping the worker.
                            uiHandler.sendEmptyMessage(MSG_FAILURE);
                        }
                        break;
                }
            }
        };
    }

    private void startUiThread() {
        uiThread = new HandlerThread(ListLoader.class.getSimpleName() + "_MainThread");
        uiThread.start();
        // Bound to the main looper, not to uiThread, so the callback and the toasts run on the
        // main thread.
        uiHandler = new Handler(
                Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d(tag, "handle message(thread = "
                        + workerThread.getLooper().getThread() + ") , message = " + msg.what);
                switch (msg.what) {
                    case MSG_SUCCESS:
                        callback.onResult(true, results);
                        Toast.makeText(context, "成功讀取資料", Toast.LENGTH_SHORT).show();
                        // Both threads end after each result; the next load builds new ones.
                        stopThreads();
                        break;
                    case MSG_FAILURE:
                        callback.onResult(false, null);
                        Toast.makeText(context, context.getString(R.string.load_failure), Toast.LENGTH_SHORT).show();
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
            return networkInfo != null && networkInfo.isConnected();
        }
        return false;
    }

    /**
     * Every step is null-checked, so this can run before any load. Pending messages are dropped
     * before quitSafely, and join waits for each thread to end, so a call made while a query is
     * running holds the caller until that query returns.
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

    public void load(Context context, final ApiLoadCallback callback, final String date, final String stationCode) {
        this.context = context;
        // Order matters: old threads stop first, the main-looper handler exists before the worker
        // that posts to it, and callback and loader are set before the load message is sent.
        stopThreads();
        startUiThread();
        startWorker(date, stationCode);
        this.callback = callback;

        if (loader == null)
            loader = new TrainQueryClient();

        workerHandler.sendEmptyMessage(MSG_LOAD);
    }

}
