/*
 * Manages Rentavik ad views and a cached list of promoted games for one activity held in static
 * state. setContext must run first: it stores the activity, initialises the SDK and passes the
 * activity to BeePromoReward. The add, show and destroy paths log and return early while it is
 * unset. Banner and interstitial views live in two tables keyed by caller-given id; the lifecycle
 * methods forward pause, resume and destroy to them. getFenvimexPromoGameList reads the cached
 * game list and starts a background task that refreshes it and reports to the reward delegate.
 */
package com.fenvimex.platform.rentavik;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.lib.RentavikSdk;
import com.rentavik.lib.ui.RentavikView;
import com.fenvimex.platform.JLogger;
import com.fenvimex.platform.rentavik.interstitial.BeePromoReward;
import com.fenvimex.platform.rentavik.interstitial.BeePromoRewardDelegate;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

public class RentavikManager {
	/**
	 * Name of the preferences file, also used as the key under which the task stores its computed
	 * package list.
	 */
	private static final String KEY_PREF_FENVIMEX_GAME_LIST = "KEY_PREF_FENVIMEX_GAME_LIST";
	/**
	 * Seconds since the epoch of the last download; 0 when never stored.
	 */
	private static final String KEY_PREF_FENVIMEX_GAME_LIST_CACHED_TIME = "KEY_PREF_FENVIMEX_GAME_LIST_CACHED_TIME";
	private static final String KEY_PREF_FENVIMEX_GAME_LIST_CACHED_CONTENT = "KEY_PREF_FENVIMEX_GAME_LIST_CACHED_CONTENT";
	
	/**
	 * Created lazily by GetInstance; the activity is static as well, so it does not belong to any
	 * one instance.
	 */
	private static RentavikManager s_cInstance = null;
	private static Activity s_cContext = null;
	private Hashtable<String, RentavikView> mViewBanner = null;
	private Hashtable<String, RentavikView> mViewInterstitial = null; 
	
	/* Private Constructor */
	private RentavikManager() {
		mViewBanner = new Hashtable<String, RentavikView>();
		mViewInterstitial = new Hashtable<String, RentavikView>();
	}
	
	/* Public Function */
	public static boolean canOpenUrl(Context p_cContext, String p_szUrl) {
		PackageManager pm = p_cContext.getPackageManager();
		try {
			pm.getPackageInfo(p_szUrl, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}
	
	public static RentavikManager GetInstance() {
		if (s_cInstance == null) {
			s_cInstance = new RentavikManager();
		} 
		return s_cInstance;
	}

	public Context getContext() {
		return s_cContext;
	}
	
	/**
	 * Each call replaces the activity used by all later calls and calls RentavikSdk.init again.
	 */
	public void setContext(Activity p_Context) {
		s_cContext = p_Context;
		JLogger.e("RentavikManager", "RentavikManager > init rentavik sdk");
		RentavikSdk.init(s_cContext);
		BeePromoReward.getInstance().setContext(s_cContext);
	}
	
	public BeePromoRewardDelegate getRewardDelegate() {
		return BeePromoReward.getInstance().getDelegate();
	}
	
	public void setRewardDelegate(BeePromoRewardDelegate p_pRewardDelegate) {
		BeePromoReward.getInstance().setDelegate(p_pRewardDelegate);
	}
	
	public void addRentavikBanner(String p_szBannerId, 
			String p_szPubId, String p_szZoneId, int resRentavikBannerAd) {
		if (s_cContext == null) {
			JLogger.e("RentavikManager", 
					"RentavikManager.addRentavikBanner: context is NULL!");
			return;
		}
		// Reuses a view from the layout when one exists, else puts a new one on the screen, full
		// width; a banner added under an existing id replaces the earlier one in the table.
		RentavikView viewBanner = 
			(RentavikView) s_cContext.findViewById(resRentavikBannerAd);
		// Android views may only be added on the UI thread, so the new view is attached through
		// runOnUiThread. It is configured and stored right away, possibly before it is on screen.
		if (viewBanner == null) {
			final RentavikView viewAdded = new RentavikView(s_cContext);
			s_cContext.runOnUiThread(new Runnable() {
				public void run() {
					s_cContext.addContentView(viewAdded, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
			});
			viewBanner = viewAdded;
		}
		viewBanner.setRentavikViewId(p_szBannerId);
		viewBanner.setPublisherId(p_szPubId);
		viewBanner.setZoneId(p_szZoneId);
		mViewBanner.put(p_szBannerId, viewBanner);		
	}
	
	public void addRentavikInterstitial(String p_szInterstitialId, 
			String p_szPubId, String p_szZoneId, String p_szTargetingParam) {
		JLogger.e("RentavikManager", 
				"RentavikManager.addRentavikInterstitial:" + p_szInterstitialId);
		if (s_cContext == null) {
			JLogger.e("RentavikManager", 
					"RentavikManager.addRentavikInterstitial: context is NULL!");
			return;
		}
		
		// Interstitial views are never attached to the layout here, and a new one replaces any
		// earlier view under the same id.
		RentavikView viewInterstitial = new RentavikView(s_cContext);
		viewInterstitial.setRentavikViewId(p_szInterstitialId);
		viewInterstitial.setPublisherId(p_szPubId);
		viewInterstitial.setZoneId(p_szZoneId);
		viewInterstitial.setPubTargetingParams(p_szTargetingParam);
		mViewInterstitial.put(p_szInterstitialId, viewInterstitial);
	}
	
	public RentavikView showRentavikBanner(String p_szBannerId, final boolean p_bShow) {
		if (s_cContext == null) {
			JLogger.e("RentavikManager", 
					"RentavikManager.showRentavikBanner: context is NULL!");
			return null;
		}
		
		RentavikView view = null;
		// A null or empty id takes an arbitrary stored banner, or none if the table is empty.
		if (p_szBannerId == null || p_szBannerId.length() == 0) {
			if (!mViewBanner.isEmpty())
				view = mViewBanner.elements().nextElement();
		} else {
			// A non-empty id must match exactly; there is no fallback to another banner.
			view = mViewBanner.get(p_szBannerId);
		}
		
		if (view == null) {
			JLogger.e("RentavikManager", 
					"RentavikManager.showRentavikBanner: banner is NULL, have you called initRentavikBanner?");
			return null;
		}
		
		final RentavikView viewBr = view;
        // The request and visibility change run later on the UI thread, so the view is returned
        // before they happen. Hiding uses INVISIBLE, which keeps the banner's layout space.
        s_cContext.runOnUiThread(
	    	new Runnable() {
	    		public void run() {
	    			if (p_bShow) {
	    				viewBr.sendRequestForAd();
	    				viewBr.setVisibility(View.VISIBLE); 
	    			} else {
	    				viewBr.setVisibility(View.INVISIBLE);
	    			}
	    		}
	    	}
		);
        return view;
	}
	
	public RentavikView showRentavikInterstitial(String p_szInterstitialId) {
		if (s_cContext == null) {
			JLogger.e("RentavikManager", 
					"RentavikManager.showRentavikInterstitial: context is NULL!");
			return null;
		}
		
		RentavikView view = null;
		// A null or empty id picks an arbitrary interstitial, or none when none has been added.
		if (p_szInterstitialId == null || p_szInterstitialId.length() == 0) {
			if (!mViewInterstitial.isEmpty())
				view = mViewInterstitial.elements().nextElement();
		} else {
			view = mViewInterstitial.get(p_szInterstitialId);
		}
		
		if (view == null) {
			JLogger.e("RentavikManager", 
					"RentavikManager.showRentavikInterstitial: interstitial is NULL, have you called initRentavikInterstitial?");
			return null;
		}
		
		final RentavikView viewIr = view;
        // Showing only sends an ad request for the stored view; nothing here attaches it or
        // changes its visibility.
        s_cContext.runOnUiThread(
	    	new Runnable() {
	    		public void run() {
					JLogger.d("RentavikManager", 
							"RentavikManager > interstitial sendRequestForAd");
					viewIr.sendRequestForAd();
	    		}
	    	}
		);
		return view;
	}
	
	/**
	 * Reads the cached JSON written by the downloader task, which it starts to refresh the cache
	 * and tell the reward delegate. Output is "pkg=1,pkg=0", where 1 means the package is
	 * installed; an empty or unparsable cache gives "".
	 */
	public String getFenvimexPromoGameList() {
		String szResult = "";
		if (s_cContext  == null) {
			JLogger.e("RentavikManager", "RentavikManager.getFenvimexPromoGameList: context is NULL, have you called setContext?");
			return szResult;
		}
		
		// The task runs asynchronously, so the cache read below normally holds what was stored
		// before this call, not the download the task may start.
		new RentavikTargetingParamDownloaderTask().execute(s_cContext);
		// Mode 0 is MODE_PRIVATE, the same file the task writes.
		final SharedPreferences pref = s_cContext.getSharedPreferences(
				KEY_PREF_FENVIMEX_GAME_LIST, 0);
		String szFileContent = pref.getString(KEY_PREF_FENVIMEX_GAME_LIST_CACHED_CONTENT, "");
		long lFileTime = pref.getLong(KEY_PREF_FENVIMEX_GAME_LIST_CACHED_TIME, 0);
		JLogger.e("GameActivity", "BEE_PROMO_REWARD : cache - " + lFileTime);
		JLogger.e("GameActivity", "BEE_PROMO_REWARD : cache - " + szFileContent);
		
		// An empty cache makes JSONObject throw, and the empty catch turns that into the ""
		// result. Example: a cache of {"a.x":1,"b.y":2} with only a.x installed gives
		// "a.x=1,b.y=0", in JSONObject's key order.
		try {
			JSONObject jdata = new JSONObject(szFileContent);
			Iterator<String> keys = jdata.keys();
			StringBuilder sbResult = new StringBuilder();
			while (keys.hasNext()) {
				String szPackageName = keys.next();
				sbResult.append(szPackageName);
				sbResult.append("=");
				boolean canOpenUrl = RentavikManager.canOpenUrl(s_cContext, szPackageName);
				if (canOpenUrl) {
					sbResult.append("1");
				} else {
					sbResult.append("0");
				}
				if (keys.hasNext()) {
					sbResult.append(",");
				}
			}
			szResult = sbResult.toString();
		} 
		catch (Exception e) {
			
		}
		return szResult;
	}
	
	/**
	 * Uses a fixed id. The overload looks it up exactly, so a banner added under any other id is
	 * not shown, and the overload logs and returns null.
	 */
	public void showRentavikBanner(final boolean show) {
		if (mViewBanner == null) {
			JLogger.e("RentavikManager", 
					"RentavikManager.showRentavikBanner: initRentavikBanner have to be called first!");
		}
		
		showRentavikBanner("MonsterSlayer Banner", show);
	}
	
	/**
	 * Same fixed-id rule as the banner variant: an interstitial stored under another id is not
	 * found.
	 */
	public void showRentavikInterstitial() {
		if (mViewInterstitial == null) {
			JLogger.e("RentavikManager", 
					"RentavikManager.showRentavikInterstitial: initRentavikIntersititial have to be called first!");
		}
		
		showRentavikInterstitial("MonsterSlayer Interstitial");
	}
	
	/* Public Method */
	public void onCreate() {
		if (s_cContext == null) {
			JLogger.e("RentavikManager", "RentavikManager.onCreate: context is NULL!");
			return;
		}
	}
	public void onStart() {
		
	}
	
	/**
	 * Forwards the hide to every stored view; unlike the add and show methods, this does not need
	 * the context.
	 */
	public void onPause() {
		if (mViewBanner != null) {
			for (RentavikView view : mViewBanner.values()) {
				view.onHideActivity();	
			}
		}
		
		if (mViewInterstitial != null) {
			for (RentavikView view : mViewInterstitial.values()) {
				view.onHideActivity();
			}
		}
	}
	
	public void onResume() {
		if (mViewBanner != null) {
			for (RentavikView view : mViewBanner.values()) {
				view.onShowActivity();
			}
		}
		
		if (mViewInterstitial != null) {
			for (RentavikView view : mViewInterstitial.values()) {
				view.onShowActivity();
			}
		}
	}
	
	public void onStop() {
		
	}
	
	/**
	 * Views are destroyed before the SDK is shut down.
	 */
	public void onDestroy() {
		if (s_cContext == null) {
			JLogger.e("RentavikManager", "RentavikManager.onDestroy: context is NULL");
			return;
		}
		
		if (mViewBanner != null) {
			for (RentavikView view : mViewBanner.values()) {
				view.destroy();
			}
		}
		
		if (mViewInterstitial != null) {
			for (RentavikView view : mViewInterstitial.values()) {
				view.destroy();
			}
		}
		
		RentavikSdk.shutdown(s_cContext);
	}
	
	/**
	 * Does the refresh off the UI thread in doInBackground and delivers its result on the UI
	 * thread in onPostExecute.
	 */
	private class RentavikTargetingParamDownloaderTask extends AsyncTask<Activity, Void, String> {

		private Activity context = null;
		@Override
		protected String doInBackground(Activity... params) {
			context = params[0];
			String szResult = "";
			try {
				final SharedPreferences pref = params[0].getSharedPreferences(
						KEY_PREF_FENVIMEX_GAME_LIST, 
						Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = pref.edit();
				
				String szFileContent = pref.getString(KEY_PREF_FENVIMEX_GAME_LIST_CACHED_CONTENT, "");
				long lFileTime = pref.getLong(KEY_PREF_FENVIMEX_GAME_LIST_CACHED_TIME, 0);
				// Times are in seconds. The timeout is 604800 s (7 days): with a stored time of
				// 1000 and now 605801, the difference 604801 exceeds it and the list is fetched
				// again. An unset time of 0 always forces a download.
				long currentTimeStampSeconds = (System.currentTimeMillis() / 1000L);
				long timeDifference = currentTimeStampSeconds - lFileTime;
				long timeOutSeconds = 60 * 60 * 24 * 7;
				JLogger.e("GameActivity", "BEE_PROMO_REWARD : cache - " + lFileTime);
				JLogger.e("GameActivity", "BEE_PROMO_REWARD : cache - " + szFileContent);
				
				if (szFileContent.length() == 0 || timeDifference > timeOutSeconds) {
					URL url = new URL("http://cdn.platform.example/games.txt");
					URLConnection ucon = url.openConnection();
					InputStream is = ucon.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					try {
						// read returns -1 at end of stream, which ends the loop; finally closes
						// the stream even when a read fails.
						for (int n; (n = bis.read(buffer)) > 0;)
							body.write(buffer, 0, n);
					} finally {
						bis.close();
					}
					byte[] bytes = body.toByteArray();
					
					szFileContent = new String(bytes);
					lFileTime = System.currentTimeMillis() / 1000L;
					
					// Content and time are only staged here and reach the preferences through the
					// commit below, so a body that fails to parse as JSON is not cached.
					edit.putString(KEY_PREF_FENVIMEX_GAME_LIST_CACHED_CONTENT, szFileContent);
					edit.putLong(KEY_PREF_FENVIMEX_GAME_LIST_CACHED_TIME, lFileTime);
				}	
				
				JSONObject jdata = new JSONObject(szFileContent);
				Iterator<String> keys = jdata.keys();
				StringBuilder sbResult = new StringBuilder();
				
				while (keys.hasNext()) {
					String szPackageName = keys.next();
					sbResult.append(szPackageName);
					sbResult.append("=");
					boolean canOpenUrl = RentavikManager.canOpenUrl(params[0], szPackageName);
					if (canOpenUrl) {
						sbResult.append("1");
					} else {
						sbResult.append("0");
					}
					if (keys.hasNext()) {
						sbResult.append(",");
					}
				}
				
				// The computed list goes under the preferences file's own name as key; commit
				// writes every staged value synchronously.
				edit.putString(KEY_PREF_FENVIMEX_GAME_LIST, sbResult.toString());
				edit.commit();
				
				JLogger.d("Rentavik", 
						"PromoGames download list: " + sbResult.toString());
				szResult = sbResult.toString();
			} catch (Exception ex) {
				JLogger.d("Bustly", 
						"RentavikTargetingParamDownloaderTask error : " + ex.getMessage());
			}
			return szResult;
		}
		
		@Override
		protected void onPostExecute(String result) {
			RentavikManager mgr = GetInstance();
			BeePromoRewardDelegate delegate = mgr.getRewardDelegate();
			if (delegate != null) {
				delegate.fenvimexPromoGameList(result);
			}
		}
	}
}
