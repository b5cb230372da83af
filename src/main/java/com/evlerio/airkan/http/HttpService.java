/*
 * Bound service that shares the HTTP daemon among its clients by reference count. register
 * increments a static clientCount and starts the daemon once, after making sure the link directory
 * exists. unregister is posted to the service's Handler; it decrements the count and, at zero,
 * stops the daemon and deletes the links. formatUrls rewrites local paths into daemon URLs and
 * gives the daemon a map from generated names to the original paths. The synchronized methods and
 * blocks share the service's monitor, so count changes, starts and stops never interleave.
 */
package com.evlerio.airkan.http;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.http.aidl.IHttpService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpService extends Service {

    private static final String TAG = "HttpService";
    boolean started;
    HttpServerManager server;
    private Handler handler;
    private static int clientCount = 0;

    public HttpService() {
        this.started = false;
        this.server = null;
        this.handler = new Handler();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new HttpServiceImpl();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Stops the server whatever clientCount holds. Returning false means onRebind is not
        // called, and a later bind goes through onBind again.
        stopServer();
        return false;
    }

    private void resetState() {
        this.started = false;
        this.server = null;
    }

    /**
     * Does nothing once started is set. ensureRootDir must come before startDaemon because the
     * daemon is rooted at rootPath.
     */
    private synchronized int startServer() {
        if (!this.started) {
            HttpLinkUtil.ensureRootDir(this);
            this.server = new HttpServerManager();
            HttpServerManager.startDaemon();
            this.started = true;
        }
        return 0;
    }

    final synchronized int stopServer() {
        if (this.started) {
            HttpServerManager.stopDaemon();
            HttpLinkUtil.cleanRoot();
            this.started = false;
        }
        return 0;
    }

    private String getServerUrl(String localUrl) {
        return HttpLinkUtil.buildUrl(this, localUrl);
    }

    private int ensureStarted() {
        if (!this.started) {
        }
        return 0;
    }

    @Override
    public void onCreate() {
        AirkanLog.setLogLevel(Log.DEBUG);
        this.resetState();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onRebind(Intent intent) {
    }

    public class HttpServiceImpl extends IHttpService.Stub {

        @Override
        public final int register() throws RemoteException {
            // Binder calls arrive on binder threads, so the count is guarded by the same monitor
            // that startServer locks.
            synchronized (HttpService.this) {
                HttpService.clientCount++;
                startServer();
            }
            return 0;
        }

        @Override
        public final int unregister() throws RemoteException {
            // Returns 0 before the count changes; the decrement runs later on the thread of the
            // Handler's looper.
            HttpService.this.handler.post(new Runnable() {

                @Override
                public final void run() {
                    synchronized (HttpService.this) {
                        // Keeps the count from going negative when unregister calls outnumber
                        // register calls.
                        if (1 <= HttpService.clientCount) {
                            HttpService.clientCount--;
                        }

                        if (HttpService.clientCount == 0) {
                            HttpService.this.stopServer();
                        }
                    }
                }
            });
            return 0;
        }

        @Override
        public final int ping() throws RemoteException {
            HttpService.this.handler.post(new Runnable() {
                @Override
                public final void run() {
                }
            });
            return 0;
        }

        @Override
        public final String getServerUrl(String localUrl) throws RemoteException {
            return HttpLinkUtil.buildUrl(HttpService.this, localUrl);
        }

        @Override
        public final List<String> formatUrls(List<String> urls) {
            List<String> localPaths = new ArrayList<String>();
            for (String url : urls) {
                if (HttpLinkUtil.isLocalFile(url)) {
                    localPaths.add(url);
                }
            }
            // The cast holds because localPaths was created as an ArrayList.
            ArrayList<String> localPathLinks = HttpLinkUtil.randomizeNames((ArrayList<String>) localPaths);
            Map<String, String> headers = new HashMap<String, String>();
            new StringBuilder("renameedList = ").append(localPathLinks);
            for (int i = 0; i < localPathLinks.size(); i += 1) {
                headers.put(localPathLinks.get(i), localPaths.get(i));
            }
            // The daemon must already be started by an earlier register, or setExtraHeaders
            // dereferences null.
            HttpServerManager.setExtraHeaders(headers);
            ArrayList<String> paths = HttpLinkUtil.buildUrls(HttpService.this, localPathLinks);
            
            List<String> newUrls = new ArrayList<String>();
            for (String url : urls) {
                if (HttpLinkUtil.isLocalFile(url)) {
                    // Both passes apply the same isLocalFile test to urls in the same order, so
                    // the next built URL always belongs to this entry.
                    newUrls.add(paths.remove(0));
                } else {
                    newUrls.add(url);
                }
            }
            new StringBuilder("formatedUrlList = ").append(newUrls);
            return newUrls;
        }
    }
}
