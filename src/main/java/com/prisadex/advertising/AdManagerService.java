package com.prisadex.advertising;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;

/**
 * The ad service: it owns the ThriftSource that retrieves the application's ads. Its application
 * id and its clean sync are set and started by reflection from the mediation adaptor.
 */
public class AdManagerService extends Service {
    private final AdBinder binder = new AdBinder();
    private ThriftSource source;
    private String applicationId;

    public class AdBinder extends Binder {
        public AdManagerService getService() {
            return AdManagerService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        source = new ThriftSource(this);
        // Registers this service as the manager's; Advertisement and AppEnv reach the cache
        // directory and context through that field, so they need the service created first.
        AdManager.getInstance().mService = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        source.willShutdown();
        // Clears the field only while it still points here, so an instance created meanwhile keeps
        // its registration.
        if (AdManager.getInstance().mService == this) {
            AdManager.getInstance().mService = null;
        }
        super.onDestroy();
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getApplicationVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // No version name when the package lookup fails.
            return "";
        }
    }

    private void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    /** Drops the ads held and retrieves the application's ads again. */
    private void runCleanSync() {
        AdManager manager = AdManager.getInstance();
        // The stored ads are emptied before retrieval starts, so a slot prepared meanwhile finds
        // none rather than the old ones.
        manager.setAds(new ArrayList<Advertisement>());
        manager.sendMessage(0, null);
        source.retrieveAds();
    }
}
