/*
 * Queries a train's delay status on a background HandlerThread and hands each outcome to a
 * ResultCallback on the main looper. init must run first: it stores the context and callback and
 * creates the main-looper handler that the worker posts to. Each request call starts the worker if
 * none is running, then queues a RequestData carrying the caller's code, date, train number and
 * stations. The single worker handles requests one at a time, in the order they were sent. release
 * stops the worker and drops pending messages on both handlers, so init is needed again before
 * further requests.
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
import app.train.query.TrainQueryClient;
import yz.traffic.com.traffictrain.R;

public class ServiceRequester {

    private Context context;
    private TrainQueryClient api;
    private HandlerThread workerThread;
    private Handler workerHandler;
    private ResultCallback callback;
    private HandlerThread mainThread;
    private Handler mainHandler;
    private String tag = ServiceRequester.class.getSimpleName();
    private final int MSG_REQUEST = 1001;
    private final int MSG_SUCCESS = 1002;
    private final int MSG_FAILURE = 1003;
    /**
     * code echoes the value passed to request so the caller can match each outcome to its request
     * when several are queued.
     */
    public interface ResultCallback {
        void onResult(boolean isSuccess, int code, String status, String fromStation, String toStation);
    }
    /**
     * These hold the latest values written by request and by the worker; the callbacks read each
     * outcome from its own RequestData, not from these fields.
     */
    private String response;
    private String status;
    private String startStation;
    private String arriveStation;
    private int resultCode;


    // Worker thread performs the network request and posts the outcome to the main-looper handler.
    private void startWorker(final String date, String trainNo, String fromStation, String toStation) {
        workerThread = new HandlerThread(ServiceRequester.class.getSimpleName());
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d(tag, "handle message(thread = " + workerThread.getLooper().getThread() + ") , message = " + msg.what);
                switch (msg.what) {
                    case MSG_REQUEST:
                        // A fresh object per request, so a later request cannot overwrite an
                        // outcome still waiting in the main queue.
                        RequestData data = new RequestData();
                        // The input object built by request; only its code and stations are copied
                        // across, because the failure branch reports them back.
                        RequestData action = (RequestData) msg.obj;
                        data.setFromStation(action.getFromStation());
                        data.setToStation(action.getToStation());
                        try {
                            if (isNetworkAvailable() && context != null) {

                                // The date, the train number and both stations travel in the
                                // message.
                                response = api.queryDelayStatus(context, action.getDate(), action.getTrainNo(), action.getFromStation(), action.getToStation());
                                // The response is a "/"-separated list of three values.
                                String[] parts = response.split("/");
                                // A reply with fewer than three parts makes these lines throw
                                // ArrayIndexOutOfBoundsException, and a null reply throws on
                                // split; the catch turns both into failure. For example "late/A/B"
                                // gives status "late", startStation "A", arriveStation "B".
                                status = parts[0];
                                startStation = parts[1];
                                arriveStation = parts[2];

                                data.setCode(action.getCode());
                                data.setParts(parts);
                                // Message.obtain targets mainHandler, so data arrives as msg.obj
                                // in that handler on the main thread.
                                Message message = Message.obtain(mainHandler, MSG_SUCCESS, data);
                                mainHandler.sendMessage(message);
                            } else {
                                data.setCode(action.getCode());
                                Message message = Message.obtain(mainHandler, MSG_FAILURE, data);
                                mainHandler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            // The failure message still carries the request's code and stations,
                            // so the caller can tell which request failed.
                            e.printStackTrace();
                            data.setCode(action.getCode());
                            Message message = Message.obtain(mainHandler, MSG_FAILURE, data);
                            mainHandler.sendMessage(message);
                        }
                        break;
                }
            }
        };
    }

    private void startMainThread() {
        mainThread = new HandlerThread(ServiceRequester.class.getSimpleName() + "_MainThread");
        mainThread.start();
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                Log.d(tag, "handle message(thread = " + workerThread.getLooper().getThread() + ") , message = " + msg.what);
                // Both outcomes carry a RequestData built by the worker.
                RequestData route = (RequestData) msg.obj;
                switch (msg.what) {
                    case MSG_SUCCESS:
                        // The reply's own parts, so each row gets its own train's ends.
                        callback.onResult(true, route.getCode(), route.getParts()[0], route.getParts()[1], route.getParts()[2]);
                        break;
                    case MSG_FAILURE:
                        // On failure the response text is the localized request_failure string,
                        // never the server reply; the stations are the request's own.
                        callback.onResult(false, route.getCode(), context.getResources().getString(R.string.request_failure), route.getFromStation(), route.getToStation());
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
     * Sets up only the receiving side; the worker is started later by the first request.
     */
    public void init(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;

        startMainThread();
    }

    /**
     * Blocks the calling thread until the worker ends and drops outcomes not yet delivered to the
     * callback. Nulling workerThread and workerHandler lets the next request start a new worker.
     * mainHandler is cleared too, so init must run again before that request.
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
        workerThread = null;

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

    public void request(String date, String trainNo, int code, String fromStation, String toStation) {
        // Only the first call after init or release starts the worker; the date travels with each
        // request.
        if (workerThread == null && workerHandler == null) {
            Log.d(tag, "initHandleThread");
            startWorker(date, trainNo, fromStation, toStation);
        }
        // Overwritten on every call; the worker later overwrites the two station fields with the
        // reply's values.
        resultCode = code;
        this.startStation = fromStation;
        this.arriveStation = toStation;
        if (api == null) {
            api = new TrainQueryClient();
        }
        // Carries this request's inputs to the worker through msg.obj.
        RequestData action = new RequestData();
        action.setCode(code);
        action.setDate(date);
        action.setTrainNo(trainNo);
        action.setFromStation(fromStation);
        action.setToStation(toStation);
        // All requests go to the one worker thread, so they run one after another in the order
        // they were sent.
        Message request = Message.obtain(workerHandler, MSG_REQUEST, action);
        workerHandler.sendMessage(request);
    }

    /**
     * Carries one request's inputs from request to the worker, and its code, stations and reply
     * parts from the worker to the main handler.
     */
    private class RequestData {
        private int code;
        private String[] parts;
        private String toStation;
        private String trainNo;
        private String fromStation;
        private String date;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }


        public int getCode() {
            return code;
        }

        public String[] getParts() {
            return parts;
        }

        public String getFromStation() {
            return fromStation;
        }

        public String getTrainNo() {
            return trainNo;
        }

        public String getToStation() {
            return toStation;
        }


        public void setCode(int code) {
            this.code = code;
        }

        public void setParts(String[] parts) {
            this.parts = parts;
        }

        public void setFromStation(String fromStation) {
            this.fromStation = fromStation;
        }

        public void setTrainNo(String trainNo) {
            this.trainNo = trainNo;
        }

        public void setToStation(String toStation){
            this.toStation = toStation;
        }
    }

}
