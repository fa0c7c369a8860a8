/*
 * Keeps one shared state for the SDK: start binds AdManagerService through the application context
 * once, until stop unbinds it, and the connection publishes the service in mService while it is
 * connected. Retrieval news arrives through sendMessage from any thread and becomes the sync
 * listener's calls on the main thread. getAds and setAds guard the ad list with the instance lock,
 * so a batch can start from a copy of the current ads and replace them whole.
 */
package com.prisadex.advertising;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The SDK's front: it keeps the ad service bound while an activity uses ads, holds the ads of the
 * last retrieval, and tells the sync listener on the main thread how a retrieval went
 * (ThriftSource's messages: 1 no network, 2 failure, 3 done).
 */
public class AdManager {
    private static AdManager instance;

    AdManagerService mService;
    private Activity currentActivity;
    private SyncListener syncListener;
    private boolean bound;
    private final List<Advertisement> ads = new ArrayList<Advertisement>();

    public interface SyncListener {
        void onSyncStarted();

        void onSyncFailed(int errorCode);

        void onSyncComplete();
    }

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any text in the message is logged as a warning, even when no listener is set.
            if (msg.obj != null) {
                AdLog.warning((String) msg.obj);
            }
            if (syncListener == null) {
                return;
            }
            if (msg.what == 0) {
                syncListener.onSyncStarted();
            } else if (msg.what == 3) {
                syncListener.onSyncComplete();
            } else {
                // Every code other than 0 and 3, e.g. 1 or 2, reaches onSyncFailed as its error
                // code.
                syncListener.onSyncFailed(msg.what);
            }
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // mService stays null until this runs, so code using it must allow for a service not
            // yet connected.
            mService = ((AdManagerService.AdBinder) binder).getService();
        }

        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    private AdManager() {
    }

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /** Binds the ad service for the activity. */
    public void start(Activity activity) {
        setCurrentActivity(activity);
        if (!bound) {
            // bound keeps bindService's result, so a bind that fails is tried again on the next
            // start; binding through the application context keeps it apart from the activity.
            bound = activity.getApplicationContext().bindService(new Intent(activity, AdManagerService.class), connection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    public void resume(Activity activity) {
        setCurrentActivity(activity);
    }

    /** Lets the ad service go. */
    public void stop(Activity activity) {
        // Any activity's stop unbinds the service, while currentActivity is cleared only when it
        // is the activity stopping.
        if (bound) {
            activity.getApplicationContext().unbindService(connection);
            bound = false;
        }
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    public void setSyncListener(SyncListener listener) {
        syncListener = listener;
    }

    /** A retrieval's news, for the sync listener: 0 started, 1 no network, 2 failure, 3 done. */
    void sendMessage(int what, String text) {
        handler.obtainMessage(what, text).sendToTarget();
    }

    synchronized List<Advertisement> getAds() {
        // A copy, so the caller can iterate while setAds replaces the list.
        return new ArrayList<Advertisement>(ads);
    }

    synchronized void setAds(Collection<Advertisement> retrieved) {
        ads.clear();
        ads.addAll(retrieved);
    }
}
