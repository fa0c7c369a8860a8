/*
 * Runs a game screen on the NBGameActivity base and ties the platform singletons to its lifecycle.
 * onCreate registers a connect event listener, starts GcmManager, builds the screen with a
 * launcher web view, and asks NBContextManager to preload the platform activity. onPause, onResume
 * and onDestroy pass the same lifecycle steps on to NBConnect and the other singletons. Showing
 * and hiding the launcher is posted to the UI thread. Touching or leaving the launcher opens or
 * closes the platform dashboard through NBConnect.
 */
package com.fenvimex.platform.sample_games;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.EditText;

import com.fenvimex.monsterslayer.MonsterSlayerConnectDelegate;
import com.fenvimex.platform.JLogger;
import com.fenvimex.platform.NBPlatformInterface;
import com.fenvimex.platform.activity.NBGameActivity;
import com.fenvimex.platform.config.NBConfig;
import com.fenvimex.platform.data.NBConnect;
import com.fenvimex.platform.data.NBContextManager;
import com.fenvimex.platform.gcm.GcmManager;
import com.fenvimex.platform.plugins.NBUnityConnectPlugin;
import com.fenvimex.platform.sample_games.deprecated.launcher.BrowserBuilder;
import com.fenvimex.platform.sample_games.deprecated.launcher.LauncherWebView;

import org.json.JSONArray;

public class GameActivity extends NBGameActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        // The listener is set before super.onCreate, so it is already in place while the base
        // class's onCreate runs.
        NBConnect.getInstance().setEventListener(new MonsterSlayerConnectDelegate());
        super.onCreate(savedInstanceState);
        
        GcmManager.Initialize(this, "YOUR_GCM_SENDER_ID");
        GcmManager.GetInstance().onCreate();
        
        // The screen is built only after the base onCreate and the GcmManager start have run.
        setupGameView();
        NBContextManager.getInstance().preLoadNBPlatformActivity();
        JLogger.d("Platform", "GameActivity.onCreate");
    }

    @Override
    protected void onPause() {
        
        super.onPause();
        JLogger.e("Platform", "GameActivity.onPause");
        // NBConnect is told the activity left the foreground, then any browser dialog
        // BrowserBuilder still holds open is dismissed so none stays up while paused.
        NBConnect.getInstance().onPause();
        BrowserBuilder.getInstance().dismissCurrentBrowserDialog();
    }
    
    @Override
    protected void onResume() {
        
        super.onResume();
        JLogger.e("Platform", "GameActivity.onResume");
        NBConnect.getInstance().onResume();
    }
    
    @Override
    public void onDestroy() {
        
        super.onDestroy();
        JLogger.e("Platform", "GameActivity.onDestroy");
        
        // GcmManager is shut down and the context manager released before the exit below.
        GcmManager.GetInstance().onDestroy();
        
        NBContextManager.getInstance().release();
        
        // System.exit(0) ends the whole process, so it has to stay the last step; nothing placed
        // after it would run.
        System.exit(0);
    }
    
    @Override
    public int getContentViewResource() {
        // Returns 0; the layout is set by setupGameView instead, with a resource id looked up by
        // name.
        return 0;
    }

    @Override
    public NBConfig.ESERVER_TYPE getServerType() {
        return NBConfig.ESERVER_TYPE.ESERVER_DEVELOPMENT;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is handed to NBConnect whatever its request code.
        NBConnect.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getAppId() {
        return "YOUR_APP_ID";
    }

    @Override
    public String getHashSalt() {
        return "YOUR_HASH_SALT";
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        JLogger.d("Platform", "GameActivity.onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onReceivePlatformNotify(String message) {
        
        JLogger.d("Platform", message);

        // The message is copied into a final local so the anonymous Runnable can capture it.
        final String m = message;
        // Views may only be changed on the UI thread, so the text update is posted there.
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                
                // The id of editText1 is looked up by name at run time; findViewById returns null
                // if the current layout has no view with that id.
                EditText edit = (EditText)findViewById(NBUnityConnectPlugin.getInstance().getResourceId("editText1", "id"));
                edit.setText(m);
            }
        });
    }
    
    /**
     * The typed notification is ignored; only the plain-string overload shows anything on screen.
     */
    @Override
    public void onReceivePlatformNotify(NBPlatformInterface.EMESSAGE type, JSONArray message) {
    }

    public void showGameLauncherView() {
        
        // Showing a view must happen on the UI thread, so the call is posted there.
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                LauncherWebView launcher = LauncherWebView.getInstance(GameActivity.this);
                launcher.showView();
            }
        });
    }
    
    public void hideGameLauncherView() {
        
        // Hiding is posted to the UI thread for the same reason as showing.
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                LauncherWebView launcher = LauncherWebView.getInstance(GameActivity.this);
                launcher.hideView();
            }
        });
    }
    
    private void setupGameView() {
        
        // The layout is set first. Then the launcher is created, its page is loaded from the app's
        // assets, its background is made transparent so the game stays visible behind it, and it
        // is added.
        setContentView(NBUnityConnectPlugin.getInstance().getResourceId("main", "layout"));

        LauncherWebView launcher = LauncherWebView.createInstance(this);
        launcher.preloadUrl("file:///android_asset/www/html/html-button.html");
        launcher.setBackgroundColor(Color.TRANSPARENT);
        launcher.addView();

    }

    public void onLauncherTouched() {

        JLogger.e("Platform", "Activity.onLauncherTouched");
        // Opens the dashboard on its tour page; onLauncherExited closes it again.
        NBConnect.getInstance().openDashboardScreenTourPage();
    }

    public void onLauncherExited() {

        JLogger.e("Platform", "Activity.onLauncherExited");
        NBConnect.getInstance().closeDashboardScreen();
    }

    @Override
    public String getGcmActivityClassName() {
        // Returns this class's own fully qualified name.
        return "com.fenvimex.platform.sample_games.GameActivity";
    }

    @Override
    public String getRentavikInterstitialPubId() {
        // None of the four interstitial and banner settings is configured here, so each returns
        // null.
        return null;
    }

    @Override
    public String getRentavikInterstitailZone() {
        return null;
    }

    @Override
    public String getRentavikBannerPubId() {
        return null;
    }

    @Override
    public String getRentavikBannerZone() {
        return null;
    }

}
