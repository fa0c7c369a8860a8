package com.rentavik.lib.component;

import android.content.Context;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.rentavik.lib.util.LoggerExt;

import java.util.Map;

/**
 * The base of the network adaptors: their context, view id, listener and slot size, and the
 * lifecycle adaptor of the banner they show, which stops passing events once the adaptor stops.
 */
public abstract class AbstractAdaptor implements IRentavikAdaptor {
    protected static final LoggerExt LOG = LoggerExt.getInstance();

    protected String mTag;
    private final Context mContext;
    private final String mViewId;
    private AdaptorListener mAdaptorListener;
    private LayoutParametersResolver mLayoutParamsResolver;
    private AbstractLifecycleAdaptor<?> mBannerLifecycle;

    protected AbstractAdaptor(Context context, String viewId) {
        mContext = context;
        mViewId = viewId;
        // The tag starts as the view id.
        mTag = viewId;
    }

    public Context getContext() {
        return mContext;
    }

    public String getViewId() {
        return mViewId;
    }

    public AdaptorListener getAdaptorListener() {
        return mAdaptorListener;
    }

    public void setAdaptorListener(AdaptorListener listener) {
        mAdaptorListener = listener;
    }

    public LayoutParametersResolver getLayoutParamsResolver() {
        return mLayoutParamsResolver;
    }

    public void setLayoutParamsResolver(LayoutParametersResolver resolver) {
        mLayoutParamsResolver = resolver;
    }

    protected void setBannerLifecycle(AbstractLifecycleAdaptor<?> lifecycle) {
        // The previous lifecycle is stopped before replacement, so a banner left behind can no
        // longer pass events to this adaptor.
        if (mBannerLifecycle != null) {
            mBannerLifecycle.stop();
        }
        mBannerLifecycle = lifecycle;
    }

    /** Takes the network's parameters from the mediation server; rejects them when unusable. */
    public void setParameters(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
        // The base class only checks the parameters; it stores nothing.
        checkParameters(paramsFromServer);
    }

    protected abstract void checkParameters(Map<String, ?> paramsFromServer) throws IllegalArgumentException;

    /**
     * Nothing to do by default.
     */
    public void resume() {
    }

    public void stop() {
    }

    public void destroy() {
        // Stopping the lifecycle drops the banner's events still queued on the main thread; stop
        // alone does not do this.
        if (mBannerLifecycle != null) {
            mBannerLifecycle.stop();
        }
        mBannerLifecycle = null;
    }
}
