/*
 * Wraps a VDO event listener so that the VDO client's in-app, banner and pre-app results reach it
 * on the main thread, and are dropped once stop has been called. In-app results pass through
 * success and fail, the two outcomes common to all networks. Banner and pre-app results are posted
 * directly. Interstitial and tap events go straight to the listener on the caller's thread, and
 * they are not dropped after stop.
 */
package com.rentavik.lib.component.networkcomponent.ivdopia;

import com.elmelia.client.android.VDO;
import com.elmelia.client.android.VDOAdObject;
import com.elmelia.client.android.VDOBannerView;
import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;

/**
 * The VDO client's listener for one adaptor: its events reach the adaptor's listener on the main
 * thread while the adaptor is listening.
 */
class IvdopiaLifecycleAdaptor extends AbstractLifecycleAdaptor<VDOAdObject> implements VDO.AdEventListener {
    private final VDO.AdEventListener mListener;

    IvdopiaLifecycleAdaptor(VDO.AdEventListener listener, String viewId) {
        super(viewId);
        mListener = listener;
    }

    @Override
    public void success(final VDOAdObject ad) {
        deliver(new Runnable() {
            public void run() {
                mListener.playedInApp(ad);
            }
        });
    }

    @Override
    public void fail(final VDOAdObject ad) {
        deliver(new Runnable() {
            public void run() {
                mListener.noInApp(ad);
            }
        });
    }

    /**
     * Routed through success, so the client's callback and a generic success call reach the
     * listener the same way.
     */
    public void playedInApp(VDOAdObject adObject) {
        success(adObject);
    }

    public void noInApp(VDOAdObject adObject) {
        fail(adObject);
    }

    public void displayedBanner(final VDOBannerView banner) {
        deliver(new Runnable() {
            public void run() {
                mListener.displayedBanner(banner);
            }
        });
    }

    public void noBanner(final VDOBannerView banner) {
        deliver(new Runnable() {
            public void run() {
                mListener.noBanner(banner);
            }
        });
    }

    public void playedPreApp(final VDOAdObject adObject) {
        deliver(new Runnable() {
            public void run() {
                mListener.playedPreApp(adObject);
            }
        });
    }

    public void noPreApp(final VDOAdObject adObject) {
        deliver(new Runnable() {
            public void run() {
                mListener.noPreApp(adObject);
            }
        });
    }

    /**
     * Unlike the events above, these four skip deliver. They run on whatever thread the client
     * calls from, and they still reach the listener after stop.
     */
    public void interstitialWillShow(VDOAdObject adObject) {
        mListener.interstitialWillShow(adObject);
    }

    public void interstitialDidDismiss(VDOAdObject adObject) {
        mListener.interstitialDidDismiss(adObject);
    }

    public void bannerTapStarted(VDOBannerView banner) {
        mListener.bannerTapStarted(banner);
    }

    public void bannerTapEnded(VDOBannerView banner) {
        mListener.bannerTapEnded(banner);
    }
}
