/*
 * Passes the SDK's login callbacks on to one RenrenMobileManager: a login success calls
 * OnLoginSucceed and a cancelled login calls OnLoginFailed.
 */
package com.fenvimex.platform.libs.nbrenren.mobile;

import com.fenvimex.platform.JLogger;
import com.meltavex.mobile.rmsdk.core.RMConnectCenter;

public class RenrenMobileLoginListener implements RMConnectCenter.LoginListener {
	RenrenMobileManager mRenrenMobileManager;
	public RenrenMobileLoginListener(RenrenMobileManager mgr) {
		mRenrenMobileManager = mgr;
	}
	@Override
	public void onLoginSuccess() {
		JLogger.d("Platform","start Renren mobile version login success");
		
		mRenrenMobileManager.OnLoginSucceed();
	}

	@Override
	public void onLoginCanceled() {
		// The manager has no separate cancel event, so a cancelled login reaches its listener as a
		// login error.
		JLogger.d("Platform","start Renren mobile version login canceled");
		
		mRenrenMobileManager.OnLoginFailed();
	}
}
