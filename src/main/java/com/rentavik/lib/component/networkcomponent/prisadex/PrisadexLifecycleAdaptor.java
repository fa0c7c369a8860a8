/*
 * Wraps a Prisadex AdView listener so that each banner event reaches it on the main thread, and
 * none arrives after stop. The banner's visible and no-ads events pass through success and fail,
 * the two outcomes common to all networks. As a result, the generic calls and the banner's own
 * calls end at the same listener methods.
 */
package com.rentavik.lib.component.networkcomponent.prisadex;

import com.prisadex.advertising.AdView;
import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;

/**
 * The Prisadex banner's listener for one adaptor: its events reach the adaptor's listener on the
 * main thread while the adaptor is listening.
 */
class PrisadexLifecycleAdaptor extends AbstractLifecycleAdaptor<AdView> implements AdView.AdListener {
    private final AdView.AdListener mListener;

    PrisadexLifecycleAdaptor(AdView.AdListener listener, String viewId) {
        super(viewId);
        mListener = listener;
    }

    @Override
    public void success(final AdView ad) {
        deliver(new Runnable() {
            public void run() {
                mListener.onAdVisible(ad);
            }
        });
    }

    @Override
    public void fail(final AdView ad) {
        deliver(new Runnable() {
            public void run() {
                mListener.onNoAdsAvailable(ad);
            }
        });
    }

    /**
     * BannerAdView.prepare calls onFinishedLoadingView just before this. Both are posted to the
     * same looper in that order, so the listener sees them in that order.
     */
    public void onAdVisible(AdView adView) {
        success(adView);
    }

    public void onNoAdsAvailable(AdView adView) {
        fail(adView);
    }

    public void onInterstitialDismissed(final AdView adView) {
        deliver(new Runnable() {
            public void run() {
                mListener.onInterstitialDismissed(adView);
            }
        });
    }

    public void onFinishedLoadingView(final AdView adView) {
        deliver(new Runnable() {
            public void run() {
                mListener.onFinishedLoadingView(adView);
            }
        });
    }
}
