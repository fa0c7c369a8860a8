package com.rentavik.lib.component.networkcomponent;

import android.os.Handler;
import android.os.Looper;

import com.rentavik.lib.util.LoggerExt;

/**
 * Passes a network's ad events to its adaptor on the main thread, until the adaptor stops
 * listening. T is the network's ad object; success and fail are the outcomes every network has.
 */
public abstract class AbstractLifecycleAdaptor<T> {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mViewId;
    /**
     * Volatile: stop may run on a thread other than the main thread that reads it.
     */
    private volatile boolean mStopped;

    protected AbstractLifecycleAdaptor(String viewId) {
        mViewId = viewId;
    }

    /** Later events are dropped. */
    public void stop() {
        mStopped = true;
    }

    /** Runs the event on the main thread, unless the adaptor has stopped listening. */
    protected void deliver(final Runnable event) {
        mHandler.post(new Runnable() {
            public void run() {
                // Checked when the event runs, not when posted, so an event already queued when
                // stop is called is dropped too.
                if (!mStopped) {
                    event.run();
                } else {
                    LoggerExt.getInstance().logDebug(mViewId, "Event after the adaptor stopped; dropped.");
                }
            }
        });
    }

    /** The network has an ad ready. */
    public abstract void success(T ad);

    /** The network has no ad. */
    public abstract void fail(T ad);
}
