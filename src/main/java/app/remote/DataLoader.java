/*
 * load saves the context and callback, replaces both threads and posts one empty load message; the
 * seven query arguments reach the worker as values captured by its handler. The worker checks
 * connectivity, fills the shared results list with the transfer query's rows, and posts success or
 * failure to a handler on the main looper. That handler calls the callback, shows a toast and runs
 * stopThreads.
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

/**
 * Runs one transfer query on a background HandlerThread and reports the result on the main looper,
 * then shuts both threads down. A new load stops the threads of an earlier one.
 */
public class DataLoader {

    private String tag = DataLoader.class.getSimpleName();
    /**
     * Created once and never reassigned. On success the callback gets this same list, so a later
     * load clears what an earlier caller holds.
     */
    private List results = new ArrayList<>();
    private Context context;

    private TrainQueryClient loader;
    private DataLoader.LoadCallback callback;

    private HandlerThread workerThread;
    private Handler workerHandler;
    private HandlerThread uiThread;
    private Handler uiHandler;


    /**
     * Distinct what codes: the load code goes to the worker handler, and the success and failure
     * codes go to the main-looper handler.
     */
    private final int MSG_LOAD = 0x3E9;
    private final int MSG_SUCCESS = 0x3EA;
    private final int MSG_FAILURE = 0x3EB;

    public interface LoadCallback {

        /**
         * data is the result list when result is true and null when it is false.
         */
        void onResult(boolean result, List data);

    }

    public DataLoader() {}


    /**
     * The handler captures every query argument, so each worker serves only the load it was
     * started for, and load creates a new one each time.
     */
    @SuppressLint({"HandlerLeak"})
    private void startWorker(final String url, final String startStation, final String endStation, final String date, final String queryStartOrEnd, final String queryStartOrArrive, final String queryTransferTime) {

        workerThread = new HandlerThread(DataLoader.class.getSimpleName());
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
                            // A missing network or context posts failure without calling the
                            // query; returning here ends the message just as break would.
                            if (!isNetworkAvailable() || context == null) {
                                uiHandler.sendEmptyMessage(MSG_FAILURE);
                                return;
                            }
                            // Runs on the worker thread; any exception from the query, including a
                            // null list, is reported as failure. Cleared first so an earlier
                            // load's rows are not returned again.
                            results.clear();
                            results.addAll(loader.queryTransfers(context,url,startStation,endStation,date,queryStartOrEnd,queryStartOrArrive,queryTransferTime));
                            uiHandler.sendEmptyMessage(MSG_SUCCESS);

                        } catch (Exception e) {
                            // The message is logged only when DebugConfig.enabled is set; failure
                            // is posted either way.
                            if (DebugConfig.enabled) {
                                Log.d("exception ", "jdoe exception  " + e.getMessage());
                            }
                            uiHandler.sendEmptyMessage(MSG_FAILURE);
                        }
                        break;
                }
            }
        };
    }

    private void startUiThread() {
        uiThread = new HandlerThread(DataLoader.class.getSimpleName() + "_MainThread");
        uiThread.start();
        // Runs on the main looper rather than on uiThread's, so the callback and Toast calls
        // happen on the main thread.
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
                        // Each delivered result ends both threads, and the next load starts fresh
                        // ones.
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
        // A null context counts as no network; getActiveNetworkInfo returns null when no network
        // is active.
        if (context != null) {
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
        return false;
    }

    /**
     * Each step is null-checked, so this may run before any load. Queued messages are removed
     * before quitSafely, and join blocks until each thread ends, so a call made while a query runs
     * waits for that query to return.
     */
    public void stopThreads() {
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

    /**
     * context is stored before stopThreads, and the main-looper handler is created before the
     * worker that posts to it. callback and loader are set before the message is sent, so the
     * worker and the handler see them.
     */
    public void load(Context context, DataLoader.LoadCallback callback,final String url, final String startStation, final String endStation, final String date, final String queryStartOrEnd, final String queryStartOrArrive, final String queryTransferTime) {
        this.context = context;
        stopThreads();
        startUiThread();
        startWorker(url,startStation,endStation,date,queryStartOrEnd,queryStartOrArrive,queryTransferTime);
        this.callback = callback;
        if (loader == null)
            loader = new TrainQueryClient();
        // startWorker has just assigned workerHandler, so it is non-null here.
        workerHandler.sendEmptyMessage(MSG_LOAD);
    }
}
