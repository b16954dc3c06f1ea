/*
 * Runs one transfer-route query at a time off the UI thread and reports the outcome on the main
 * looper. load stores the context and tears down any earlier run with release. It then creates the
 * main-looper handler and a worker HandlerThread, and posts one request message to the worker. The
 * worker fills the shared results list from TrainQueryClient.queryTransferRoutes and signals
 * success or failure to the main handler, which calls the ListCallback, shows a toast and calls
 * release. The main handler must exist before the worker runs, because the worker posts to it.
 */
package app.remote;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;
import config.DebugConfig;
import app.train.query.TrainQueryClient;
import yz.traffic.com.traffictrain.R;

import java.util.ArrayList;
import java.util.List;

public class ListLoader {

    private Context context;
    private TrainQueryClient api;
    private HandlerThread workerThread;
    private Handler workerHandler;
    private ListCallback callback;
    private HandlerThread mainThread;
    private Handler mainHandler;
    private String tag = ListLoader.class.getSimpleName();
    /**
     * Filled by the worker and passed to the callback as this same object; the next load's worker
     * clears and refills it, so a caller that keeps the reference sees it change.
     */
    private List results = new ArrayList<>();
    /**
     * The worker handles only MSG_REQUEST and the main handler only MSG_SUCCESS and MSG_FAILURE;
     * other codes fall through the switches and are ignored.
     */
    private final int MSG_REQUEST = 1001;
    private final int MSG_SUCCESS = 1002;
    private final int MSG_FAILURE = 1003;

    public interface ListCallback {
        /**
         * Called on the main thread; on success the list is the shared results list, on failure it
         * is null.
         */
        void onResult(boolean isSuccess, List result);
    }

    // Worker thread loads the list and posts the outcome to the main-looper handler.
    private void startWorker(final String url, final String startStation, String endStation, String date, String queryStartOrEnd , String queryStartOrArrive , String queryTransferTime) {
        workerThread = new HandlerThread(ListLoader.class.getSimpleName());
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d(tag, "handle message(thread = " + workerThread.getLooper().getThread() + ") , message = " + msg.what);
                switch (msg.what) {
                    case MSG_REQUEST:
                        try {
                            // Offline or without a context, the query is skipped and failure is
                            // reported.
                            if (isNetworkAvailable() && context != null) {
                                // Cleared first so routes from an earlier load don't remain
                                // alongside the new ones.
                                results.clear();
                                results.addAll(api.queryTransferRoutes(context, url, startStation, endStation, date, queryStartOrEnd,queryStartOrArrive,queryTransferTime));
                                mainHandler.sendEmptyMessage(MSG_SUCCESS);
                            } else {
                                mainHandler.sendEmptyMessage(MSG_FAILURE);
                            }
                        } catch (Exception e) {
                            // Any exception from the query or from copying its result ends in the
                            // failure message; the exception text is logged only when
                            // DebugConfig.enabled is set.
                            if(DebugConfig.enabled) Log.d("exception " , "jdoe exception  "+e.getMessage());
                            mainHandler.sendEmptyMessage(MSG_FAILURE);
                        }
                        break;
                }
            }
        };
    }

    private void startMainThread() {
        mainThread = new HandlerThread(ListLoader.class.getSimpleName() + "_MainThread");
        mainThread.start();
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                Log.d(tag, "handle message(thread = " + workerThread.getLooper().getThread() + ") , message = " + msg.what);
                switch (msg.what) {
                    case MSG_SUCCESS:
                        callback.onResult(true, results);
                        Toast.makeText(context,"成功讀取資料",Toast.LENGTH_SHORT).show();
                        // Runs on the main thread after the callback returns; it joins the worker,
                        // which has already finished its single request.
                        release();
                        break;
                    case MSG_FAILURE:
                        // No list is passed on failure; the localized request_routes_failure text
                        // is shown instead.
                        callback.onResult(false, null);
                        Toast.makeText(context,context.getString(R.string.request_routes_failure),Toast.LENGTH_SHORT).show();
                        release();
                        break;
                }
            }
        };
    }

    /**
     * True only with a non-null context and an active network that reports itself connected.
     */
    private boolean isNetworkAvailable() {
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }
        return false;
    }

    /**
     * Drops pending worker messages, lets its looper quit after the current message and blocks in
     * join until the thread ends; the same steps then run for mainThread. Removing mainHandler's
     * messages drops an outcome not yet delivered, so its callback never fires. Every step checks
     * for null, so this can run before the first load.
     */
    public void release() {
        if (workerThread != null) {
            workerThread.interrupt();
        }
        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
        }
        if (workerThread != null) {
            workerThread.quitSafely();
        }
        try {
            if (workerThread != null) {
                workerThread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        workerHandler = null;

        if (mainThread != null) {
            mainThread.interrupt();
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (mainThread != null) {
            mainThread.quitSafely();
        }
        try {
            if (mainThread != null) {
                mainThread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mainHandler = null;
    }

    /**
     * Each call cancels the previous request before starting a new one. The callback is assigned
     * before the request message is sent, so the main handler always uses the callback from this
     * call.
     */
    public void load(Context context, ListCallback callback, String url ,String startStation,String endStation,String date,String queryStartOrEnd,String queryStartOrArrive , String queryTransferTime) {
        this.context = context;
        release();
        startMainThread();
        startWorker(url ,startStation,endStation,date,queryStartOrEnd,queryStartOrArrive,queryTransferTime);
        this.callback = callback;
        // Created on the first load and reused by later loads.
        if (api == null) {
            api = new TrainQueryClient();
        }
        workerHandler.sendEmptyMessage(MSG_REQUEST);
    }



}
