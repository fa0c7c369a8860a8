/*
 * Supplies Prisadex banner views to the ad framework. The constructor starts the Prisadex
 * AdManager for the hosting Activity and creates a PrisadexConfigurator, which begins binding to
 * the Prisadex service. checkParameters fills the configurator from server params. getNewAd, which
 * precacheAd also uses, then sets the application id on the service, builds and configures a
 * BannerAdView, wires the lifecycle and sync listeners, and starts a cache sync through private
 * service methods reached by reflection. When the sync finishes, SynchronizationListener calls
 * prepare on the banner. destroy unbinds from the service and stops the AdManager.
 */
package com.rentavik.lib.component.networkcomponent.prisadex;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.prisadex.advertising.AdManager;
import com.prisadex.advertising.AdManagerService;
import com.prisadex.advertising.AdView;
import com.prisadex.advertising.BannerAdView;
import com.prisadex.advertising.ThriftSource;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Banner adaptor for Prisadex; drives the service's private methods through reflection and tracks
 * whether the shown banner must be dismissed on stop().
 */
final class PrisadexAdaptor extends AbstractAdaptor {

    private static final String NETWORK_NAME = "prisadex";
    private static final String PRISADEX_ADAPTOR_COLLECTED_BY_GC = "Prisadex adaptor was collected by GC.";
    
    private final PrisadexConfigurator mConfigurator;
    private AdManager mAdManager;
    
    BannerAdView mBanner;
    /**
     * Both are resolved once per adaptor in the constructor. Each is null if the lookup failed.
     */
    private Method mSetId;
    private Method mRefreshMethod;
    private SynchronizationListener mSynchronizationListener;
    
    /**
     * getNewAd resets this to false, and PrisadexListener.onAdVisible sets it to true. As a
     * result, stop dismisses a banner only if it actually became visible.
     */
    boolean mShouldBeDestroyed;

    PrisadexLifecycleAdaptor mPrisadexLifecycleAdaptor;
    
    PrisadexAdaptor(Context context, String viewId) {
        super(context, viewId);
        mTag = viewId + " PrisadexAdaptor";
        mSetId = getMethod("setApplicationId", String.class);
        mRefreshMethod = getMethod("runCleanSync");
        mAdManager = AdManager.getInstance();
        // getContext() must be an Activity. Any other Context makes this cast throw
        // ClassCastException.
        Activity activity = (Activity)getContext();
        mAdManager.setCurrentActivity(activity);
        mAdManager.start(activity);
        // Creating the configurator starts binding to the Prisadex service, which connects
        // asynchronously.
        mConfigurator = new PrisadexConfigurator(mTag, getContext());
    }

    @Override
    public void resume() {
        mAdManager.resume((Activity)getContext());
    }

    /**
     * Finds a declared method, which may be private, on AdManagerService and makes it callable. If
     * the lookup fails, it logs the error and returns null.
     */
    private static Method getMethod(String methodName, Class<?>... params) {
        try {
            Method declaredMethod = AdManagerService.class.getDeclaredMethod(methodName, params);
            declaredMethod.setAccessible(true);
            return declaredMethod;
        } catch (SecurityException e) {
            LOG.logError("PrisadexAdaptor", e.getMessage());
        } catch (NoSuchMethodException e) {
            LOG.logError("PrisadexAdaptor", e.getMessage());
        }
        return null;
    }

    @Override
    public View getNewAd() {
        // Cleared before the new listener is created, so visibility from the previous banner does
        // not make stop dismiss the new one.
        mShouldBeDestroyed = false;
        mPrisadexLifecycleAdaptor = new PrisadexLifecycleAdaptor(new PrisadexListener(this), getViewId());
        // Uses the appId stored by checkParameters. If the service is not connected yet,
        // invokeServiceMethod silently skips the call.
        setNewApplicationId(mConfigurator.getApplicationId());
        createBanner();
        setBannerLifecycle(mPrisadexLifecycleAdaptor);
        // Must follow createBanner, because the sync listener stores a weak reference to the
        // current mBanner.
        setSyncListener();
        // Runs last because the sync it starts ends in onSyncComplete, which needs the banner and
        // lifecycle adaptor registered just above.
        synchronizePrisadexCache();
        // The returned wrapper, not the raw banner, is the view handed to the framework, and it
        // reports clicks under NETWORK_NAME.
        ClickAwareWrapper clickAwareWrapper = new ClickAwareWrapper(getContext(), getAdaptorListener(), getViewId(), NETWORK_NAME);
        clickAwareWrapper.addView(mBanner);
        return clickAwareWrapper;
    }

    private void setSyncListener() {
        // One listener per adaptor is reused. Each getNewAd only points its weak references at the
        // new banner and lifecycle adaptor.
        if (mSynchronizationListener == null) {
            mSynchronizationListener = new SynchronizationListener(this);
        }
        mSynchronizationListener.setBannerView(mBanner);
        mSynchronizationListener.setLifecycleAdaptor(mPrisadexLifecycleAdaptor);
        mAdManager.setSyncListener(mSynchronizationListener);
    }

    private void createBanner() {
        mBanner = new BannerAdView(getContext());
        mBanner.setAdListener(mPrisadexLifecycleAdaptor);
        mConfigurator.setLayoutParametersResolver(getLayoutParamsResolver());
        mConfigurator.configure(mBanner);
    }

    private void setNewApplicationId(String applId) {
        invokeServiceMethod(mSetId, applId);
    }

    private void synchronizePrisadexCache() {
        releaseWakeLock();
        invokeServiceMethod(mRefreshMethod);
    }

    /**
     * Reaches the service's private source field and that object's private wakeLock field by
     * reflection. Checking isHeld first means release is called only on a lock that is currently
     * held. Any failure is logged as a warning and not rethrown, including a service that is not
     * yet connected, where Field.get on a null target throws.
     */
    private void releaseWakeLock() {
        try {
            Field thrift = AdManagerService.class.getDeclaredField("source");
            thrift.setAccessible(true);
            Field wakeLock = ThriftSource.class.getDeclaredField("wakeLock");
            wakeLock.setAccessible(true);
            Object thriftObj = thrift.get(mConfigurator.getConnection().getService());
            PowerManager.WakeLock lock = (PowerManager.WakeLock) wakeLock.get(thriftObj);
            if (lock != null && lock.isHeld()) {
                lock.release();
                LOG.logDebug(mTag, "Wake lock released.");
            }
        } catch (Exception e) {
            LOG.logWarning(mTag, Log.getStackTraceString(e));
        }
    }

    /**
     * Does nothing while the service is unbound. Reflection failures are logged rather than
     * thrown, and InvocationTargetException wraps whatever the service method itself threw.
     */
    private void invokeServiceMethod(Method method, Object... param) {
        AdManagerService service = mConfigurator.getConnection().getService();
        if (service != null) {
            try {
                method.invoke(service, param);
            } catch (IllegalArgumentException e) {
                LOG.logError(mTag, e.getMessage());
            } catch (IllegalAccessException e) {
                LOG.logError(mTag, e.getMessage());
            } catch (InvocationTargetException e) {
                LOG.logError(mTag, e.getMessage());
            }
        }
    }

    @Override
    public View precacheAd() {
        // Pre-caching builds and wires a complete ad, exactly as getNewAd does.
        return getNewAd();
    }

    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }

    @Override
    public void stop() {
        super.stop();
        // Setting mBanner to null afterwards means a second stop will not dismiss the same banner
        // again.
        if (mBanner != null && mShouldBeDestroyed) {
            mBanner.dismiss();
            mBanner = null;
        }
        // Runs on every stop, whether or not a banner was dismissed.
        releaseWakeLock();
    }

    @Override
    public void destroy() {
        super.destroy();
        try {
            // Both calls share one try block, so if unbindService throws, mAdManager.stop is
            // skipped and the exception is only logged.
            unBindFromPrisadexService();
            mAdManager.stop((Activity)getContext());
        } catch (Exception e) {
            LOG.logWarning(mTag, e.getMessage());
        }
        mAdManager = null;
        mSetId = null;
        mConfigurator.setConnection(null);
    }

    @Override
    public boolean supports(String action) {
        return true;
    }

    @Override
    protected void checkParameters(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
        // The resolver must be in place before initConfigurator, so that a width or height of 0
        // can fall back to the slot size.
        mConfigurator.setLayoutParametersResolver(getLayoutParamsResolver());
        mConfigurator.initConfigurator(paramsFromServer);
    }

    private void unBindFromPrisadexService() {
        Context context = getContext();
        context.unbindService(mConfigurator.getConnection());
    }
        
    @Override
    public IRentavikAdaptor.RentavikAdType getAdType() {
        return IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
    }
    
    /**
     * Stores the AdManagerService once Android delivers onServiceConnected. getService returns
     * null before that and after a disconnect. The binder is cast to AdManagerService.AdBinder, so
     * binding to any other service would throw ClassCastException.
     */
    static class MidialetsServiceConnection implements ServiceConnection {

        private AdManagerService mService;
        private final String mLogTag;

        MidialetsServiceConnection(String logTag) {
            mLogTag = logTag;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            LOG.logDebug(mLogTag, "Disconnected from Prisadex service.");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((AdManagerService.AdBinder) service).getService();
            LOG.logDebug(mLogTag, "Connected to Prisadex service.");
        }

        AdManagerService getService() {
            return mService;
        }
    }
    
    private static class PrisadexListener implements AdView.AdListener {
        
        private static final String LOG_TAG = "PrisadexListener";
        
        /**
         * The banner and lifecycle adaptor hold this listener. A weak reference keeps them from
         * keeping the adaptor alive.
         */
        private final WeakReference<PrisadexAdaptor> mAdaptor;
        
        PrisadexListener(PrisadexAdaptor adaptor) {
            mAdaptor = new WeakReference<PrisadexAdaptor>(adaptor);
        }
        
        @Override
        public void onAdVisible(AdView adView) {
            PrisadexAdaptor adaptor = mAdaptor.get();
            if (adaptor == null) {
                LOG.logDebug(LOG_TAG, "Prisadex adaptor was collected by GC.");
            } else {
                // lets stop() dismiss the shown banner
                adaptor.mShouldBeDestroyed = true;
                adaptor.getAdaptorListener().didLoad(NETWORK_NAME, false);
            }
        }
        
        @Override
        public void onNoAdsAvailable(AdView adView) {
            PrisadexAdaptor adaptor = mAdaptor.get();
            if (adaptor == null) {
                LOG.logDebug(LOG_TAG, "Prisadex adaptor was collected by GC.");
            } else {
                // The "No ads available" text is passed to the framework as the failure reason.
                adaptor.getAdaptorListener().failedToLoad(NETWORK_NAME, false, "No ads available");
            }
        }
        
        @Override
        public void onInterstitialDismissed(AdView adView) {
            LOG.logDebug(LOG_TAG, "onInterstitialDismissed");
        }
        
        @Override
        public void onFinishedLoadingView(AdView adView) {
            LOG.logDebug(LOG_TAG, "onFinishedLoadingView");
        }
        
    }
    
    private static class SynchronizationListener implements AdManager.SyncListener {

        private static final String LOG_TAG = "PrisadexSynchronizationListener";
        private final WeakReference<PrisadexAdaptor> mAdaptor;
        /**
         * This field and mLifecycleAdaptor are null until setSyncListener sets them.
         * setSyncListener does that before registering the listener, so onSyncComplete can
         * dereference them.
         */
        private WeakReference<BannerAdView> mBannerView;
        private WeakReference<PrisadexLifecycleAdaptor> mLifecycleAdaptor;

        SynchronizationListener (PrisadexAdaptor adaptor) {
            mAdaptor = new WeakReference<PrisadexAdaptor>(adaptor);
        }
        
        @Override
        public void onSyncStarted() {
            PrisadexAdaptor adaptor = mAdaptor.get();
            if (adaptor  == null) {
                LOG.logDebug(LOG_TAG, PRISADEX_ADAPTOR_COLLECTED_BY_GC);
            } else {
                LOG.logDebug(adaptor.mTag, "onSyncStarted");
            }
        }
        
        @Override
        public void onSyncFailed(int errorCode) {
            PrisadexAdaptor adaptor = mAdaptor.get();
            if (adaptor  == null) {
                LOG.logDebug(LOG_TAG, PRISADEX_ADAPTOR_COLLECTED_BY_GC);
            } else {
                LOG.logDebug(adaptor.mTag, "onSyncFailed");
            }
        }

        @Override
        public void onSyncComplete() {
            PrisadexAdaptor adaptor = mAdaptor.get();
            BannerAdView banner = mBannerView.get();
            PrisadexLifecycleAdaptor lcaAdaptor = mLifecycleAdaptor.get();
            // If the adaptor, the banner or the lifecycle adaptor has been collected, prepare is
            // skipped.
            if (adaptor == null || banner == null || lcaAdaptor == null) {
                LOG.logDebug(LOG_TAG, PRISADEX_ADAPTOR_COLLECTED_BY_GC);
            } else {
                LOG.logDebug(adaptor.mTag, "onSyncComplete");
                // Preparing the banner is deferred until the sync started by
                // synchronizePrisadexCache completes.
                banner.prepare();
            }
        }

        private void setLifecycleAdaptor(PrisadexLifecycleAdaptor lifecycleAdaptor) {
            mLifecycleAdaptor = new WeakReference<PrisadexLifecycleAdaptor>(lifecycleAdaptor);
        }

        private void setBannerView(BannerAdView bannerView) {
            mBannerView = new WeakReference<BannerAdView>(bannerView);
        }
    }
}
