/*
 * Loads a train's stop times for a date on a worker HandlerThread and reports to a callback on the
 * main looper. load stops earlier threads, creates the main-looper handler and the worker, and
 * posts one load message. The worker checks connectivity, refills the results list through the
 * query client, and posts success or failure. The main-looper handler calls the callback, shows a
 * toast and stops both threads.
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

public class FileDataLoader {

    private String tag;
    private List results;
    private Context context;

    private TrainQueryClient loader;
    private FileLoadCallback callback;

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

    public interface FileLoadCallback {

        /**
         * result true carries the list; false carries null.
         */
        void onResult(boolean result, List data);

    }

    /**
     * results is created once here and nothing else in the class assigns it, so later loads clear
     * and refill the same list that earlier callbacks received.
     */
    public FileDataLoader() {
        tag = FileDataLoader.class.getSimpleName();
        results = new ArrayList<>();
    }

    /**
     * date and trainNo are captured by the handler, which ties each worker to one load.
     */
    @SuppressLint({"HandlerLeak"})
    private void startWorker(final String date, final String trainNo) {
        workerThread = new HandlerThread(FileDataLoader.class.getSimpleName());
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
                                // The constructor guarantees results exists, so this clears rows
                                // from an earlier load before the new ones are added.
                                if (results != null) {
                                    results.clear();
                                }
                                results.addAll(loader.queryStopTimes(context, date, trainNo));
                                uiHandler.sendEmptyMessage(MSG_SUCCESS);
                            }

                        } catch (Exception e) {
                            // Every exception, including addAll on a null list, prints its trace
                            // and posts failure.
                            e.printStackTrace();
                            uiHandler.sendEmptyMessage(MSG_FAILURE);
                        }
                        break;
                }
            }
        };
    }


    private void startUiThread() {
        uiThread = new HandlerThread(FileDataLoader.class.getSimpleName() + "_MainThread");
        uiThread.start();
        // Bound to the main looper, so the callback and the toasts run on the main thread.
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
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
        return false;
    }

    /**
     * Null checks let this run before any load. Messages are removed before quitSafely, and join
     * blocks until each thread ends, so a call made during a running query waits for it.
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

    /**
     * The context is stored first so the worker's connectivity check and the toasts can use it.
     */
    public void load(Context context, final FileLoadCallback callback, final String date, final String trainNo) {
        this.context = context;

        stopThreads();
        startUiThread();

        startWorker(date, trainNo);

        // callback and loader are set before the load message is posted, so the worker and the
        // handler see them.
        this.callback = callback;

        if (loader == null)
            loader = new TrainQueryClient();

        workerHandler.sendEmptyMessage(MSG_LOAD);
    }
}
