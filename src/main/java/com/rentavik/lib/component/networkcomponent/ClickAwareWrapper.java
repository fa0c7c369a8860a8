package com.rentavik.lib.component.networkcomponent;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.rentavik.lib.component.IRentavikAdaptor;

/**
 * Holds a network's ad view and tells the listener when the user taps it; the tap still reaches
 * the ad.
 */
public class ClickAwareWrapper extends FrameLayout {
    private final IRentavikAdaptor.AdaptorListener mListener;
    private final String mViewId;
    private final String mNetworkName;

    public ClickAwareWrapper(Context context, IRentavikAdaptor.AdaptorListener listener, String viewId, String networkName) {
        super(context);
        mListener = listener;
        mViewId = viewId;
        mNetworkName = networkName;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mListener != null) {
            mListener.clicked(mNetworkName, mViewId);
        }
        // Never intercepts, so the ad still gets the whole gesture; the listener only hears each
        // finger lift.
        return false;
    }
}
