/*
 * Polls an ad SDK on an AsyncTask background thread until an interstitial reports ready, then
 * tells the lifecycle listener of success or failure. fetchInterstitial starts the task, and
 * doInBackground checks isAdReady up to a fixed number of times with a sleep after each miss.
 * mFetched is set before the success callback, so isFetched can be read from other threads. An
 * interrupted thread ends the polling and suppresses both callbacks.
 */
package com.rentavik.lib.component.networkcomponent.greystripe;

import android.os.AsyncTask;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.rentavik.lib.util.Utils;
import com.greystripe.android.sdk.GSSDK;

final class GsInterstitialFetcher extends AsyncTask<Void, Void, Void> {
    private static final int TOTAL_ATTEMPTS_TO_FETCH = 15;
    private static final int SLEEP_BETWEEN_ATTEMPTS = 1000;

    private final AbstractLifecycleAdaptor<?> mListener;
    private final GSSDK mGssdk;
    private volatile boolean mFetched;

    GsInterstitialFetcher(AbstractLifecycleAdaptor<?> listener, GSSDK gssdk) {

        mListener = listener;
        mGssdk = gssdk;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Utils.lowerCurrentThreadPriority();
        final Thread currentThread = Thread.currentThread();
        boolean isReady = false;
        // With fifteen checks and a one-second sleep after each miss, an ad that never becomes
        // ready is reported as failed after about 15 seconds.
        for (int i = 0; i < TOTAL_ATTEMPTS_TO_FETCH && !currentThread.isInterrupted(); i++) {
            isReady = mGssdk.isAdReady();
            if (isReady) {
                break;
            }
            sleep();
        }
        if (!currentThread.isInterrupted()) {
            if (isReady) {
                mFetched = true;
                mListener.success(null);
            } else {
                mListener.fail(null);
            }
        }
        return null;
    }

    boolean isFetched() {
        return mFetched;
    }

    void fetchInterstitial() {
        // AsyncTask runs an instance only once, so a second call on the same fetcher throws
        // IllegalStateException.
        execute(new Void[0]);
    }

    private static void sleep() {
        try {
            Thread.sleep(SLEEP_BETWEEN_ATTEMPTS);
        } catch (InterruptedException ignore) {
            // keep the interrupt flag so the fetch loop notices cancellation
            Thread.currentThread().interrupt();
        }
    }
}
