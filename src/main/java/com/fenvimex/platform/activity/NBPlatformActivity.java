package com.fenvimex.platform.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.fenvimex.platform.JLogger;
import com.fenvimex.platform.NBPlatformInterface;
import com.fenvimex.platform.config.NBConfig;
import com.fenvimex.platform.data.NBConnect;
import com.fenvimex.platform.data.NBContextManager;
import com.fenvimex.platform.plugins.NBJSConnect;
import com.fenvimex.platform.plugins.nbsocialplugin.NBSocialPlugin;

import org.apache.cordova.DroidGap;
import org.json.JSONArray;

/**
 * Cordova-based activity that shows the platform dashboard page. NBContextManager tracks it
 * separately from the main game activity.
 */
public class NBPlatformActivity extends DroidGap implements NBPlatformInterface
{
	private static final String LOG_TAG = "Platform";
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Registered before the dashboard launches, so code reached from launchFenvimexPlatform can
        // find this activity.
        NBContextManager.getInstance().registerPlatformActivity(this);
        
        JLogger.w(LOG_TAG, "NBPlatformActivity > onCreate: " + JLogger.debugBundle(getIntent().getExtras()));
        
        // Launch the platform dashboard
        launchFenvimexPlatform();
    }

	@Override
    protected void onStart()
    {
        super.onStart();
		JLogger.w(LOG_TAG, "NBPlatformActivity > onStart: " + JLogger.debugBundle(getIntent().getExtras()));
    }
	
    @Override
    protected void onPause()
    {
    	super.onPause();
    	JLogger.w(LOG_TAG, "NBPlatformActivity > onPause: " + JLogger.debugBundle(getIntent().getExtras()));
    }

    @Override
    protected void onResume() 
    {
    	super.onResume();
    	JLogger.w(LOG_TAG, "NBPlatformActivity > onResume: " + JLogger.debugBundle(getIntent().getExtras()));
    	NBContextManager.getInstance().registerPlatformActivity(this);
    	NBContextManager.getInstance().setCurrentContextState(NBContextManager.ESTATE.ESTATE_PLATFORM);
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    }
    
    @Override
    public void onNewIntent(Intent intent)
    {
    	super.onNewIntent(intent);
    	JLogger.d(LOG_TAG, "NBPlatformActivity > onNewIntent: " + intent);
    	// Text input results come back through a new intent carrying request code 100. Any other
    	// intent is only logged.
    	if (intent != null)
    	{
        	JLogger.w(LOG_TAG, "NBPlatformActivity > onNewIntent: " + JLogger.debugBundle(intent.getExtras()));
        	Bundle extras = intent.getExtras();
    		// 100 is the request code of a text input result.
    		if (extras != null && extras.getInt("requestCode", -1) == 100)
    		{
    			// A fresh NBJSConnect handles each text result, so no state carries over between
    			// results.
    			NBJSConnect plugin = new NBJSConnect();
    			plugin.setContext(this);
    			plugin.onTextResult(intent);
    		}
    	}
    }
    
    /**
     * Launch the platform dashboard.
     * - Acquire the full URL by using getServerUrlFull()
     * - Load it using loadUrl(URL)
     * - Set the root layout to be the content of this activity.
     */
    private void launchFenvimexPlatform()
    {
    	// Runs on the UI thread.
    	runOnUiThread(new Runnable()
        {
            public void run()
            {
            	resetDisplay();
            	
            	NBConfig config = NBContextManager.getInstance().getConfig();

            	StringBuilder sbUrl = new StringBuilder(config.getServerUrlFull());

            	// The URL is loaded before setContentView. The page content goes into the root
            	// layout that then becomes the activity view.
            	loadUrl(sbUrl.toString());
            	
            	// Set view to be this dashboard.
                setContentView(getRootLayout());

                // Let's execute any javascript if necessary.
                Bundle pExtras = getIntent().getExtras();
                if (pExtras != null)
                {
                	Bundle pJavascript = pExtras.getBundle(NBConnect.INTENT_EXTRA_KEY_JAVASCRIPT);
                	if (pJavascript != null)
                	{
                		// Lines are stored under the keys "0", "1", ... up to size-1 and run in
                		// that order. A missing or null key is skipped.
                		int iSize = pJavascript.size();
    					for (int i = 0; i < iSize; i++)
    					{
    						String szLine = pJavascript.getString(String.valueOf(i));
    						JLogger.w(LOG_TAG, "NBJS: LINE: " + szLine);
    						if (szLine == null) continue;
							executeJavascript(szLine);
    					}
                	}
                }
                
                // Notify the page that the dashboard is opening.
                executeJavascript("$('body').trigger('dashboardIsOpening');");
                
                NBConnect.getInstance().onDashboardOpened(getRootLayout());
            }
        });
    }
    
    public void dismissFenvimexPlatform()
    {    	
    	// Bring the main activity back to the front.
    	Activity activity = NBContextManager.getInstance().getMainActivity();
    	// REORDER_TO_FRONT brings an existing main activity instance forward rather than starting
    	// a new one. A null main activity would throw here.
    	Intent intent = new Intent();
    	intent.setClass(this, activity.getClass());
    	intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    	startActivity(intent);
    	
    	NBConnect.getInstance().onDashboardClosed(getRootLayout());
    }

    /**
     * Run a Javascript line in the platform page.
     * @param javascript Javascript line.
     */
    public void executeJavascript(String javascript)
    {
        JLogger.d(LOG_TAG, "NBPlatformActivity.executeJavascript: javascript:" + javascript);
        sendJavascript(javascript);
    }
    
	/**
	 * Pass activity results on to the social plugin.
	 * 
	 * @param requestCode The request code originally supplied to startActivityForResult(), allowing you to identify who this result came from.
	 * @param resultCode The integer result code returned by the child activity through its setResult().
	 * @param data An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
	 */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    // Let the social plugin handle the result.
	    NBSocialPlugin socialPlugin = new NBSocialPlugin();
	    socialPlugin.onActivityResult(requestCode, resultCode, data);
	    
		JLogger.d(LOG_TAG, "NBPlatformActivity onActivityresutl");
	}

	@Override
	public int getContentViewResource()
	{
		// Returns 0 because the view comes from the Cordova root layout, not a layout resource.
		return 0;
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
	public void onBackPressed()
	{
		// Back does not call super. It closes the dashboard through NBConnect instead of finishing
		// the activity directly.
		NBConnect.getInstance().closeDashboardScreen();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		JLogger.d(LOG_TAG, "NBPlatformActivity.onConfigurationChanged");
	}

	@Override
	public void onReceivePlatformNotify(String action) {
	}

	@Override
	public void onReceivePlatformNotify(EMESSAGE message, JSONArray jsonArray) {
	}

}
