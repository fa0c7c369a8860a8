/*
 * Runs a game screen on the NBNativeGameActivity base and ties the platform singletons to its
 * lifecycle, in the same steps as the plain game activity. onCreate registers a connect event
 * listener, starts GcmManager, builds the screen around a launcher web view, and preloads the
 * platform activity through NBContextManager. Pause, resume and destroy are passed on to NBConnect
 * and the other singletons, and destroy ends the process. Launcher show and hide calls run on the
 * UI thread. Launcher touch and exit open and close the platform dashboard. Both platform
 * notification overloads are ignored.
 */
package com.fenvimex.platform.sample_games;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.fenvimex.monsterslayer.MonsterSlayerConnectDelegate;
import com.fenvimex.platform.JLogger;
import com.fenvimex.platform.NBPlatformInterface;
import com.fenvimex.platform.activity.NBNativeGameActivity;
import com.fenvimex.platform.config.NBConfig;
import com.fenvimex.platform.data.NBConnect;
import com.fenvimex.platform.data.NBContextManager;
import com.fenvimex.platform.gcm.GcmManager;
import com.fenvimex.platform.plugins.NBUnityConnectPlugin;
import com.fenvimex.platform.sample_games.deprecated.launcher.BrowserBuilder;
import com.fenvimex.platform.sample_games.deprecated.launcher.LauncherWebView;

import org.json.JSONArray;

public class NativeGameActivity extends NBNativeGameActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        // The listener is set before super.onCreate, so it is in place while the base class's
        // onCreate runs.
        NBConnect.getInstance().setEventListener(new MonsterSlayerConnectDelegate());
        
        super.onCreate(savedInstanceState);
        
        GcmManager.Initialize(this, "YOUR_GCM_SENDER_ID");
        GcmManager.GetInstance().onCreate();
        
        setupGameView();
        JLogger.d("Platform", "NativeGameActivity.onCreate");
        NBContextManager.getInstance().preLoadNBPlatformActivity();
    }

    @Override
    protected void onPause() {
        
        // NBConnect is told the activity left the foreground, then any open browser dialog from
        // BrowserBuilder is dismissed.
        super.onPause();
        JLogger.e("Platform", "NativeGameActivity.onPause");
        NBConnect.getInstance().onPause();
        BrowserBuilder.getInstance().dismissCurrentBrowserDialog();
    }
    
    @Override
    protected void onResume() {
        
        super.onResume();
        JLogger.e("Platform", "NativeGameActivity.onResume");
        NBConnect.getInstance().onResume();
    }
    
    @Override
    public void onDestroy() {
        
        super.onDestroy();
        JLogger.e("Platform", "NativeGameActivity.onDestroy");
        
        // GcmManager and the context manager are shut down before the exit.
        GcmManager.GetInstance().onDestroy();
        
        NBContextManager.getInstance().release();
        
        // System.exit(0) ends the whole process, so it has to remain the last step.
        System.exit(0);
    }
    
    @Override
    public int getContentViewResource() {
        // Returns 0; the layout is set by setupGameView, using an id looked up by name.
        return 0;
    }

    @Override
    public NBConfig.ESERVER_TYPE getServerType() {
        return NBConfig.ESERVER_TYPE.ESERVER_DEVELOPMENT;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each activity result goes to NBConnect whatever its request code.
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
    
    /**
     * Neither notification overload acts on what it receives.
     */
    @Override
    public void onReceivePlatformNotify(String message) {
    }
    
    @Override
    public void onReceivePlatformNotify(NBPlatformInterface.EMESSAGE type, JSONArray message) {
    }

    public void showGameLauncherView() {
        
        // Showing a view must happen on the UI thread, so the call is posted there.
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                LauncherWebView launcher = LauncherWebView.getInstance(NativeGameActivity.this);
                launcher.showView();
            }
        });
    }
    
    public void hideGameLauncherView() {
        
        // Hiding is posted to the UI thread for the same reason.
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                LauncherWebView launcher = LauncherWebView.getInstance(NativeGameActivity.this);
                launcher.hideView();
            }
        });
    }
    
    private void setupGameView() {
        
        // The layout comes first. Then the launcher is created, loads its page from the app's
        // assets, gets a transparent background so the game shows through, and is added.
        setContentView(NBUnityConnectPlugin.getInstance().getResourceId("main", "layout"));

        LauncherWebView launcher = LauncherWebView.createInstance(this);
        launcher.preloadUrl("file:///android_asset/www/html/html-button.html");
        launcher.setBackgroundColor(Color.TRANSPARENT);
        launcher.addView();

    }

    public void onLauncherTouched() {

        JLogger.e("Platform", "Activity.onLauncherTouched");
        // Opens the dashboard on its tour page; onLauncherExited closes it.
        NBConnect.getInstance().openDashboardScreenTourPage();
    }

    public void onLauncherExited() {

        JLogger.e("Platform", "Activity.onLauncherExited");
        NBConnect.getInstance().closeDashboardScreen();
    }
    @Override
    public String getRentavikInterstitialPubId() {
        // No interstitial or banner settings are given, so all four return null.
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
