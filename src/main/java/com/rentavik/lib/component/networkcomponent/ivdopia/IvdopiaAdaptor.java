/*
 * Adapts the VDO ad SDK to the AbstractAdaptor contract. checkParameters reads server parameters
 * into an IvdopiaConfigurator. getNewAd then initializes the SDK and registers a listener before
 * either building a banner view or requesting an in-app interstitial. SDK outcomes come back
 * through VdoListener, which forwards them as didLoad or failedToLoad to the adaptor listener. The
 * configurator is state that most methods read, so checkParameters must run before them and
 * destroy, which clears it, must come last.
 */
package com.rentavik.lib.component.networkcomponent.ivdopia;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.activitylauncher.IActivityLauncherSource;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.rentavik.lib.component.networkcomponent.DelayedCallbackExecutor;
import com.elmelia.client.android.VDO;
import com.elmelia.client.android.VDOAdObject;
import com.elmelia.client.android.VDOBannerView;
import com.elmelia.client.android.VDOWebActivity;

import java.lang.ref.WeakReference;
import java.util.Map;

final class IvdopiaAdaptor extends AbstractAdaptor implements Runnable, IActivityLauncherSource {
    private static final String NETWORK_NAME = "ivdopia";
    public static final long CALLBACK_DELAY = 50L;

    private VdoView mVdoView;
    /**
     * Built with this adaptor as its callback, so it invokes run() to report a not-ready failure.
     * stop() clears it.
     */
    private final DelayedCallbackExecutor mFailedExecutor;

    /**
     * Filled by checkParameters and set to null by destroy; any method that reads it afterwards
     * throws NullPointerException.
     */
    private IvdopiaConfigurator mConfigurator;

    private static class VdoView extends VDOBannerView {
        private static final String TAG = "VdoView";
        /**
         * While this is false, getVisibility, getWindowVisibility and hasWindowFocus report a
         * visible, focused view instead of asking the window; once attached, they return the real
         * state.
         */
        private boolean mAttached;

        VdoView(Context context, String size, int typeID) {
            super(context, size, typeID);
        }

        @Override
        public int getVisibility() {
            return mAttached ? super.getVisibility() : View.VISIBLE;
        }

        @Override
        protected void onAttachedToWindow() {
            mAttached = true;
            super.onAttachedToWindow();
        }

        @Override
        protected void onDetachedFromWindow() {
            mAttached = false;
            super.onDetachedFromWindow();
        }

        @Override
        public boolean hasWindowFocus() {
            return mAttached ? super.hasWindowFocus() : true;
        }

        @Override
        public int getWindowVisibility() {
            return mAttached ? super.getWindowVisibility() : View.VISIBLE;
        }

        @Override
        public boolean onTrackballEvent(MotionEvent event) {
            // Each input handler in this class follows the same pattern: any Exception from the
            // superclass is logged with its stack trace and the event is reported as handled by
            // returning true.
            boolean result;
            try {
                result = super.onTrackballEvent(event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                result = true;
            }
            return result;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            boolean result;
            try {
                result = super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                result = true;
            }
            return result;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean result;
            try {
                result = super.onTouchEvent(event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                result = true;
            }
            return result;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            boolean result;
            try {
                result = super.onKeyDown(keyCode, event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                result = true;
            }
            return result;
        }

        @Override
        public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
            boolean result;
            try {
                result = super.onKeyMultiple(keyCode, repeatCount, event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                result = true;
            }
            return result;
        }

        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            boolean result;
            try {
                result = super.onKeyPreIme(keyCode, event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                result = true;
            }
            return result;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            boolean result;
            try {
                result = super.onKeyUp(keyCode, event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                result = true;
            }
            return result;
        }

        @Override
        public boolean onKeyShortcut(int keyCode, KeyEvent event) {
            boolean result;
            try {
                result = super.onKeyShortcut(keyCode, event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                result = true;
            }
            return result;
        }
    }

    /**
     * Receives SDK ad events and forwards load results to the adaptor listener. The weak reference
     * does not keep the adaptor alive, and once it is collected every callback does nothing.
     */
    private static class VdoListener implements VDO.AdEventListener {
        private final WeakReference<IvdopiaAdaptor> mBanner;

        private boolean mIsInterstitial;


        VdoListener(IvdopiaAdaptor banner) {
            mBanner = new WeakReference<IvdopiaAdaptor>(banner);
            // Read once at construction, so the configurator must still be set here, and later
            // configuration changes are not seen by this listener.
            mIsInterstitial = banner.mConfigurator.isInterstitial();
        }
        
        public void displayedBanner(VDOBannerView bannerView) {
            IvdopiaAdaptor banner = mBanner.get();
            if (banner != null) {
                LOG.logInfo(banner.mTag, "iElmelia banner ad recieved...");

                banner.getAdaptorListener().didLoad(NETWORK_NAME, mIsInterstitial);
            }
        }

        public void noBanner(VDOBannerView bannerView) {
            IvdopiaAdaptor banner = mBanner.get();
            if (banner != null) {
                LOG.logInfo(banner.mTag, "Failed to recieve iElmelia Banner ad... Restarting...");

                // A missed banner is reported with no reason text, as are the InApp and PreApp
                // misses below.
                banner.getAdaptorListener().failedToLoad(NETWORK_NAME, mIsInterstitial, "");
            }
        }

        public void playedInApp(VDOAdObject adObject) {
            IvdopiaAdaptor banner = mBanner.get();
            if (banner != null) {
                LOG.logInfo(banner.mTag, "iElmelia InApp ad played...");

                banner.getAdaptorListener().didLoad(NETWORK_NAME, mIsInterstitial);
            }
        }

        public void noInApp(VDOAdObject adObject) {
            IvdopiaAdaptor banner = mBanner.get();
            if (banner != null) {
                LOG.logInfo(banner.mTag, "Failed to recieve iElmelia InApp ad... Restarting...");

                banner.getAdaptorListener().failedToLoad(NETWORK_NAME, mIsInterstitial, "");
            }
        }

        /**
         * Tap events and interstitial show or dismiss events are ignored.
         */
        public void bannerTapStarted(VDOBannerView bannerView) {
        }

        public void bannerTapEnded(VDOBannerView bannerView) {
        }

        public void interstitialWillShow(VDOAdObject adObject) {
        }

        public void interstitialDidDismiss(VDOAdObject adObject) {
        }

        public void playedPreApp(VDOAdObject adObject) {
            IvdopiaAdaptor banner = mBanner.get();
            if (banner != null) {
                LOG.logInfo(banner.mTag, "iElmelia PreApp ad played...");

                banner.getAdaptorListener().didLoad(NETWORK_NAME, mIsInterstitial);
            }
        }

        public void noPreApp(VDOAdObject adObject) {
            IvdopiaAdaptor banner = mBanner.get();
            if (banner != null) {
                LOG.logInfo(banner.mTag, "Failed to recieve iElmelia PreApp ad... Restarting...");

                banner.getAdaptorListener().failedToLoad(NETWORK_NAME, mIsInterstitial, "");
            }
        }
    }

    IvdopiaAdaptor(Context context, String viewId) {
        super(context, viewId);

        mTag = viewId + " IvdopiaAdaptor";
        // Gives the executor this adaptor as its callback, so run() is what fires after
        // CALLBACK_DELAY.
        mFailedExecutor = new DelayedCallbackExecutor(CALLBACK_DELAY, this);
        mConfigurator = new IvdopiaConfigurator();
    }

    @Override
    public void run() {
        // Reports a not-ready failure whose message depends on the ad kind. It reads the
        // configurator, so it throws if it fires after destroy.
        boolean isInterstitial = mConfigurator.isInterstitial();
        String failedResponse = isInterstitial ?
                "Interstitial is not ready yet."
                : "Banner is not ready yet.";
        getAdaptorListener().failedToLoad(NETWORK_NAME, isInterstitial, failedResponse);
    }

    @Override
    protected void checkParameters(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
        // Loads the server map into the configurator, and any IllegalArgumentException it raises
        // propagates to the caller. The methods below read the values set here.
        mConfigurator.initConfigurator(paramsFromServer);
    }

    private ViewGroup createComponent() {
        String bannerSize = mConfigurator.getBannerSize();
        mVdoView = new VdoView(getContext(), bannerSize, 0);
        // The cast requires the new view to already carry RelativeLayout parameters, otherwise
        // ClassCastException is thrown; addRule also needs them to be non-null.
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) mVdoView.getLayoutParams();
        // Location 0 pins the banner to the parent's top, and any other value, such as 1, pins it
        // to the bottom. A null location throws on intValue().
        if (mConfigurator.getBannerLocation().intValue() == 0) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        RelativeLayout layout = new RelativeLayout(getContext());
        layout.addView(mVdoView, params);
        layout.requestFocus();
        return layout;
    }

    @Override
    public void stop() {
        super.stop();
        // Clears the executor that would call run(), after the base class has stopped.
        mFailedExecutor.clear();
    }

    @Override
    public void destroy() {
        super.destroy();
        // After this, the methods that read mConfigurator throw, so no calls should follow
        // destroy.
        mVdoView = null;
        mConfigurator = null;
    }

    private ViewGroup wrap(View view) {
        // The wrapper is tied to this adaptor's listener, view id and network name, and the banner
        // path returns it as the ad view.
        ViewGroup result = new ClickAwareWrapper(getContext(), getAdaptorListener(), getViewId(), NETWORK_NAME);
        result.addView(view);
        return result;
    }

    @Override
    public IRentavikAdaptor.RentavikAdType getAdType() {
        Integer adType = mConfigurator.getAdType();
        // Only VDO's banner ad type is a banner; every other value is treated as
        // interstitial. A null ad type throws.
        return adType.equals(VDO.AD_TYPE_BANNER) ? IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE : IRentavikAdaptor.RentavikAdType
                        .INTERSTITIAL_AD_TYPE;
    }

    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }

    @Override
    public View getNewAd() {
        View view = null;
        Context context = getContext();

        // The SDK is initialized and a new listener is registered on every call, so each request
        // gets a VdoListener that holds the current interstitial flag.
        VDO.initialize(mConfigurator.getAppKey(), context);

        IvdopiaLifecycleAdaptor ivdopiaLifecycleAdaptor =
                new IvdopiaLifecycleAdaptor(new VdoListener(this),
                        getViewId());
        // Registered through the static VDO API, not on the banner view.
        VDO.setListener(ivdopiaLifecycleAdaptor);

        // Banners return a wrapped view at once. Interstitials return null and report their
        // outcome only through the listener callbacks.
        if (!mConfigurator.isInterstitial()) {
            view = wrap(createComponent());
        } else {
            VDO.requestInApp(getContext()).loadAndDisplayAd(null, 30.0);
        }

        return view;
    }

    @Override
    public View precacheAd() {
        // Precaching takes the same path as a normal request, so for interstitials it also calls
        // loadAndDisplayAd.
        return getNewAd();
    }

    @Override
    public boolean supports(String action) {
        // Supports every action except precaching an interstitial; a null action throws
        // NullPointerException.
        return !action.equals(IRentavikAdaptor.AdaptorAction.PRECACHE_INTERSTITIAL.getCode());
    }

    public void beforeLaunch() {
    }

    public Intent getIntent() {
        Intent intent = new Intent();
        // An explicit intent aimed at the SDK's web activity, with no extras or flags added.
        intent.setClass(getContext(), VDOWebActivity.class);

        return intent;
    }

    public boolean isAllowedToLaunch() {
        // This adaptor never blocks a launch.
        return true;
    }

    public void onFailToLaunch(String result) {
        // Reports the launch failure as a failed load, passing the result text as the reason.
        getAdaptorListener().failedToLoad(NETWORK_NAME,
                mConfigurator.isInterstitial(), result);
    }

    public void onSuccesToLaunch() {
    }

    @Override
    public void onActivityNotFound(String result) {
        // A missing activity is handled like any other launch failure.
        onFailToLaunch(result);
    }
}
