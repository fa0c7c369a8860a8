package com.rentavik.lib.component;

import android.view.View;

/**
 * One ad network inside a RentavikView: it makes the network's ad view and reports to the view's
 * listener whether the ad loaded.
 */
public interface IRentavikAdaptor {

    /**
     * Interstitials have no view from getNewAd.
     */
    enum RentavikAdType {
        BANNER_AD_TYPE,
        INTERSTITIAL_AD_TYPE
    }

    enum AdaptorAction {
        PRECACHE_INTERSTITIAL("precacheInterstitial");

        private final String mCode;

        AdaptorAction(String code) {
            mCode = code;
        }

        public String getCode() {
            return mCode;
        }
    }

    /** What the adaptors report to their view. */
    interface AdaptorListener {
        void didLoad(String networkName, boolean isInterstitial);

        void failedToLoad(String networkName, boolean isInterstitial, String reason);

        /**
         * viewId is the view the adaptor was made for, as ClickAwareWrapper passes it.
         */
        void clicked(String networkName, String viewId);
    }

    /** The network's ad view, or null when the network shows the ad itself (interstitials). */
    View getNewAd();

    View precacheAd();

    String getNetworkName();

    RentavikAdType getAdType();

    boolean supports(String action);

    void resume();

    void stop();

    void destroy();
}
