package com.rentavik.lib.component.networkcomponent;

import android.os.Handler;
import android.os.Looper;

/**
 * A callback for the main thread, due a delay after it is posted; clear drops what is pending.
 */
public class DelayedCallbackExecutor {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    final long mDelay;
    private final Runnable mCallback;

    public DelayedCallbackExecutor(long delay, Runnable callback) {
        mDelay = delay;
        mCallback = callback;
    }

    public void clear() {
        // Removes only pending posts of this callback on this handler; one already running is not
        // stopped.
        mHandler.removeCallbacks(mCallback);
    }
}
