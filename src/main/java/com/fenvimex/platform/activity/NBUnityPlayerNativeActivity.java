/*
 * Gives the Unity native player activity the same platform wiring as the non-native base, except
 * that onCreate does not call preLoadNBPlatformActivity. onCreate registers with NBContextManager,
 * hands itself to NBConnect as both arguments and as config, and starts a background login. Each
 * resume re-registers it and sets the main context state. The getters return fixed values or hosts
 * chosen by getServerType().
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
import com.unity3d.player.UnityPlayerNativeActivity;

/* Public */
public abstract class NBUnityPlayerNativeActivity extends UnityPlayerNativeActivity implements
		NBPlatformInterface, NBConfig {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The native player is created before any platform call sees this activity.
		super.onCreate(savedInstanceState);
		NBContextManager.getInstance().registerMainActivity(this);
		NBConnect.getInstance().onCreate(this, this);
		NBConnect.getInstance().setConfig(this);
		// The background login starts after NBConnect has received this object through onCreate
		// and setConfig.
		NBConnect.getInstance().loginInBackground();		
		JLogger.d("Platform", "NBUnityPlayerNativeActivity.onCreate");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-registering on each resume makes the context manager point here again after another
		// activity was in front.
		NBContextManager.getInstance().registerMainActivity(this);
		NBContextManager.getInstance().setCurrentContextState(NBContextManager.ESTATE.ESTATE_MAIN);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	//implement
	public ELOGGING_LEVEL getLoggingLevel() {
		return ELOGGING_LEVEL.ELOGGING_VERBOSE;
	}

	//implement
	public String getServerUrlBase() {
		// The live host is kept when getServerType() matches no case.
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
		// Only development uses a different page name as well as a different host.
		String szResult = "https://connect.platform.example/contents/index.html";
		switch (getServerType()) {
		case ESERVER_LIVE:
			szResult = "https://connect.platform.example/contents/index.html";
			break;
		case ESERVER_STAGING:
			szResult = "https://staging.platform.example/contents/index.html";
			break;
		case ESERVER_DEVELOPMENT:
			szResult = "https://dev.platform.example/contents/index-dev.html";
			break;
		}
		return szResult;
	}
	
	//implement
	public String getServerPathTour() {
		return "#";
	}

	// implement
	public String getGcmServerUrlBase() {
		String szUrl = "https://notifications.platform.example";
		// Development uses the staging notifications host; every variant is https.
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
		// Resolves the drawable by name through the plugin rather than from a compile-time id.
		return NBUnityConnectPlugin.getInstance().getResourceId(
				"gcm_ic_stat_gcm", "drawable");
	}
	
}
