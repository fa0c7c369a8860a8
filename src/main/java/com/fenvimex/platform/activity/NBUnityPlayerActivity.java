/*
 * Sets up a base Unity player activity that ties platform startup to the activity lifecycle and
 * answers the platform's configuration queries about itself. On creation it registers with the
 * shared NBContextManager, preloads the platform activity, passes itself to NBConnect as both
 * arguments and as config, then starts a background login. Every resume registers it again and
 * marks the context state as main. The URL getters choose a host from getServerType().
 */
package com.fenvimex.platform.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.fenvimex.platform.JLogger;
import com.fenvimex.platform.NBPlatformInterface;
import com.fenvimex.platform.config.NBConfig;
import com.fenvimex.platform.data.NBConnect;
import com.fenvimex.platform.data.NBContextManager;
import com.fenvimex.platform.plugins.NBUnityConnectPlugin;
import com.unity3d.player.UnityPlayerActivity;

/* Public */
public abstract class NBUnityPlayerActivity extends UnityPlayerActivity implements
		NBPlatformInterface, NBConfig {
	@Override
	public void onCreate(final Bundle p_rBundle) {
		// Base Unity setup runs first, so NBConnect only ever receives a fully created activity.
		super.onCreate(p_rBundle);
		final NBContextManager pMgr = NBContextManager.getInstance();
		pMgr.registerMainActivity(this);
		pMgr.preLoadNBPlatformActivity();
		NBConnect.getInstance().onCreate(this, this);
		NBConnect.getInstance().setConfig(this);
		// Login is started only after onCreate and setConfig have given NBConnect this object.
		NBConnect.getInstance().loginInBackground();
		JLogger.d("Platform", "NBUnityPlayerActivity.onCreate");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registering on every resume, not only in onCreate, makes the context manager hold this
		// activity again each time it returns to the front.
		NBContextManager.getInstance().registerMainActivity(this);
		NBContextManager.getInstance().setCurrentContextState(NBContextManager.ESTATE.ESTATE_MAIN);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	//implement
	public String getServerUrlBase() {
		// The live host is the starting value and is kept when the server type matches none of the
		// cases.
		String szResult = "https://connect.platform.example/";
		switch (getServerType()) {
		case ESERVER_LIVE:
			szResult = "https://connect.platform.example/";
			break;
		case ESERVER_STAGING:
			szResult = "https://staging.platform.example/";
			break;
		case ESERVER_DEVELOPMENT:
			szResult = "https://dev.platform.example/";
			break;
		}
		return szResult;
	}
	
	//implement
	public String getServerUrlFull() {
		String szResult = "https://connect.platform.example/contents/index.html";
		switch (getServerType()) {
		case ESERVER_LIVE:
			szResult = "https://connect.platform.example/contents/index.html";
			break;
		case ESERVER_STAGING:
			szResult = "https://staging.platform.example/contents/index.html";
			break;
		case ESERVER_DEVELOPMENT:
			// Development differs in page name as well as host.
			szResult = "https://dev.platform.example/contents/index-dev.html";
			break;
		}
		return szResult;
	}
	
	//implement
	public String getServerPathTour() {
		return "#";
	}
	
	//implement
	public ELOGGING_LEVEL getLoggingLevel() {
		return ELOGGING_LEVEL.ELOGGING_VERBOSE;
	}

	// implement
	public String getGcmServerUrlBase() {
		String szUrl = "https://notifications.platform.example";
		// Staging and development share one notifications host; only live differs, and all three
		// use https.
		switch (getServerType()) {
		case ESERVER_LIVE:
			szUrl = "https://notifications.platform.example";
			break;
		case ESERVER_STAGING:
			szUrl = "https://staging-notifications.platform.example";
			break;
		case ESERVER_DEVELOPMENT:
			szUrl = "https://staging-notifications.platform.example";
			break;
		}
		return szUrl;
	}

	// implement
	public Activity getActivity() {
		return this;
	}
	
	// implement
	public Context getContext() {
		return this;
	}
	
	// implement
	public String getGcmActivityClassName() {
		return "com.fenvimex.platform.activity.NBPlatformActivity";
	}
	
	// implement
	public int getGcmIcon() {
		// Looks the drawable up by its name through the plugin, so the id comes from the resources
		// packaged with the app.
		return NBUnityConnectPlugin.getInstance().getResourceId("gcm_ic_stat_gcm", "drawable");
	}
	
}
