/*
 * Lays out a banner, a RenrenWebView that takes the remaining height, and a control bar in a
 * vertical column, and shows or hides the bar by gestures on the web view. Touches on the web view
 * are fed to a GestureDetector, whose fling callback shows the bar on an upward fling and hides it
 * on a downward one. Each time the bar is shown, a main-thread handler hides it again after five
 * seconds. The same touch handler enables the bar's top button only while the web view is scrolled
 * away from the top.
 */
package com.meltavex.mobile.rmsdk.component.browser;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class RootView extends LinearLayout implements GestureDetector.OnGestureListener, View.OnTouchListener{
	
	private static final int ID_BANNER = 101;
	private static final int ID_WEBVIEW = 102;
	/**
	 * Derived from ID_WEBVIEW, so it is 103.
	 */
	private static final int ID_CONTROL_VIEW = ID_WEBVIEW + 1;
	private static final int CONTROL_DISAPPEAR_DELAY = 5000;

	private static final String TAG = "RootView";
	
	private BannerView bannerView;
	
	private RenrenWebView renrenWebView;
	private ControlView controlView;
	private GestureDetector mGestureDetector;
	
	public RootView(Context context) {
		super(context);
		init(context);
	}

	public RootView(Context context, AttributeSet set) {
		super(context, set);
		init(context);
	}
	
	private Handler mHandler = null;
	
	private void init(Context context) {
		mHandler = new Handler(context.getMainLooper());
		setOrientation(LinearLayout.VERTICAL);
		bannerView = new BannerView(context);
		bannerView.setId(ID_BANNER);
		renrenWebView = new RenrenWebView(context);
		renrenWebView.setId(ID_WEBVIEW);
		LinearLayout.LayoutParams webviewParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Weight 1 gives the web view the height left over after the banner and control bar.
		webviewParams.weight = 1;
		renrenWebView.setLayoutParams(webviewParams);
		renrenWebView.setOnTouchListener(this);
		renrenWebView.requestFocus();
		
		controlView = new ControlView(context);
		controlView.setId(ID_CONTROL_VIEW);
		controlView.setVisibility(View.VISIBLE);
		setControlViewDisappearDelay();
		// Disabled at start; onTouch then updates it from the scroll position.
		controlView.getTopIB().setEnabled(false);
		mGestureDetector = new GestureDetector(context, this);
		
		addView(bannerView);
		addView(renrenWebView);
		addView(controlView);
	}
	
	private void setControlViewDisappearDelay() {
		if (mHandler != null) {
			LOGD("[[setVisibility]]: control view will gone");
			// Removing every pending callback restarts the countdown, so only the most recent show
			// hides the bar.
			mHandler.removeCallbacksAndMessages(null);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (controlView != null) {
						controlView.setVisibility(View.GONE);
					}
				}
			}, CONTROL_DISAPPEAR_DELAY);
		}
	}
	
	public static void LOGD(String message) {
	}
	
	
	public BannerView getBannerView() {
		return bannerView;
	}

	public ControlView getControlView() {
		return controlView;
	}

	public RenrenWebView getRenrenWebView() {
		return renrenWebView;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		// A fling counts only when it moves more than 20 pixels vertically; e.g. from y 300 to 250
		// is 50 upward and shows the bar, while from 250 to 300 hides it.
		if (e1.getY() - e2.getY() > 20) {
			controlView.setVisibility(View.VISIBLE);
			setControlViewDisappearDelay();
		} else if (e2.getY() - e1.getY() > 20) {
			controlView.setVisibility(View.GONE);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		 // Rechecked on every touch event the web view receives.
		 if (renrenWebView.getScrollY() == 0) {
			 controlView.getTopIB().setEnabled(false);
		 } else {
			 controlView.getTopIB().setEnabled(true);
		 }
		// Returning false leaves the event for the web view to handle as usual.
		return false;
	}
	
}
