/*
 * Gives callers one shared object whose methods forward device info, the Fenvimex id and dashboard
 * opening and closing to NBDeviceAuth and NBConnect. It also resolves resource ids by name for the
 * plugin's own screens. closeDashboard runs only after the platform activity has been set up.
 */
package com.fenvimex.platform.plugins;

import android.content.Context;
import android.util.Log;

import com.fenvimex.platform.data.NBConnect;
import com.fenvimex.platform.data.NBContextManager;
import com.fenvimex.platform.data.NBDeviceAuth;

public class NBUnityConnectPlugin {
	private static NBUnityConnectPlugin m_instance;

	private NBUnityConnectPlugin() {
	}
	
	/**
	 * The instance is created on the first call and reused by every later one.
	 */
	public static NBUnityConnectPlugin getInstance() {
		if(m_instance == null) {
			m_instance = new NBUnityConnectPlugin();
		}
		return m_instance;
	}
	
	public String getDeviceInfo() {
		return NBDeviceAuth.GetInstance().getDeviceInfoFromLocal();
	}
	
	public String getFenvimexId() {
		return NBConnect.getInstance().getFenvimexId();
	}
	
	public void openDashboard() {
		NBConnect.getInstance().openDashboardScreen();
	}
	
	public void closeDashboard() {
		// 초기화 되어 있을 때만 실행
		if(NBContextManager.getInstance().getPlatformActivity() != null) {
			NBConnect.getInstance().closeDashboardScreen();
		}
	}
	
	public void tryConnect(String appId, String hashSalt) {
	}
	
	public String tryConnect() {
		return "NBPlatform.jar plugin is working";
	}
	
	public void playerLoggedOutWithNewFenvimexID(String newFenvimexID) {
	}
	
	public void registrationCompleted() {
	}
	
	public void dashboardIsOpening() {
	}
	
	public void dashboardIsClosing() {
	}
	
	/**
	 * Resolves a resource by name and type inside the current context's package, so
	 * ("plugin_input_view", "layout") gives the layout id used by NBInputPageActivity. Both a name
	 * that is not found and any exception yield 0, which callers pass straight on to
	 * setContentView or findViewById.
	 */
	public int getResourceId(String szResName, String szResourceType)
    {
    	int iId = 0;
    	
    	try
    	{
			Context context			= NBContextManager.getInstance().getCurrentContext();
			iId 					= context.getResources().getIdentifier(szResName, szResourceType, context.getPackageName());
    	}
    	catch (Exception e)
		{
    		// on any failure, fall back to 0
    		Log.e("MyTag", "Failure to get drawable id.", e);
		}
    	
    	return iId;
    }
}
