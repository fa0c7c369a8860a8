/*
 * Keeps one shared WebView that loads a launcher URL, sits alone in the activity's launcherLayout
 * at 73 by 73 pixels, and reports each finger release to the hosting game activity. getInstance
 * creates the view only when none exists, so a later call with another activity still returns the
 * view bound to the first one; createInstance always replaces it.
 */
package com.fenvimex.platform.sample_games.deprecated.launcher;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.fenvimex.monsterslayer.R;
import com.fenvimex.platform.JLogger;
import com.fenvimex.platform.sample_games.GameActivity;
import com.fenvimex.platform.sample_games.NativeGameActivity;

public class LauncherWebView extends WebView {

	private String szUrl;
	private Activity pGameActivity;
	private static LauncherWebView pInstance;

	private LauncherWebView(Context context) {
		super(context);
		// The context must be an Activity: it is cast here and later used to find the layout and
		// to receive touch callbacks.
		pGameActivity = (Activity)context;
	}

	public static LauncherWebView getInstance(Activity pActivity) {
		return pInstance == null ? createInstance(pActivity) : pInstance;
	}

	public static LauncherWebView createInstance(Activity pActivity) {
		pInstance = new LauncherWebView(pActivity);
		return pInstance;
	}

	public void preloadUrl(String szUrl) {
		if (pGameActivity == null) {
			JLogger.e("FenvimexLauncher", "Activity is NULL! Have you called Initialize?");
			return;
		}

		this.szUrl = szUrl;
		loadUrl(szUrl);
	}

	public void addView() {
		JLogger.e("FenvimexLauncher", "LauncherWebView.addView");
		LinearLayout launcherLayout = (LinearLayout)pGameActivity.findViewById(R.id.launcherLayout);

		// Existing children are removed first, so this view stays the only one in the layout even
		// when addView runs again.
		launcherLayout.removeAllViews();

	    LinearLayout.LayoutParams launcherLayoutParams = new LinearLayout.LayoutParams(73, 73);
	    launcherLayout.addView(this, launcherLayoutParams);
	}

	public void showView() {
		JLogger.e("FenvimexLauncher", "LauncherWebView.showView");
		setVisibility(View.VISIBLE);
	}

	public void hideView() {
		JLogger.e("FenvimexLauncher", "LauncherWebView.hideView");
		setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		JLogger.e("FenvimexLauncher", "LauncherWebView.onTouchEvent");

	    switch(event.getAction()){
	        case MotionEvent.ACTION_UP:
	        	// Any host that is not a NativeGameActivity is cast to GameActivity, so the
	        	// activity must be one of these two.
	        	if (pGameActivity instanceof NativeGameActivity)
	        		((NativeGameActivity)pGameActivity).onLauncherTouched();
	        	else
	        		((GameActivity)pGameActivity).onLauncherTouched();
	        	break;
	    }

	    // super is never called and true is always returned, so the page itself never handles
	    // touches; only a finger release notifies the activity.
	    return true;
	}
}
