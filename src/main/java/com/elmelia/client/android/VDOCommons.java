/*
 * Builds and signs the ad-server playlist URL and reads the server-sent "chsettings"
 * configuration, falling back to built-in defaults. getPlaylistUrl resets the URL templates, fills
 * the [vdo_*] placeholders from device, network, timing and API-key values, then replaces the t
 * parameter with an MD5 signature. The return* getters each look up one key from PropertyList's
 * "chsettings" map and return the matching constant when the key is missing, empty or unreadable.
 * The remaining helpers share an ad-in-progress flag kept in PropertyList, send tracker URLs, and
 * route ad-finished callbacks to VDO.
 */
package com.elmelia.client.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class VDOCommons {
	/**
	 * Built-in defaults returned by the chsettings getters below when the server sends no usable
	 * value for the matching key.
	 */
	static final double VDO_MINIMUM_AD_TIMEOUT = 3.0;
	static final double VDO_BG_ALPHA = 0.65;
	static final int VDO_SKIP_AFTER = 2;
	static final int VDO_AD_PREPP_AFTER = 300;
	static final int VDO_ANIM = 1;
	static final String VDO_AD_TITLE = "Advertisement";
	static final int VDO_PREAPP_TIMEOUT = 5;
	static final int VDO_BUFFER_KILL_TIMER = 10;
	static final int VDO_IDLE_TTM_TIMER = 10;
	static final double AD_ANIM_PERIOD = 0.5;
	static final int VDO_SK_BTN_LOC = 0;
	static final int VDO_SK_BAR_LOC = 0;
	static final Boolean VDO_AD_TRANS_TAKEOVER = true;
	
	
//	 Status bar height constants for low, medium, high density
	private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;		     
	private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;		     
	private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;
	
	final static int LIVE_SERVER_TEST = 0;
	final static int DEV_PACKAGE = 0;
	final static int SLOW_SERVER_TEST = 0;
	final static String PLAYLIST_VER = "2_8_A";
	
	/**
	 * Distinct integer codes, one per ad message kind; each value must stay unique.
	 */
	static final int MESSAGE_TYPE_DATA_INTERSTITIAL = 1;
	static final int MESSAGE_TYPE_DATA_INTERSTITIAL_WITH_SPLASH = 2;
	static final int MESSAGE_TYPE_DATA_BANNER = 3;
	static final int MESSAGE_TYPE_DATA_BANNER_CLICK = 4;
	static final int MESSAGE_DISMISS_SPLASH = 5;
	static final int MESSAGE_FAILURE_AD_DISMISS_SPLASH = 6;
	static final int MESSAGE_FAILURE_AD_CLEAN_EXIT = 7;
	static final int MESSAGE_AD_DATA_RECEIVED = 8;
	static final int MESSAGE_NO_AD_DATA_RECEIVED = 9;
		   
	/**
	 * Both templates stay null until getURL runs; getPlaylistUrl calls it first, so callers there
	 * never see null.
	 */
	static String VDOADS_API_URI = null;
	static String AD_FETCH_URI = null;
	
	static boolean initialized = false;
	/**
	 * Until initialize succeeds, this placeholder value is what createInitReplaceMap puts into the
	 * di parameter.
	 */
	static String devId = "noinit";
	
	/**
	 * Regular expressions rather than plain text: the brackets are escaped so that replaceAll and
	 * replaceFirst match the literal placeholder, e.g. "[vdo_ver]" in the template.
	 */
	static final String REPLACE_STR_KEY_VER = "\\[vdo_ver\\]";
	static final String REPLACE_STR_KEY_DEVTYPE = "\\[vdo_dt\\]";
	static final String REPLACE_STR_KEY_DEVID = "\\[vdo_di\\]";
	static final String REPLACE_STR_KEY_NT = "\\[vdo_nt\\]";
	static final String REPLACE_STR_KEY_OS = "\\[vdo_os\\]";
	static final String REPLACE_STR_KEY_AK = "\\[vdo_ak\\]";
	static final String REPLACE_STR_KEY_SIGN = "\\[vdo_sign\\]";
	static final String REPLACE_STR_KEY_ST = "\\[vdo_st\\]";
	static final String REPLACE_STR_KEY_DUR = "\\[vdo_du\\]";
	static final String REPLACE_STR_KEY_ADID = "\\[vdo_ai\\]";
	static final String REPLACE_STR_KEY_TS = "\\[vdo_ts\\]";
	static final String REPLACE_STR_KEY_ADTYPE = "\\[vdo_at\\]";
	static final String REPLACE_STR_KEY_CID = "\\[vdo_ci\\]";
	static final String REPLACE_STR_KEY_CHID = "\\[vdo_chi\\]";
	static final String REPLACE_STR_KEY_MEAS = "\\[vdo_measure\\]";
	
	
	/**
	 * Initialize device id
	 *
	 */
	static synchronized void initialize(Context ctx)
	{
		// Runs at most once per process; later calls return without reading the ID again, and the
		// method is synchronized so two first callers cannot interleave.
		if (!initialized)
		{
			devId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID); 
			// Settings.Secure.getString can return null, so a fixed marker is stored instead and
			// the di parameter is never null.
			if (devId == null)
			{
				devId = "NO_ID_FROM_ANDROID";
			}
			// The same ID is copied into Elmelia.devId so that class sees the value stored here.
			Elmelia.devId = devId;
			initialized = true;
		}
	}
	
	public static void getURL()
	{
		// Each call overwrites both templates with fresh copies containing the [vdo_*]
		// placeholders; the t placeholder must stay last, after "&t=", because signUrl signs
		// everything between '?' and it.
		VDOADS_API_URI = new String("https://serve.adserver.example/adserver/appResolver.php?ver=[vdo_ver]&di=[vdo_di]&ak=[vdo_ak]&nt=[vdo_nt]&dt=[vdo_dt]&al=0.0&lo=0.0&lt=0.0&st=[vdo_st]&du=[vdo_du]&rf=1&os=[vdo_os]&t=[vdo_sign]");
	    AD_FETCH_URI = new String("https://serve.adserver.example/adserver/html5/adFetch/?output=xhtml");
	}
	
	static String getPlaylistUrl(String apiKey,Context ctx)
	{
		// getURL must run before replaceVars, because replaceVars reads VDOADS_API_URI; signing
		// comes last so the signature covers the already-substituted values.
		getURL();
		Map<String,String> replaceMap = createInitReplaceMap(apiKey,ctx);
		String playlistUrlStr = replaceVars(VDOADS_API_URI, replaceMap);
		return signUrl(playlistUrlStr);
	}
	
	static String signUrl(String urlStr)
	{
		
		// Without a '?', indexOf returns -1 and startIdx becomes 0, so the signed span would start
		// at the beginning of the string. Example: for "p?a=1&t=[vdo_sign]", startIdx is 2 and
		// endIdx is 5.
		int startIdx = urlStr.indexOf('?') + 1;
		int endIdx = urlStr.indexOf("&t=");
		String sign = "";
		// Signs only when "&t=" comes after the query start; otherwise sign stays empty and the
		// placeholder is simply removed. Continuing the example, toSign is "a=1" followed by the
		// fixed suffix.
		if (startIdx >= 0 && startIdx < urlStr.length() && endIdx > startIdx && endIdx < urlStr.length()) {
			String toSign = urlStr.substring(startIdx, endIdx) + "SIGNING_SALT_PLACEHOLDER" ; 
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				// getBytes uses the platform default charset; the MD5 result is turned into
				// lowercase hex by convertDigest.
				sign = convertDigest(md.digest(toSign.getBytes()));
				Elmelia.VLog.x("Elmelia:signTrk", "md5:" + sign + ". str:" + urlStr);
			} catch (Exception e) {
				Elmelia.VLog.i("Elmelia","Exception while creating digest");
			}
		}
		// Only the first [vdo_sign] is replaced. If digest creation threw, the URL still goes out
		// with an empty t value.
		return urlStr.replaceFirst(VDOCommons.REPLACE_STR_KEY_SIGN, sign);
	}
	
	static Map<String, String> createInitReplaceMap(String apiKey,Context ctx)
	{
		Map<String, String> replaceMap = new HashMap<String, String>();
		// Stays "unknown" when any step below throws, for example when the network-state
		// permission is missing or a NetworkInfo is null.
		String ntype = "unknown";
		try {
	    	ConnectivityManager connec = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo  wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        NetworkInfo  mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        
	        // Wi-Fi is tested first, so a device with both Wi-Fi and mobile data reports "wifi".
	        // Mobile is tested with isAvailable, not isConnected.
	        if (wifi.isConnected()) {
	        	ntype = "wifi";
	        } else if (mobile.isAvailable()) {
	        	ntype = "carrier";
	        } else {
	        	ntype = "unknown";
	        }
		}
		catch(Exception e)
		{
			Elmelia.VLog.d("ELMELIA","No permission to access network state");
		}
		
		Elmelia.VLog.d("ELMELIA",Build.VERSION.RELEASE);
		Elmelia.VLog.d("ELMELIA", "network type = " +  ntype);
		Elmelia.VLog.d("ELMELIA", "StartTime = " +  VDO.getStartTimeSec(ctx));
		// Duration is whole seconds since VDO's stored start time. Example: start 1000, now
		// 1060000 ms gives 1060 - 1000 = 60.
		Elmelia.VLog.d("ELMELIA", "Duration " + (System.currentTimeMillis() / 1000 - VDO.getStartTimeSec(ctx)));
		
		replaceMap.put(REPLACE_STR_KEY_VER, PLAYLIST_VER);
		try {
			// The model is URL-encoded because it can contain spaces; "Pixel 5" becomes
			// "A_Pixel+5". If encoding threw, no DEVTYPE entry would be added and [vdo_dt] would
			// stay in the URL.
			replaceMap.put(REPLACE_STR_KEY_DEVTYPE,URLEncoder.encode("A_" + Build.MODEL ,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
		// Reads the static devId, so the value is "noinit" unless initialize has already run.
		replaceMap.put(REPLACE_STR_KEY_DEVID, devId);
		replaceMap.put(REPLACE_STR_KEY_NT, ntype);
		replaceMap.put(REPLACE_STR_KEY_ST, ""+ VDO.getStartTimeSec(ctx));
		replaceMap.put(REPLACE_STR_KEY_DUR, "" + (System.currentTimeMillis() / 1000 - VDO.getStartTimeSec(ctx)));
		// Unlike the model, the OS release string is inserted without URL encoding.
		replaceMap.put(REPLACE_STR_KEY_OS, Build.VERSION.RELEASE);
		replaceMap.put(REPLACE_STR_KEY_AK, apiKey);
		return replaceMap;
	}
	
	/**
	 * Each map key is treated as a regular expression and every match is replaced. HashMap gives
	 * no fixed key order, so the result assumes no replacement value itself contains another
	 * placeholder.
	 */
	static String replaceVars(String in, Map<String,String> replacementMap) {
		String out = in;
		for (String from: replacementMap.keySet()) {
			out = out.replaceAll(from, replacementMap.get(from));
		}
		Elmelia.VLog.x("Elmelia", in + " converted to " + out);
		return out;
	}
	
	/**
	 * Converts a byte array to a string, following the usual MD5 conventions.
	 */
	static String convertDigest(byte[] digest) {
		StringBuffer hexDigest = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			// Bytes are signed in Java, so & 0xFF maps them to 0..255. Values below 0x10 get a
			// leading zero so every byte gives two hex digits; for example 0x0A gives "0a", and an
			// MD5 digest always gives 32 characters.
			if ((digest[i] & 0xFF) < 0x10)
				hexDigest.append("0");

			hexDigest.append(Integer.toHexString(digest[i] & 0xFF));
		}
		return hexDigest.toString();
	}
	
	/**
	 * Acquires server returned time out for waiting on pre app ad.
	 * @return pre app time out as observed from server
	 */
	static int returnPreAppTimeOut()
	{
		// Defaults to 5 seconds when chsettings or the key is missing.
		int preAppTimeOut = 5;
		HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
		if(chSettings != null)
		{
			String prcTimeOut = (String)chSettings.get("preapptimeout");
			if(prcTimeOut != null)
			{
				preAppTimeOut = Integer.parseInt(prcTimeOut);
				// Zero is read as "not set" and gives 5; other values are clamped to 2..20. For
				// example, "1" gives 2, "30" gives 20, and "7" stays 7.
				if(preAppTimeOut != 0) {
					if(preAppTimeOut < 2)
					{
						preAppTimeOut = 2;
					}
					else if(preAppTimeOut > 20)
					{
						preAppTimeOut = 20;
					}
				} 
				else
				{
					preAppTimeOut = 5;
				}
			}
		}
		return preAppTimeOut;
	}

	/**
	 * Acquires the include host string for caching.
	 * @return Include host string
	 */
	static String[] returnCacheIncludeHost()
	{
		String[] cacheIncList = null;
		HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
		if(chSettings != null)
		{
			// Each of the four cache-host getters returns null, not an empty array, when
			// chsettings or its key is missing.
			ArrayList<Object> cache_include_host_substring = (ArrayList<Object>)chSettings.get("cache_include_host_substring");
			if (cache_include_host_substring != null)
				cacheIncList = convertObjectToString(cache_include_host_substring.toArray());
		}
		return cacheIncList;
	}
	
	/**
	 * Acquires the exclude host string for caching.
	 * @return exclude host string
	 */
	static String[] returnCacheExcludeHost()
	{
		String[] cacheExcList = null;
		HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
		if(chSettings != null)
		{
			ArrayList<Object> cache_exclude_host_substring = (ArrayList<Object>)chSettings.get("cache_exclude_host_substring");
			if (cache_exclude_host_substring != null)
				cacheExcList = convertObjectToString(cache_exclude_host_substring.toArray());
		}
		return cacheExcList;
	}
	
	/**
	 * Acquires the include non host string for caching.
	 * @return include non host string
	 */
	static String[] returnCacheIncludeNonHost()
	{
		String[] cacheIncList = null;
		HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
		if(chSettings != null)
		{
			ArrayList<Object> cache_include_nonhost_substring = (ArrayList<Object>)chSettings.get("cache_include_nonhost_substring");
			if (cache_include_nonhost_substring != null)
				cacheIncList = convertObjectToString(cache_include_nonhost_substring.toArray());
		}
		return cacheIncList;
	}
	
	/**
	 * Acquires the exclude non host string for caching.
	 * @return exclude non host string
	 */
	static String[] returnCacheExcludeNonHost()
	{
		String[] cacheExcList = null;
		HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
		if(chSettings != null)
		{
			ArrayList<Object> cache_exclude_nonhost_substring = (ArrayList<Object>)chSettings.get("cache_exclude_nonhost_substring");
			if (cache_exclude_nonhost_substring != null)
				cacheExcList = convertObjectToString(cache_exclude_nonhost_substring.toArray());
		}
		return cacheExcList;
	}
	
	/**
	 * Converts an array of object to array of strings
	 * @param in Object array which has to be converted to string array
	 * @return array of string
	 */
	static String[] convertObjectToString(Object[] in)
	{
		// Every element must be non-null, because toString is called on each one.
		String[] returnStr = new String[in.length];
		for(int i = 0;i < in.length;i++)
			returnStr[i] = in[i].toString();
		return returnStr;
	}
	
	/**
	 * Acquires the video title for displaying the top label
	 * @return title string
	 */
	static String returnAdTitle()
	{
		HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
		if(chSettings != null)
		{
			// A custom title is used only when the server sends one; an empty string is returned
			// as is.
			String title = (String)chSettings.get("vdoTitle");
			if(title != null)
				return title;
		}
		return VDO_AD_TITLE;
	}
	
	/**
	 * 
	 * @return status Bar height for activity
	 */
	static int findStatusBarHeight(Activity activity)
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
	    WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
	    wm.getDefaultDisplay().getMetrics(displayMetrics);

	    Rect rectgle= new Rect();
	    Window window= activity.getWindow();
	    window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
	    // The top of the window's visible display frame is taken as the status bar height, in
	    // pixels.
	    int StatusBarHeight= rectgle.top;
	    window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
	    
    	return StatusBarHeight;
	}
	
	/**
	 * Acquires a boolean which tells whether the player should take all the touch events or not
	 * @return boolean specifying whether to gain touch
	 */
	static Boolean returnIsTakeOver()
	{
		HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
		if(chSettings != null)
		{
			try
			{
				// A value that is not a String causes a ClassCastException, which is caught and
				// gives the default true.
				String isTakeOver = (String)chSettings.get("transTO");
				if(isTakeOver != null)
				{
					if(isTakeOver.length() != 0)
						return Boolean.parseBoolean(isTakeOver);
				}
			}
			catch(Exception e)
			{
				Elmelia.VLog.i("Elmelia", "Exception while parsing booelan in returnIsTakeOver");
			}
		}
		return VDO_AD_TRANS_TAKEOVER;
	}
	
	/**
	 * Acquires skip button location as server side
	 * @return skip button location
	 */
	static int returnBtnLoc()
	{
		HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
		if(chSettings != null)
		{
			try
			{
				// A non-numeric string makes parseInt throw; the catch below then returns
				// VDO_SK_BTN_LOC. returnSkBarLoc and returnAnimationID follow the same rule.
				String returnStr = (String)chSettings.get("vdoskLoc");
				if(returnStr != null)
				{
					if(returnStr.length() != 0)
						return Integer.parseInt(returnStr);
				}
			}
			catch(Exception e)
			{
				Elmelia.VLog.i("Elmelia", "Exception while parsing Integer in returnBtnLoc");
			}
		}
		return VDO_SK_BTN_LOC;
	}
	
	/**
	 * Acquires top bar location as per what has been diccated by server
	 * @return top bar location
	 */
	static int returnSkBarLoc()
	{
		HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
		if(chSettings != null)
		{
			try
			{
				String returnStr = (String)chSettings.get("vdoBarLoc");
				if(returnStr != null)
				{
					if(returnStr.length() != 0)
						return Integer.parseInt(returnStr);
				}
			}
			catch(Exception e)
			{
				Elmelia.VLog.i("Elmelia", "Exception while parsing Integer in returnSkBarLoc");
			}
		}
		return VDO_SK_BAR_LOC;
	}
	
	/**
	 * Acquires int specifying which animation should be used while presenting the ad =items
	 * @return int specifying animation id
	 */
	static int returnAnimationID()
	{
		HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
		if(chSettings != null)
		{
			try
			{
				String returnStr = (String)chSettings.get("vdoAnim");
				if(returnStr != null)
				{
					if(returnStr.length() != 0)
						return Integer.parseInt(returnStr);
				}
			}
			catch(Exception e)
			{
				Elmelia.VLog.i("Elmelia", "Exception while parsing Integer in returnAnimationID");
			}
		}
		return VDO_ANIM;
	}
	
	/**
	 * Acquires the alpha with which the under lying player should be blended
	 * @return double specifying alpha
	 */
	static double returnAlpha()
	{
		HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
		if(chSettings != null)
		{
			try
			{
				// Parsed as a double with no range check, so a value such as "1.5" is returned
				// unchanged.
				String returnStr = (String)chSettings.get("alpha");
				if(returnStr != null)
				{
					if(returnStr.length() != 0)
						return Double.parseDouble(returnStr);
				}
			}
			catch(Exception e)
			{
				Elmelia.VLog.i("Elmelia", "Exception while parsing Double in returnAlpha");
			}
		}
		return VDO_BG_ALPHA;
	}
	
	/**
	 * This function decides when to display the skip button that is provided by server
	 * @return int for time when skip button is to be shown
	 */
	static int showCloseButtonAfter()
	{
		HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
		Integer i = 0;
		if(chSettings != null)
		{
			try
			{
				// Expects an Integer object, not a String. A missing key gives null, and intValue
				// then throws NullPointerException, which the catch turns into VDO_SKIP_AFTER; a
				// negative value also gives VDO_SKIP_AFTER, while 0 is kept.
				Integer returnStr = (Integer)chSettings.get("skipas");
				if(returnStr.intValue() < 0)
					returnStr = VDO_SKIP_AFTER;
				return returnStr.intValue();
			}
			catch(Exception e)
			{
				Elmelia.VLog.i("Elmelia", "Exception while parsing Integer in showCloseButtonAfter");
			}
		}
		return VDO_SKIP_AFTER;
	}
	
	static double returnMinAdFetchTO()
	{
		HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
		String returnStr = null;
		if(chSettings != null)
		{
			// Accepts any object type by using toString, so an Integer 4 becomes "4" and then 4.0.
			Object o = chSettings.get("vdoAdTO");
			if(o != null)
				returnStr = new String(o.toString());
			// A non-numeric value makes parseDouble throw here, because this getter has no catch.
			if((returnStr != null) && (returnStr.length() != 0))
				return Double.parseDouble(returnStr);
		}
		return VDO_MINIMUM_AD_TIMEOUT;
	}

	/**
	 * Converts a string representing ad type to integer
	 * @param adtypestring String representing ad type
	 * @return int representing ad type
	 */
	static int convertAdTypeStringToID(String adtypestring)
	{
		// Matching ignores letter case, and "vdobanner" maps to the pre-app type. Any other string
		// gives -1, and a null argument throws.
		if(adtypestring.equalsIgnoreCase("preappvideo") || adtypestring.equalsIgnoreCase("vdobanner"))
		{
			return VDO.AD_TYPE_PRE_APP_VIDEO;
		}
		else if(adtypestring.equalsIgnoreCase("inappvideo"))
		{
			return VDO.AD_TYPE_IN_APP_VIDEO;
		}
		return -1;
		
	}
	
	/**
	 * Checks if an ad is playing. If not then it sets in active status to the mem cache.
	 * @param boOnlyCheck - if set to true, then no entry is added to mem cache
	 * @return boolean specifying whether an active ad is running
	 */
	static boolean checkIfAdIsPlaying(boolean boOnlyCheck)
	{
		boolean returnBool = false;
		//Check if there is already an ongoing ad !
		if(PropertyList.getConfiguration("kTempLinearAds") == null)
		{
			if(boOnlyCheck == false)
				PropertyList.setPropertyValueForKey("kTempLinearAds", "true");
			returnBool = false;
		}
		else
		{
			// When an ad is already running and boOnlyCheck is false, the rejected request is
			// reported with the apl tracker under adType "na", which selects the banner tracker
			// list.
			if(boOnlyCheck == false)	
				updateAndSendTracker("na", Elmelia.TrackerType.apl);
			returnBool = true;
		}
		return returnBool;
	}
	
	/**
	 * Updates and sends tracker.
	 * @param adType - pre/in app or banner
	 * @param trackerType - tracker to send
	 */
	static void updateAndSendTracker(String adType, Elmelia.TrackerType trackerType)
	{
		String trackerKey = null;
		// Any adType other than the two video names, including "na", selects "bannertracker".
		if(adType.equalsIgnoreCase("preappvideo"))
			trackerKey = "preapptracker";
		else if(adType.equalsIgnoreCase("inappvideo"))
			trackerKey = "inapptracker";
		else
			trackerKey = "bannertracker";
		Elmelia.VLog.d(VDOCommons.class, "Sending tracker for adtype :" + trackerKey);
		Map<?, ?> trkListMap = null;
		trkListMap = (Map<?, ?>) PropertyList.getConfigurationObject(trackerKey);
		if (trkListMap != null)
		{
			String trkStr = null;
			// The tracker list is keyed by the enum constant's name, so renaming a TrackerType
			// constant changes which URL is found.
			trkStr = (String) trkListMap.get(trackerType.toString());
			if (trkStr != null)
			{
				// Uses Elmelia's replace map, replaceVars and signUrl rather than this class's
				// methods. Substitution happens before signing, so the signature covers the final
				// values, and the URL is then requested off the calling thread by FollowUrlTask.
				Map<String,String> replaceMap = Elmelia.createFinalReplaceMap(-1);
				trkStr = Elmelia.replaceVars(trkStr, replaceMap);
				Elmelia.VLog.d(VDOCommons.class, "Calling tracker :" + trkStr);
				trkStr = Elmelia.signUrl(trkStr);
				new FollowUrlTask().execute(trkStr);
			}
		}
	}
	
	static void invokeCallback(VDOAdObject adObject,int adType,boolean status,boolean ui)
	{
		if(adObject != null)
		{
			// A non-null adObject's own type overrides the adType argument; only with a null
			// adObject does the argument decide, paired with VDO.currentAdObject.
			adType = adObject.returnAdtypeForObject();
		}
		else
		{
			adObject = VDO.currentAdObject;
		}
		
		if(adType == VDO.AD_TYPE_IN_APP_VIDEO)
	 	{
			// With ui true, the dismiss callback runs first and then the current ad is cleared;
			// the played or no-ad callback follows with the same object.
			if(ui)
			{
				VDO.interstitialDidDismiss(adObject);
				VDO.currentAdObject = null;
			}
			if(!status)
			{
				VDO.noInApp(adObject);
			}
			else
			{
				VDO.playedInApp(adObject);
			}
	 	}
	 	else if(adType == VDO.AD_TYPE_PRE_APP_VIDEO)
	 	{
	 		if(ui)
	 		{
	 			VDO.interstitialDidDismiss(adObject);
	 			VDO.currentAdObject = null;
	 		}
	 		if(!status)
	 		{
				VDO.noPreApp(adObject);
			}
			else
			{
				VDO.playedPreApp(adObject);
				
			}
	 	}
		else if(adType == VDO.AD_TYPE_BANNER)
		{
			// For banners only ui matters: status is ignored, and the tap-ended callback gets the
			// current banner view before it is cleared.
			if(ui)
			{
				VDO.bannerTapEnded(VDO.currentBannerView);	
				VDO.currentBannerView = null;
			}
	 	}
	}
}
