package com.prisadex.advertising;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A view that shows the SDK's ads and tells its listener what became of them.
 */
public abstract class AdView extends FrameLayout {
    public interface AdListener {
        void onAdVisible(AdView adView);

        void onNoAdsAvailable(AdView adView);

        void onInterstitialDismissed(AdView adView);

        void onFinishedLoadingView(AdView adView);
    }

    /**
     * Package-private so subclasses in this package can notify it; null means no one is told.
     */
    AdListener listener;

    protected AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }
}
