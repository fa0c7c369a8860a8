package com.fenvimex.platform.data;

import android.view.View;

/**
 * Client who need to use Fenvimex Platform can register this event listener using setEventListener() in NBConnect.
 */
public interface NBConnectEventListener {
	/**
	 * Exactly one of these two is called at the end of each login attempt, after onReceiveFenvimexId.
	 */
	public void onConnectionSuccess();
	public void onConnectionFailed();

	/**
	 * Called when the device info has been received from server
	 * 
	 * @param sDeviceInfo String
	 */
	@Deprecated
	public void onReceiveDeviceInfo(String sDeviceInfo);
	
	/**
	 * Called when the fenvimexId has been received from server
	 * 
	 * @param szFenvimexId String
	 */
	public void onReceiveFenvimexId(String szFenvimexId);
	
	/**
	 * Called when registration completed
	 * 
	 */
	public void onRegistrationCompleted();
	
	/**
	 * Called when PLAYER 'is Logged Out' because
	 *  player has logged in with a new fenvimex id
	 * @param szCurrentFenvimexId current Fenvimex id of player
	 */
	public void onPlayerLoggedOutWithNewFenvimexId(String szCurrentFenvimexId);
	
	/**
	 * This event is triggered after viewing Fenvimex Dashboard. 
	 */
	public void onDashboardClosed(View view);
	/**
	 * This event is triggered when Fenvimex Dashboard is opened. 
	 */
	public void onDashboardOpened(View view);
}
