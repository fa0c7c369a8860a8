/*
 * Abstract Activity base for a game's main screen: it joins the screen to the platform and also
 * serves as its NBConfig. onCreate registers the activity with NBContextManager, hands it to
 * NBConnect as both platform interface and config, and then starts the background login. onResume
 * registers it again and sets the context state to ESTATE_MAIN. Server URLs are chosen from
 * getServerType(), which subclasses must supply, as they must getContentViewResource and both
 * onReceivePlatformNotify methods.
 */
package com.fenvimex.platform.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvimex.platform.JLogger;
import com.fenvimex.platform.NBPlatformInterface;
import com.fenvimex.platform.config.NBConfig;
import com.fenvimex.platform.data.NBConnect;
import com.fenvimex.platform.data.NBContextManager;
import com.fenvimex.platform.plugins.NBUnityConnectPlugin;

public abstract class NBGameActivity extends Activity implements NBPlatformInterface, NBConfig
{
	public NBGameActivity()
	{
		super();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        NBContextManager.getInstance().registerMainActivity(this);
        // The activity is passed as the interface here and as the config on the next line. Both
        // calls come before loginInBackground, so NBConnect already holds them when the login
        // starts.
        NBConnect.getInstance().onCreate(this, this);
                
        // Copy configuration to NBConnect.
        NBConnect.getInstance().setConfig(this);
        
        // Start loading content
        NBConnect.getInstance().loginInBackground();

        JLogger.d("Platform", "NBGameActivity.onCreate");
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
    	// Logged through e, which has no level gate, so this line appears even when verbose
    	// logging is off.
    	JLogger.e("Platform", "NBGameActivity.onResume");
    	// Registering on every resume keeps NBContextManager pointing at the instance now in
    	// front. ESTATE_MAIN marks the main screen as current, where NBPlatformActivity's resume
    	// sets ESTATE_PLATFORM.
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
    	// Only logs. Without setIntent, getIntent() keeps returning the intent that created the
    	// activity.
    	JLogger.e("Platform", "onNewIntent: " + intent.getDataString());
    }

	@Override
	public ELOGGING_LEVEL getLoggingLevel() {
		// With this activity as the config, the verbose gate in JLogger.v passes.
		return ELOGGING_LEVEL.ELOGGING_VERBOSE;
	}

	@Override
	public String getServerUrlBase()
	{
		// ESERVER_DEVELOPMENT maps to the dev2 portal and ESERVER_STAGING to the st portal; any
		// other type falls through to the production connect host.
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
		// Development and staging share the staging notifications host; only the default case uses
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
	public Activity getActivity()
	{
		return this;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public String getGcmActivityClassName()
	{
		return "com.fenvimex.platform.activity.NBPlatformActivity";
	}

	@Override
	public int getGcmIcon()
	{
		// The notification icon is looked up by name at runtime as the drawable "gcm_ic_stat_gcm".
		return NBUnityConnectPlugin.getInstance().getResourceId("gcm_ic_stat_gcm", "drawable");
	}
	
}
