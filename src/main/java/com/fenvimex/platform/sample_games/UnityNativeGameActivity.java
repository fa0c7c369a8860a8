/*
 * Runs the native Unity player activity with the same platform wiring as the Unity game activity,
 * minus the activity-result handling. onCreate registers a connect event listener and preloads the
 * platform activity. Pause and resume go to NBConnect and RentavikManager. Destroy shuts down
 * GcmManager and RentavikManager, releases the context, and ends the process. The ad getters
 * return fixed publisher and zone names.
 */
package com.fenvimex.platform.sample_games;

import android.os.Bundle;

import com.fenvimex.monsterslayer.MonsterSlayerConnectDelegate;
import com.fenvimex.platform.JLogger;
import com.fenvimex.platform.NBPlatformInterface;
import com.fenvimex.platform.activity.NBUnityPlayerNativeActivity;
import com.fenvimex.platform.config.NBConfig;
import com.fenvimex.platform.data.NBConnect;
import com.fenvimex.platform.data.NBContextManager;
import com.fenvimex.platform.gcm.GcmManager;
import com.fenvimex.platform.rentavik.RentavikManager;
import com.fenvimex.platform.sample_games.deprecated.launcher.BrowserBuilder;

import org.json.JSONArray;

public class UnityNativeGameActivity extends NBUnityPlayerNativeActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The listener is set before super.onCreate, so it is in place while the native Unity
        // base's onCreate runs.
        NBConnect.getInstance().setEventListener(new MonsterSlayerConnectDelegate());
        super.onCreate(savedInstanceState);
        
        NBContextManager.getInstance().preLoadNBPlatformActivity();
    }

    @Override
    protected void onPause() {
        
        super.onPause();
        JLogger.e("Platform", "UnityNativeGameActivity.onPause");
        NBConnect.getInstance().onPause();
        // RentavikManager gets the same pause and resume as NBConnect, and the browser dialog is
        // dismissed on pause.
        RentavikManager.GetInstance().onPause();
        BrowserBuilder.getInstance().dismissCurrentBrowserDialog();
    }
    
    @Override
    protected void onResume() {
        
        super.onResume();
        JLogger.e("Platform", "UnityNativeGameActivity.onResume");
        NBConnect.getInstance().onResume();
        RentavikManager.GetInstance().onResume();
    }
    
    @Override
    public void onDestroy() {
        
        super.onDestroy();
        JLogger.e("Platform", "UnityNativeGameActivity.onDestroy");
        
        // Both managers are shut down and the context released before the exit.
        GcmManager.GetInstance().onDestroy();
        RentavikManager.GetInstance().onDestroy();
        
        NBContextManager.getInstance().release();
        
        // System.exit(0) ends the process, so nothing can follow it.
        System.exit(0);
    }
    
    @Override
    public int getContentViewResource() {
        return 0;
    }

    @Override
    public NBConfig.ESERVER_TYPE getServerType() {
        return NBConfig.ESERVER_TYPE.ESERVER_DEVELOPMENT;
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
     * Both notification overloads ignore what they receive.
     */
    @Override
    public void onReceivePlatformNotify(String message) {
    }
    
    @Override
    public void onReceivePlatformNotify(NBPlatformInterface.EMESSAGE type, JSONArray message) {
    }
    @Override
    public String getRentavikInterstitialPubId() {
        // A publisher and zones that the mediation server serves.
        return "monsterslayer-pub";
    }

    @Override
    public String getRentavikInterstitailZone() {
        return "interstitial";
    }

    @Override
    public String getRentavikBannerPubId() {
        // The banner shares the interstitial's publisher name; only the zone differs.
        return "monsterslayer-pub";
    }

    @Override
    public String getRentavikBannerZone() {
        return "banner";
    }
}
