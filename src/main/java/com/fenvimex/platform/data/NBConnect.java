package com.fenvimex.platform.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.fenvimex.platform.JLogger;
import com.fenvimex.platform.NBPlatformInterface;
import com.fenvimex.platform.activity.NBPlatformActivity;
import com.fenvimex.platform.chat.ChatManager;
import com.fenvimex.platform.chat.listener.GameRoomListener;
import com.fenvimex.platform.chat.model.ChatServer;
import com.fenvimex.platform.config.NBConfig;
import com.fenvimex.platform.libs.nbfacebook.FacebookManager;
import com.fenvimex.platform.libs.nbrenren.mobile.RenrenMobileManager;
import com.fenvimex.platform.libs.nbweibo.WeiboManager;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * NBConnect acts as a facade to the user for most of the fenvimex platform processes.
 * As this class is instantiated during the launch of an application, this class
 *  will actually call out to the server to receive the device authorization data.
 * Checking for a valid session will also be done here.
 */
public final class NBConnect {
	/** 
	 * key for intent extra value in dashboard. The value holds the javascript to be executed by the dashboard.
	 */
	public static final String INTENT_EXTRA_KEY_JAVASCRIPT = "com.fenvimex.platform.data.NBConnect.INTENT_EXTRA_KEY_JAVASCRIPT";
	
	private NBDeviceAuth m_cNBDeviceAuth = null;
	private static NBConnect s_cInstance;
	
	private CookieManager m_cCookieManager;
	private CookieSyncManager m_cCookieSyncManager;
	private Hashtable<String, String> m_cHashtableCookies;
	
	private boolean m_bLoggedIn = false;
	private boolean m_bSessionValid; 
	private boolean m_bIsDashboardOpen = false;
	NBConnectEventListener m_pListener;
	
	private int m_iLoginRetries = -1;  // Default to forever.
	
	private NBChatDelegate m_pChatDelegate;
	private ChatServer m_pChatServer;
	private GameRoomListener m_pChatRoomListener;
	
	/**
	 * Add external event listener.
	 * 
	 * @param pListener
	 */
	public void setEventListener(NBConnectEventListener pListener) {
		m_pListener = pListener;
	}
	
	/**
	 * Set config for platform.
	 * @param config
	 */
	public void setConfig(NBConfig config) {
		NBContextManager.getInstance().setConfig(config);
	}

	/**
	 * Get current platform object.
	 * @return
	 */
	public NBPlatformInterface getPlatformInterface() {
		return NBContextManager.getInstance().getPlatformInterface();
	}
	
	/**
	 * @param pPlatformInterface
	 */
	public void setPlatformInterface(NBPlatformInterface pPlatformInterface) {		
		NBContextManager.getInstance().setPlatformInterface(pPlatformInterface);
	}
	
	/**
	 * Caller is expected to call this method from 'Activity' object's onCreate method.
	 * @param mainActivity
	 * @param platformInterface
	 */
	public void onCreate(Activity mainActivity, NBPlatformInterface platformInterface) {
		JLogger.d("NBConnect.onCreate");
			
		// This method should be called firstly
		setPlatformInterface(platformInterface);
		NBContextManager.getInstance().registerMainActivity(mainActivity);
		NBContextManager.getInstance().setCurrentContext(mainActivity);
		NBContextManager.getInstance().setCurrentContextState(NBContextManager.ESTATE.ESTATE_MAIN);		

		// cookies
		m_cCookieManager = CookieManager.getInstance();
		// CookieSyncManager must be created before sync, startSync or stopSync are used, so
		// onCreate has to come before onResume, onPause and the stash methods.
		m_cCookieSyncManager = CookieSyncManager.createInstance(NBContextManager.getInstance().getCurrentContext());
		m_cHashtableCookies = new Hashtable<String, String>();

		// init device
		m_cNBDeviceAuth = getDevice();
		
		JLogger.e("Platform", "NBConnect.onCreate");
	}

	/**
	 * Caller is expected to call this method from 'Activity' object's onResume method.
	 */
	public void onResume() {
		JLogger.e("Platform", "NBConnect.onResume");
		// The main activity pauses while the dashboard is shown and resumes when it closes, so
		// isDashboardOpen reports false while that activity is in the foreground.
		m_bIsDashboardOpen = false;
		// cookies
		m_cCookieSyncManager.startSync();
	}
	
	/**
	 * Caller is expected to call this method from 'Activity' object's onPause method.
	 */
	public void onPause() {
		JLogger.e("Platform", "NBConnect.onPause");
		m_bIsDashboardOpen = true;

		// cookie
		m_cCookieSyncManager.stopSync();
	}
	
	/**
	 * Caller is expected to call this method from 'Activity' object's onActivityResult method.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		JLogger.e("Platform", "NBConnect.onActivityResult");
		FacebookManager.onActivityResult(requestCode, resultCode, data);
		if (WeiboManager.getInstance() != null) {
			WeiboManager.getInstance().authorizeCallback(requestCode, resultCode, data);
		}
		RenrenMobileManager.onActivityResultForAll(requestCode, resultCode, data);
	}
	
	/**
	 * Saves the current cookie string for a URL so it can be restored after cookies are cleared; a
	 * URL with no cookie leaves any earlier stash untouched.
	 */
	public synchronized void stashCookie(String szBaseUrl) {
		if (szBaseUrl != null) {
			String szCookie = m_cCookieManager.getCookie(szBaseUrl); 
			if (szCookie != null) {
				m_cHashtableCookies.put(szBaseUrl, szCookie);
				JLogger.d("Platform", "Cookie: stashing: " + szBaseUrl + " > " + szCookie);
			}
		}
	}
	
	/**
	 * Writes back the stashed cookie and forces a sync so a web view sees it at once; a URL never
	 * stashed is left as it is.
	 */
	public synchronized void unstashCookie(String szBaseUrl) {
		if (szBaseUrl != null) {
			String szCookie = m_cHashtableCookies.get(szBaseUrl);
			JLogger.d("Platform", "Cookie: unstashing: " + szBaseUrl + " > " + szCookie);

			if (szCookie != null) {
				m_cCookieManager.setCookie(szBaseUrl, szCookie);
			}
			m_cCookieSyncManager.sync();
									
			JLogger.d("Platform", "Cookie: now: " + szBaseUrl + " > " + m_cCookieManager.getCookie(szBaseUrl));
		}
	}
	
	/**
	 * Pass false to keep stashed cookies so unstashCookie can restore them afterwards.
	 */
	public void removeAllCookie(boolean bClearStash) {
		JLogger.v(NBSettings.GetInstance().getLogTag(), "Cookie: NBConnect remove all cookies");
		m_cCookieManager.removeAllCookie();
		if (bClearStash) {
			m_cHashtableCookies.clear();
		}
	}
	
	/**
	 * Notifies the listener that the dashboard was closed.
	 * @param v
	 */
	public void onDashboardClosed(View v){
		if (m_pListener != null)
			m_pListener.onDashboardClosed(v);
	}
	
	/**
	 * Notifies the listener that the dashboard was opened.
	 * @param v
	 */
	public void onDashboardOpened(View v){
		if (m_pListener != null)
			m_pListener.onDashboardOpened(v);
	}
	
	/**
	 * Blocking network sequence shared by login() and loginInBackground(); it must not run on the
	 * UI thread.
	 */
	private void tryConnect()
	{
		Log.d("Platform", "NBConnect.tryConnect.");
		
		String szDevice = null;
		Context context;
		int iRetries = 0;
		// Loops until local device info is non-empty; with m_iLoginRetries at -1 this never gives
		// up, so a server that never answers keeps this thread spinning forever.
		do {
			try {
				context = NBContextManager.getInstance().getCurrentContext();
				Log.d("Platform", "NBConnect.tryConnect. Android Context: " + context);
				szDevice = NBDeviceAuth.GetInstance(context).getDeviceInfoFromLocal();
	
				// A null context skips the server request, but the loop still counts the attempt
				// and tries again.
				if ((context != null))
				{
					// The server is asked only when no device info is cached locally; the value is
					// then reread from local storage rather than taken from the request.
					if (null == szDevice || TextUtils.isEmpty(szDevice))
						NBDeviceAuth.GetInstance(context).requestDeviceInfoFromServer();
	
					szDevice = NBDeviceAuth.GetInstance(context).getDeviceInfoFromLocal();
				}
				
				JLogger.i("Platform", "retrying : " + iRetries + " requestDeviceInfoFromServer = " + szDevice);
			}
			catch (Exception e) {
				JLogger.e("Platform", "NBConnect.login exception: " + e.getMessage(), e);
			}
	
			// Only request in x retries
			if((m_iLoginRetries > -1)) {
				// With a retry limit of N the body runs N+1 times in total (iRetries 0..N), so
				// setLoginRetries(0) still makes one attempt.
				if (iRetries >= m_iLoginRetries)
					break;
		    }
			iRetries++;
		} while (null == szDevice || TextUtils.isEmpty(szDevice));
		
		/**
		 * DEVICE TRIGGER
		 */
		if ( szDevice == null )
			szDevice = "";
		
		if (m_pListener != null) {
			JLogger.i("Platform", "m_pListener.onReceiveDeviceInfo(szDevice)");
			m_pListener.onReceiveDeviceInfo(szDevice);
		}
		
		/**
		 * NUBEEID TRIGGER
		 */
		String szFenvimexId = null;
		iRetries = 0;
		// Asks the server for the fenvimex id on every pass, even if one is already known, and stops
		// once getFenvimexId returns a non-empty value or the retry limit is reached.
		do {
			try {
				context = NBContextManager.getInstance().getCurrentContext();
				if((context != null) ) {
					NBDeviceAuth.GetInstance(context).requestFenvimexIdFromServer();
					szFenvimexId = NBDeviceAuth.GetInstance(context).getFenvimexId();
				}			
				JLogger.e("Platform", "retrying : " + iRetries + " requestFenvimexIdFromServer = " + szFenvimexId);
				
			} catch (Exception e) {
				JLogger.e("Platform", "NBConnect.login exception: " + e.getMessage(), e);
			}

			// Only request in x retries
			if (m_iLoginRetries > -1) {
				if (iRetries >= m_iLoginRetries)
					break;
		    }
			iRetries++;
		} while ((szFenvimexId == null || TextUtils.isEmpty(szFenvimexId)));
		
		// Only a non-empty fenvimex id counts as logged in.
		if (!TextUtils.isEmpty(szFenvimexId))
			m_bLoggedIn = true;
		else
			m_bLoggedIn = false;
		
		if (szFenvimexId == null)
			szFenvimexId = "";
		
		if ( m_pListener != null )
			m_pListener.onReceiveFenvimexId(szFenvimexId);

		// Check
		if (m_pListener != null ) {
			if (m_bLoggedIn)
				m_pListener.onConnectionSuccess();
			else
				m_pListener.onConnectionFailed();
		}
	}
	/**
	 * Login in background
	 * 
	 */
	public void loginInBackground()
	{
		JLogger.d("Platform", "Try to login backgroud");
		// Runs tryConnect off the calling thread, so listener callbacks arrive on this background
		// thread, not the UI thread.
		Thread t = new Thread(new Runnable() {
		    @Override
		    public void run() {
		    	tryConnect();
		    }
		});
		
		t.start();
	}
	
	/**
	 * Login to fenvimex server. If login succeeded, this method will return true
	 * otherwise this method will return false.
	 * @return
	 */
	public boolean login() {
		// Blocks the caller until both retry loops finish, which with the default -1 may be never.
		tryConnect();
		return m_bLoggedIn;
	}
	
	/**
	 * To get known user data from server, first request to get fenvimex id again from fenvimex server.
	 * Then if fenvimex id is equal to known fenvimex id of user, then know user can play as usual.
	 * If not, we should inform user that fenvimex id is changed and user data will be recovered with new fenvimex id.
	 * 
	 * @return true if user session is valid and false otherwise.
	 */
	public boolean validateSession() {
		// The id must be read before requestFenvimexIdFromServer, which may replace it; the
		// comparison relies on that order.
		String szFenvimexId = m_cNBDeviceAuth.getFenvimexId();
		
		m_cNBDeviceAuth.requestFenvimexIdFromServer();
		m_bSessionValid = false;
		// No previously known id means the session is treated as invalid, even if the server now
		// returns one.
		if (szFenvimexId == null || TextUtils.isEmpty(szFenvimexId)) {
			m_bSessionValid = false;
		} else {
			m_bSessionValid = szFenvimexId.equals(m_cNBDeviceAuth.getFenvimexId());
		}
		JLogger.e("Platform","validateSession fenvimexId: " + szFenvimexId + " server fenvimexId: " + m_cNBDeviceAuth.getFenvimexId());
		
		return m_bSessionValid;
	}

	/**
	 * return current instance of this object.
	 * @return 
	 */
	public static NBConnect getInstance() {
		// Lazy creation without locking; two threads calling this at the same moment could each
		// build an instance.
		if (s_cInstance == null) {
			s_cInstance = new NBConnect();
		}
	    return s_cInstance;
	}

	/**
	 * @return device info stored locally, or null if there is no device auth.
	 */
	public String GetDeviceInfo() {
		return m_cNBDeviceAuth == null ? null : m_cNBDeviceAuth.getDeviceInfoFromLocal();
	}
	
	/** 
	 * @return NBDeviceAuth of this device.
	 */
	public NBDeviceAuth getDevice() {
		// Device auth is looked up once and cached; later context changes do not replace it.
		if (m_cNBDeviceAuth == null) {
			Context context = NBContextManager.getInstance().getCurrentContext();
			m_cNBDeviceAuth = NBDeviceAuth.GetInstance(context);
			if (m_cNBDeviceAuth == null)
				JLogger.e("Platform", "NBConnect.getDevice ERROR! m_cNBDeviceAuth is NULL!");
			if (NBContextManager.getInstance().getMainActivity() == null)
				JLogger.e("Platform", "NBConnect.getDevice ERROR! MainActivity is NULL, you must register MainActivity in NBContextManager");
		}
		
		return m_cNBDeviceAuth;
	}
	
	/**
	 * Check if login success
	 * Must be called after login(), else it will be false.
	 * @return
	 */
	public boolean isLoggedIn() {
		return m_bLoggedIn;
	}
	
	/**
	 * Number of retries the Login request should try to connect to the server 
	 * Default -1 (try forever)
	 */
	public void setLoginRetries(int iRetries) {	
		// Any negative value is normalised to -1, meaning retry forever.
		if (iRetries < 0){
			m_iLoginRetries = -1;
		}
		else {
		m_iLoginRetries = iRetries;
		}
	}
	
	/**
	 * @return String user's fenvimex id.
	 */
	public String getFenvimexId() {
		JLogger.d("Platform", "NBConnect.getFenvimexId");
		JLogger.d("Platform", "device auth "+m_cNBDeviceAuth + " id: "+(m_cNBDeviceAuth != null ? m_cNBDeviceAuth.getFenvimexId() : null)+" login: "+m_bLoggedIn);
		// Returns null until a login has marked the user logged in, even if device auth already
		// holds an id.
		return m_cNBDeviceAuth != null && m_bLoggedIn ? m_cNBDeviceAuth.getFenvimexId() : null;
	}

	/**
	 * @return String user's person.
	 */
	public String getPersonString() {
		return m_cNBDeviceAuth != null && m_bLoggedIn ? m_cNBDeviceAuth.getPerson() : null;
	}
	
	/**
	 * @return String user's person signature.
	 */
	public String getPersonStringSignature() {
		return m_cNBDeviceAuth != null && m_bLoggedIn ? m_cNBDeviceAuth.getPersonSignature() : null;
	}
	
	/**
	 * This method check if current user is registered on the platform server
	 * 
	 * @return boolean true if user is registered else false
	 */
	public boolean isRegistered() {

		return m_cNBDeviceAuth != null ? m_cNBDeviceAuth.isUserRegistered() : false;
	}	

	/**
	 * Open Dashboard Screen with the tour page
	 * 
	 */
	public void openDashboardScreenTourPage()
	{		
		NBConfig config = NBContextManager.getInstance().getConfig();
		String szUrl = config.getServerUrlFull() + config.getServerPathTour();

		// Key "0" carries a script that sends the dashboard web view to the tour page.
		String szJavascript = "window.location='"+ szUrl + "';";
		Hashtable<String, String> pJavascripts = new Hashtable<String, String>();
		pJavascripts.put("0", szJavascript);

		openDashboardScreen(INTENT_EXTRA_KEY_JAVASCRIPT, pJavascripts);		
	}
	
	/**
	 * Open Dashboard Screen with extra data
	 * @param szIntentExtraKey : extra key
	 * @param pIntentExtraValue : extra value, send to platform web view javascript if type
	 * equals hashtable<String, String>
	 * @see NBConnect#INTENT_EXTRA_KEY_JAVASCRIPT 
	 */
	public void openDashboardScreen(String szIntentExtraKey, Hashtable<String, String> pIntentExtraValue)
	{
		Bundle pBundle = new Bundle();		
		if (pIntentExtraValue != null) {
			Set<Map.Entry<String, String>> elements = pIntentExtraValue.entrySet();
			for (Map.Entry<String, String> element : elements) {
				pBundle.putString(element.getKey(),  element.getValue());
			}
		}
		openDashboardScreen(szIntentExtraKey, pBundle);
	}
	
	/**
	 * Open Dashboard Screen with extra bundle data
	 * @param szIntentExtraKey
	 * @param pIntentExtraValue
	 */
	public void openDashboardScreen(String szIntentExtraKey, Bundle pIntentExtraValue)
	{
		try {
			Context context = NBContextManager.getInstance().getCurrentContext();
			Intent intent = new Intent(context, NBPlatformActivity.class);
			if( (szIntentExtraKey != null) && (pIntentExtraValue != null)) {
				intent.putExtra(szIntentExtraKey, pIntentExtraValue);
			}
			// The state becomes PLATFORM only after startActivity returns; if it throws, the state
			// and listener are left unchanged.
			context.startActivity(intent);
			
			NBContextManager.getInstance().setCurrentContextState(NBContextManager.ESTATE.ESTATE_PLATFORM);
			
			View v = NBContextManager.getInstance().getNBPlatformRootLayout();
			onDashboardOpened(v);
			
		} catch (Exception e) {
			JLogger.e("Platform", "openDashboardScreen", e);
		}
	}

	/**
	 * Open Dashboard Screen
	 * 
	 */
	public void openDashboardScreen()
	{
		openDashboardScreenTourPage();	
	}
	
	/**
	 * Close Dashboard Screen.
	 * 
	 */
	public void closeDashboardScreen()
	{
		// Session validation makes a server request, so it runs on its own thread; the activity
		// switch below proceeds without waiting for it.
		new Thread() {
			@Override
			public void run() {
				boolean bSessionValid = validateSession();
				if((!bSessionValid) && (m_pListener != null)) {
					// Passes the id now held by device auth, which is the one the server just
					// returned.
					m_pListener.onPlayerLoggedOutWithNewFenvimexId(m_cNBDeviceAuth.getFenvimexId());
				}
			}
		}.start();

		// return to Main Activity from Platform Activity
		Activity currentActivity = NBContextManager.getInstance().getCurrentActivity();	
		
		NBPlatformInterface mainActivity = NBContextManager.getInstance().getPlatformInterface();
		
		Intent intent = new Intent();
		intent.setClass(currentActivity,
				mainActivity.getClass());
		
		// REORDER_TO_FRONT brings the existing main activity instance forward instead of starting
		// a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		currentActivity.startActivity(intent);
			
		NBContextManager.getInstance().setCurrentContextState(NBContextManager.ESTATE.ESTATE_MAIN);
		
		View v = NBContextManager.getInstance().getNBPlatformRootLayout();
		onDashboardClosed(v);
	}
	
	/**
	 * @return boolean
	 */
	public synchronized boolean isDashboardOpen() {
		return m_bIsDashboardOpen;
	}
	
	/**
	 * Notifies the listener that registration was completed.
	 */
	public void giveRegistrationReward() {
		if (m_pListener != null)
			m_pListener.onRegistrationCompleted();
	}
	
	/**
	 * Tells the platform web view that the reward was given.
	 */
	public void giveRegistrationRewardSuccess() {
		NBPlatformActivity activity = (NBPlatformActivity) NBContextManager.getInstance().getPlatformActivity();
		if (activity != null)
			activity.sendJavascript("window.rewardUtil.giveRewardSuccess();");
		else
			JLogger.e("Platform", "NBConnect.giveRegistrationRewardSuccess ERROR!");
	}
	
	/**
	 * Tells the platform web view that giving the reward failed.
	 */
	public void giveRegistrationRewardFail() {
		NBPlatformActivity activity = (NBPlatformActivity) NBContextManager.getInstance().getPlatformActivity();
		if (activity != null)
			activity.sendJavascript("window.rewardUtil.giveRewardFail();");
		else
			JLogger.e("Platform", "NBConnect.giveRegistrationRewardFail ERROR!");
	}
	
	/**
	 * Checks whether the given package is installed.
	 * @param szPackageName
	 */
	public boolean canOpenUrl(String szPackageName) {
		// Despite the name, the argument is a package name and the check is whether that package
		// is installed.
		Context context = NBContextManager.getInstance().getCurrentContext();
		PackageManager pm = context.getPackageManager();
		
		boolean app_installed = false;
		try {
			pm.getPackageInfo(szPackageName,
					PackageManager.GET_ACTIVITIES);
			
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {}
		
		return app_installed;
    }
	
	/**
	 * Checks the URL Schemes against installed games and returns a String.
	 * 
	 * @return HashMap<String, String>
	 */
	public HashMap<String, String> checkGamesRewardsClaimed(List<String> gameURLs) {
		HashMap<String, String> result = new HashMap<String, String>();

		// Result codes per entry: "0" not installed, "1" installed but unclaimed, "2" installed
		// and claimed.
		for (String szUrl : gameURLs) {
			boolean bOpen = canOpenUrl(szUrl);
			if (!bOpen) {
				result.put(szUrl, "0"); // not installed
				continue;
			}
			
			boolean bClaimed = isGameRewardClaimedForURL(szUrl);
			if(bClaimed) {
				result.put(szUrl, "2"); // installed & claimed
				continue;
			}
			else {
				result.put(szUrl, "1"); // installed & unclaimed
			}
		}
		
		return result;
	}
	
	/**
	 * @return boolean
	 */
	public boolean isGameRewardClaimedForURL(String szUrl) {		
		Context context = NBContextManager.getInstance().getCurrentContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String szKey = "gamerewards_" + szUrl;
		// Any stored value counts as claimed; -1 is the default returned when the key is absent.
		int iReward = prefs.getInt(szKey, -1);
		
		if( iReward == -1) {
			return false;
		}
		return true;
	}
	
	/**
	 * Marks the game reward for the given URL as claimed.
	 */
	public void setGameRewardClaimedForURL(String szUrl) {
		Context context = NBContextManager.getInstance().getCurrentContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String szKey = "gamerewards_" + szUrl;
		prefs.edit().putInt(szKey, 1).commit();
	}

	/**
	 * Chat
	 */
	public void setChatDelegate(NBChatDelegate pChatDelegate) {
		m_pChatDelegate = pChatDelegate;
	}
	
	public NBChatDelegate getChatDelegate() {
		return m_pChatDelegate;
	}
	
	public ChatServer getChatServer() {
		return m_pChatServer;
	}
	
	public void loadGameChat(String szRoomId) {
		// Detaches the listener from the previous server before replacing it, so old room events
		// stop arriving.
		if ((m_pChatServer != null) && (m_pChatRoomListener != null))
			m_pChatServer.unregisterEventListener(m_pChatRoomListener);

		m_pChatRoomListener = new GameRoomListener();
		m_pChatRoomListener.setGameChatRoomLoading(true);	// Game
		m_pChatRoomListener.setRoomId(szRoomId);
		
		// Load Chat Room
		ChatManager pChatManager = ChatManager.GetInstance();
		NBDeviceAuth pDevice = NBDeviceAuth.GetInstance();
		JSONObject pServers = pDevice.requestChatServerList();

		// Find server with the lowest count
		m_pChatServer = pChatManager.getServerWithLowestCount(pServers);	
		m_pChatServer.registerEventListener(m_pChatRoomListener);
		m_pChatServer.connect();
	}
	
	public void chatSendMessage(String szMessage) {
		if (m_pChatServer != null)
			m_pChatServer.doSendMessage(m_pChatRoomListener.getRoomId(), szMessage);
	}
}
