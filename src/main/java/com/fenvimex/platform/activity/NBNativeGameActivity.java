/*
 * Abstract NativeActivity base that gives a native game's main screen the same platform wiring and
 * NBConfig values as the Activity-based game base class. onCreate registers the activity with
 * NBContextManager, passes it to NBConnect as platform interface and as config, and then starts
 * the background login. Each resume registers it again and sets ESTATE_MAIN, but unlike the
 * Activity version it writes no log line there. URLs depend on getServerType(), which a subclass
 * must supply, together with getContentViewResource and the onReceivePlatformNotify callbacks.
 */
package com.fenvimex.platform.activity;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvimex.platform.JLogger;
import com.fenvimex.platform.NBPlatformInterface;
import com.fenvimex.platform.config.NBConfig;
import com.fenvimex.platform.data.NBConnect;
import com.fenvimex.platform.data.NBContextManager;
import com.fenvimex.platform.plugins.NBUnityConnectPlugin;

public abstract class NBNativeGameActivity extends NativeActivity implements NBPlatformInterface, NBConfig
{
	public NBNativeGameActivity()
	{
		super();
	}
    
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        NBContextManager.getInstance().registerMainActivity(this);
        // NBConnect gets this activity as interface and as config before loginInBackground runs,
        // so the login starts with both already set.
        NBConnect.getInstance().onCreate(this, this);
                        
        // Copy configuration to NBConnect.
        NBConnect.getInstance().setConfig(this);
        
        // Start loading content
        NBConnect.getInstance().loginInBackground();

        JLogger.d("Platform", "NBNativeGameActivity.onCreate");
        
    }

    @Override
    protected void onPause()
    {
    	super.onPause();
    }

    @Override
    protected void onResume() 
    {
    	super.onResume();
    	// Re-registering on each resume makes NBContextManager return this instance as the main
    	// activity. The state goes back to ESTATE_MAIN after the platform screen set
    	// ESTATE_PLATFORM.
    	NBContextManager.getInstance().registerMainActivity(this);
    	NBContextManager.getInstance().setCurrentContextState(NBContextManager.ESTATE.ESTATE_MAIN);
    }
    
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    }
    
    @Override
    public void onNewIntent(Intent intent)
    {
    	// super is not called and setIntent is not used, so the new intent is only logged and
    	// getIntent() still returns the launch intent.
    	JLogger.e("Platform", "onNewIntent: " + intent.getDataString());
    }

	@Override
	public ELOGGING_LEVEL getLoggingLevel() {
		// Returning verbose lets every JLogger.v call through while this activity is the active
		// config.
		return ELOGGING_LEVEL.ELOGGING_VERBOSE;
	}

	@Override
	public String getServerUrlBase()
	{
		// The server type picks the host: development gives dev2, staging gives st, and any other
		// value gives the production connect host.
		switch(getServerType()) {
			case ESERVER_DEVELOPMENT:
				return "https://dev2-portal.gameplatform.example/";
			case ESERVER_STAGING:
				return "https://st-portal.gameplatform.example/";
			
			default :
				return "https://connect.gameplatform.example/";
		}
	}

	@Override
	public String getServerUrlFull() {

        // Same mapping as the base URL, but to the entry page; development loads index-dev.html,
        // while the other types load index.html.
        switch(getServerType()) {
            case ESERVER_DEVELOPMENT:
            	return "https://dev2-portal.gameplatform.example/contents/index-dev.html";
            case ESERVER_STAGING:
            	return "https://st-portal.gameplatform.example/contents/index.html";

            default :
            	return "https://connect.gameplatform.example/contents/index.html";
        }
	}

	@Override
	public String getServerPathTour()
	{
		return "#";
	}

	@Override
	public String getGcmServerUrlBase() {
		// Both development and staging use the staging notifications host; every other type uses
		// production.
		switch(getServerType()) {
			case ESERVER_DEVELOPMENT:
				return "https://st-notifications.gameplatform.example";
			case ESERVER_STAGING:
				return "https://st-notifications.gameplatform.example";
			
			default :
				return "https://notifications.gameplatform.example";
		}
	}
	
	@Override
	public String getGcmActivityClassName() 
	{
		// NBPlatformActivity is given by fully qualified name, so renaming or moving that class
		// requires updating this string.
		return "com.fenvimex.platform.activity.NBPlatformActivity";
	}

	@Override
	public int getGcmIcon() 
	{
		// Resolves the drawable "gcm_ic_stat_gcm" by name through the plugin, so the resource must
		// exist in the app under that name.
		return NBUnityConnectPlugin.getInstance().getResourceId("gcm_ic_stat_gcm", "drawable");
	}

	@Override
	public Activity getActivity()
	{
		return this;
	}

	@Override
	public Context getContext() {
		return this;
	}
}
