/*
 * Wires the platform into a plain Activity with no platform base class, so the activity implements
 * the platform interface and config itself and does the setup by hand. onCreate registers it as
 * the main activity, hands it to NBConnect as both context and config, starts a background login,
 * preloads the platform activity and starts GcmManager. onResume registers it again and sets the
 * context state back to main. Most config getters return null.
 */
package com.fenvimex.platform.sample_games;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.fenvimex.monsterslayer.MonsterSlayerConnectDelegate;
import com.fenvimex.platform.JLogger;
import com.fenvimex.platform.NBPlatformInterface;
import com.fenvimex.platform.config.NBConfig;
import com.fenvimex.platform.data.NBConnect;
import com.fenvimex.platform.data.NBContextManager;
import com.fenvimex.platform.gcm.GcmManager;
import com.fenvimex.platform.plugins.NBUnityConnectPlugin;
import com.fenvimex.platform.sample_games.deprecated.launcher.BrowserBuilder;

import org.json.JSONArray;

public class TestGameActivity extends Activity implements NBPlatformInterface, NBConfig {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        // The listener is set before super.onCreate, ahead of every other platform call.
        NBConnect.getInstance().setEventListener(new MonsterSlayerConnectDelegate());
        super.onCreate(savedInstanceState);
        
        // The activity is registered as main before NBConnect gets it. The same instance is passed
        // for both onCreate arguments and then as the config, and login starts only after that.
        NBContextManager.getInstance().registerMainActivity(this);
        NBConnect.getInstance().onCreate(this, this);
        NBConnect.getInstance().setConfig(this);
        NBConnect.getInstance().loginInBackground();
        NBContextManager.getInstance().preLoadNBPlatformActivity();
        
        GcmManager.Initialize(this, "YOUR_GCM_SENDER_ID");
        GcmManager.GetInstance().onCreate();
    }

    @Override
    protected void onPause() {
        
        super.onPause();
        JLogger.e("Platform", "GameActivity.onPause");
        // NBConnect is told about the pause, then any open browser dialog is dismissed.
        NBConnect.getInstance().onPause();
        BrowserBuilder.getInstance().dismissCurrentBrowserDialog();

    }
    
    @Override
    protected void onResume() {
        
        super.onResume();
        JLogger.e("Platform", "GameActivity.onResume");
        NBConnect.getInstance().onResume();
        // On every resume the activity is registered again as main and the context state is set to
        // ESTATE_MAIN.
        NBContextManager.getInstance().registerMainActivity(this);
        NBContextManager.getInstance().setCurrentContextState(NBContextManager.ESTATE.ESTATE_MAIN);
    }
    
    @Override
    public void onDestroy() {
        
        super.onDestroy();
        JLogger.e("Platform", "GameActivity.onDestroy");
        
        GcmManager.GetInstance().onDestroy();
        
        NBContextManager.getInstance().release();
        
        // System.exit(0) ends the process once GcmManager and the context manager are shut down,
        // so it must stay last.
        System.exit(0);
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
    
    @Override
    public String getGcmActivityClassName() {
        // Returns the platform activity's class name, not this class's.
        return "com.fenvimex.platform.activity.NBPlatformActivity";
    }

    @Override
    public void onReceivePlatformNotify(String message) {

    }

    @Override
    public void onReceivePlatformNotify(NBPlatformInterface.EMESSAGE type, JSONArray message) {
    }

	@Override
	public int getGcmIcon() {
		// The icon's drawable id is looked up by name at run time.
		return NBUnityConnectPlugin.getInstance().getResourceId("gcm_ic_stat_gcm", "drawable");
	}

	@Override
	public int getContentViewResource() {
		return 0;
	}

	@Override
	public Activity getActivity() {
		// The activity serves as its own Activity and Context.
		return this;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public NBConfig.ELOGGING_LEVEL getLoggingLevel() {
		// The logging level and the server URL, tour path and GcmManager server settings all
		// return null, as do the four ad settings below.
		return null;
	}

	@Override
	public String getServerUrlBase() {
		return null;
	}

	@Override
	public String getServerUrlFull() {
		return null;
	}

	@Override
	public String getServerPathTour() {
		return null;
	}

	@Override
	public String getGcmServerUrlBase() {
		return null;
	}

	@Override
	public String getRentavikInterstitialPubId() {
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
