/*
 * Runs the Unity player activity and ties NBConnect, RentavikManager and the context manager to
 * its lifecycle. onCreate only registers a connect event listener and preloads the platform
 * activity. Pause and resume go to both NBConnect and RentavikManager. Destroy shuts down
 * GcmManager and RentavikManager, releases the context, and ends the process. Activity results
 * reach the base class and NBConnect, and payment results also reach GooglePaymentManager. The ad
 * getters return fixed publisher and zone names.
 */
package com.fenvimex.platform.sample_games;

import android.content.Intent;
import android.os.Bundle;

import com.fenvimex.monsterslayer.MonsterSlayerConnectDelegate;
import com.fenvimex.platform.JLogger;
import com.fenvimex.platform.NBPlatformInterface;
import com.fenvimex.platform.activity.NBUnityPlayerActivity;
import com.fenvimex.platform.config.NBConfig;
import com.fenvimex.platform.data.NBConnect;
import com.fenvimex.platform.data.NBContextManager;
import com.fenvimex.platform.gcm.GcmManager;
import com.fenvimex.platform.payment.android.v3.GooglePaymentManager;
import com.fenvimex.platform.rentavik.RentavikManager;
import com.fenvimex.platform.sample_games.deprecated.launcher.BrowserBuilder;

import org.json.JSONArray;

public class UnityGameActivity extends NBUnityPlayerActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The listener is set before super.onCreate, so it is in place while the Unity base's
        // onCreate runs.
        NBConnect.getInstance().setEventListener(new MonsterSlayerConnectDelegate());
        super.onCreate(savedInstanceState);
        
        NBContextManager.getInstance().preLoadNBPlatformActivity();
    }

    @Override
    protected void onPause() {
        
        super.onPause();
        JLogger.e("Platform", "UnityGameActivity.onPause");
        NBConnect.getInstance().onPause();
        // RentavikManager follows the same pause and resume steps as NBConnect.
        RentavikManager.GetInstance().onPause();
        BrowserBuilder.getInstance().dismissCurrentBrowserDialog();
    }
    
    @Override
    protected void onResume() {
        
        super.onResume();
        JLogger.e("Platform", "UnityGameActivity.onResume");
        NBConnect.getInstance().onResume();
        RentavikManager.GetInstance().onResume();
    }
    
    @Override
    public void onDestroy() {
        
        super.onDestroy();
        JLogger.e("Platform", "UnityGameActivity.onDestroy");
        
        // Both managers are shut down and the context is released before the exit.
        GcmManager.GetInstance().onDestroy();
        RentavikManager.GetInstance().onDestroy();
        
        NBContextManager.getInstance().release();
        
        // System.exit(0) ends the whole process, so it must stay the last step.
        System.exit(0);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class and NBConnect see every result, in that order.
        super.onActivityResult(requestCode, resultCode, data);
        NBConnect.getInstance().onActivityResult(requestCode, resultCode, data);
        // The buy page's answer goes to the payment manager that started it.
        if (requestCode == GooglePaymentManager.RC_REQUEST) {
            GooglePaymentManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public int getContentViewResource() {
        // Returns 0, as in the other game activities.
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
        // The banner uses the same publisher name as the interstitial; only the zone name differs.
        return "monsterslayer-pub";
    }

    @Override
    public String getRentavikBannerZone() {
        return "banner";
    }
}
