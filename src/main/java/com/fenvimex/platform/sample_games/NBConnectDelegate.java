/*
 * Receives NBConnect's events and writes most of them to the log under the "Platform" tag. The two
 * connection callbacks are ignored. A completed registration is answered by reporting the reward
 * as given.
 */
package com.fenvimex.platform.sample_games;

import android.view.View;

import com.fenvimex.platform.JLogger;
import com.fenvimex.platform.data.NBConnect;
import com.fenvimex.platform.data.NBConnectEventListener;

/**
 * Logs the events reported by the platform.
 */
public class NBConnectDelegate implements NBConnectEventListener {

    /**
     * Both connection callbacks do nothing, not even log.
     */
    @Override
    public void onConnectionSuccess() {
    }

    @Override
    public void onConnectionFailed() {
    }

    @Override
    public void onReceiveDeviceInfo(String szDeviceInfo) {
        JLogger.d("Platform", "NBConnectDelegate.onReceiveDeviceInfo = " + szDeviceInfo);
    }

    @Override
    public void onReceiveFenvimexId(String szFenvimexId) {
        JLogger.d("Platform", "NBConnectDelegate.onReceiveFenvimexId = " + szFenvimexId);
    }

    @Override
    public void onPlayerLoggedOutWithNewFenvimexId(String szFenvimexId) {
        JLogger.d("Platform", "NBConnectDelegate.onPlayerLoggedOutWithNewFenvimexId = " + szFenvimexId);
    }

    /**
     * Only the event is logged; the root view passed in is not used, here or in onDashboardClosed.
     */
    @Override
    public void onDashboardOpened(View fenvimexPlatformRootView) {
        JLogger.d("Platform", "NBConnectDelegate.onDashboardOpened");
    }

    @Override
    public void onDashboardClosed(View fenvimexPlatformRootView) {
        JLogger.d("Platform", "NBConnectDelegate.onDashboardClosed");
    }

    @Override
    public void onRegistrationCompleted() {
         JLogger.d("Platform", "NBConnectDelegate.onRegistrationCompleted");
         // The reward is reported to NBConnect as given as soon as the event arrives, with nothing
         // checked first.
         NBConnect.getInstance().giveRegistrationRewardSuccess();
    }

}
