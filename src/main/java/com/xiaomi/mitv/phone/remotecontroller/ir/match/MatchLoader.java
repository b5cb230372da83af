/*
 * Sends small parameterised requests on a shared background executor and reports how each one ends
 * to a MatchListener. Each private start method builds one inner BaseConnectTask subclass, passes
 * the listener to its superclass and runs it on RemoteDataManager.executor, so tasks from several
 * calls can run at the same time. The subclasses differ only in createParams. There, each one sets
 * "c" to a fixed letter for its request kind and adds its own arguments, turning int arguments
 * into decimal strings. The request classes are inner, not static, so each one needs an enclosing
 * MatchLoader instance.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.match;

import android.os.AsyncTask;
import android.os.Bundle;

import com.xiaomi.mitv.phone.remotecontroller.ir.dk.RemoteDataManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote2.BaseConnectTask;

public final class MatchLoader {
    public static final String SUCCESS_RESULT_KEY = "success_result_key";
    public static final int ACTION_ZERO = 0;
    public static final int ACTION_ONE = 1;
    public static final int ACTION_TWO = 2;
    public static final int ACTION_THREE = 3;
    public static final int ACTION_FOUR = 4;
    public static final int ACTION_FIVE = 5;
    public static final int ACTION_SIX = 6;
    public static final int ACTION_SEVEN = 7;
    public static final int ACTION_TEN = 10;
    public static final int ACTION_THIRTY = 30;
    public static final int ACTION_SIXTEEN = 16;
    /**
     * These four reuse the values 1 to 4 of ACTION_ONE to ACTION_FOUR, so comparing ints can't
     * tell the two sets apart.
     */
    public static final int ACTION_ONE_B = 1;
    public static final int ACTION_TWO_B = 2;
    public static final int ACTION_THREE_B = 3;
    public static final int ACTION_FOUR_B = 4;

    /**
     * The listener only goes to the BaseConnectTask constructor, so when each of these three
     * methods runs is decided by that class.
     */
    public interface MatchListener {
        void onSuccess(Bundle bundle);

        void onError();

        void onCancelled();
    }

    /**
     * Private, so instances come only from inside this class. The request classes are inner
     * classes and each holds a reference to its MatchLoader.
     */
    private static MatchLoader create() {

        return new MatchLoader();
    }

    /**
     * The task object is not kept or returned, so the caller has no handle to it once it has
     * started; startNamedTask and startChannelTask return theirs instead.
     */
    private void startDeviceTask(String data, MatchListener callback) {
        new MatchTask(data, callback).executeOnExecutor(RemoteDataManager.executor);
    }

    private void startPowerTask(int action, MatchListener callback) {
        new PowerRequest(action, callback).executeOnExecutor(RemoteDataManager.executor);
    }

    private void startStatusTask(MatchListener callback) {
        new StatusRequest(callback).executeOnExecutor(RemoteDataManager.executor);
    }

    private void startTimerTask(int action, MatchListener callback) {
        new TimerRequest(action, callback).executeOnExecutor(RemoteDataManager.executor);
    }

    /**
     * executeOnExecutor returns the task itself, so the caller keeps a handle on the running
     * request and can cancel or query it later.
     */
    private AsyncTask startNamedTask(String tag, MatchListener callback) {
        return new NamedRequest(tag, callback).executeOnExecutor(RemoteDataManager.executor);
    }

    private AsyncTask startChannelTask(int action, String channelName, MatchListener callback) {
        return new ChannelRequest(action, channelName, callback).executeOnExecutor(RemoteDataManager.executor);
    }

    public final class MatchTask extends BaseConnectTask {

        private String r;

        public MatchTask(String r, MatchListener callback) {
            super(callback);
            this.r = r;
        }

        @Override
        protected final RequestParams createParams() {
            // The request is rebuilt on each call from the string stored at construction, with "c"
            // set to "d" and "r" set to that string.
            RequestParams requestParams = new RequestParams();
            requestParams.addParam("c", "d");
            requestParams.addParam("r", r);
            return requestParams;
        }
    }

    private final class PowerRequest extends BaseConnectTask {

        private int a;

        public PowerRequest(int a, MatchListener callback) {
            super(callback);
            this.a = a;
        }


        @Override
        protected final RequestParams createParams() {
            RequestParams requestParams = new RequestParams();
            requestParams.addParam("c", "p");
            // a + "" turns the int into its decimal text, so an action of 16 is sent as "16".
            requestParams.addParam("a", a + "");
            return requestParams;
        }
    }

    private final class StatusRequest extends BaseConnectTask {

        public StatusRequest(MatchListener callback) {
            super(callback);
        }


        @Override
        protected final RequestParams createParams() {
            RequestParams requestParams = new RequestParams();
            // This request sends only the command parameter because the class stores no argument.
            requestParams.addParam("c", "t");
            return requestParams;
        }
    }

    private final class TimerRequest extends BaseConnectTask {

        private int t;

        public TimerRequest(int t, MatchListener callback) {
            super(callback);
            this.t = t;
        }


        @Override
        protected final RequestParams createParams() {
            RequestParams requestParams = new RequestParams();
            requestParams.addParam("c", "f");
            requestParams.addParam("t", t + "");
            return requestParams;
        }
    }

    private final class NamedRequest extends BaseConnectTask {

        private String n;

        public NamedRequest(String n, MatchListener callback) {
            super(callback);
            this.n = n;
        }


        @Override
        protected final RequestParams createParams() {
            RequestParams requestParams = new RequestParams();
            requestParams.addParam("c", "b");
            // Unlike the other requests, "t" is fixed to "2" here and is not taken from a
            // constructor argument.
            requestParams.addParam("t", "2");
            requestParams.addParam("n", n);
            return requestParams;
        }
    }

    private final class ChannelRequest extends BaseConnectTask {

        private int t;

        private String n;

        public ChannelRequest(int t, String n, MatchListener callback) {
            super(callback);
            this.t = t;
            this.n = n;
        }


        @Override
        protected final RequestParams createParams() {
            RequestParams requestParams = new RequestParams();
            // Both values go into one request: t = 3 and n = "x" give the parameters c "l", t "3"
            // and n "x".
            requestParams.addParam("c", "l");
            requestParams.addParam("t", t + "");
            requestParams.addParam("n", n);
            return requestParams;
        }
    }
}
