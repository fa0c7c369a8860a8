package com.elmelia.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 
 * @hide {@link isInitialized Boolean} value on VDO class indicates that if SDK
 *       initialization is complete and single instance of class
 *       {@link BackgroundPlaylist} gets created after initialization complete.
 */
public final class VDO {

	/** Request constant for selecting Pre-App video ad */
	public static final int AD_TYPE_PRE_APP_VIDEO = 44289;
	/** Request constant for selecting In-App video ad */
	public static final int AD_TYPE_IN_APP_VIDEO = 44290;
	/** Request constant for selecting banner ad */
	public static final int AD_TYPE_BANNER = 44291;
	/**
	 * check initialization complete or not, value true indicates that class
	 * {@link VDO} gets initialized through Application context.
	 */
	protected static boolean isInitialized = false;
	/**
	 * atomic boolean value true indicates that the background playlist has
	 * already been loaded.
	 */
	static final AtomicBoolean boLoaded = new AtomicBoolean(false);

	/** value indicates demo ads to be displayed */
	static final boolean isDemo = false;
	/**
	 * current activity instance is getting initialized in order to do close ad.
	 */
	static Activity currentActivity;

	public static final String SDK_VERSION = "2.0.1";
	public static final String SDK_VERSION_DATE = "05-08-2011";

	/** Standard Phone specific hardware banner width x height. */
	public static final String STANDARD_BANNER = "320X48";
	/** Mini VDO Phone specific hardware banner width x height */
	public static final String MINI_VDO_BANNER = "320X75";
	/** Rectangle specific hardware banner width x height */
	public static final String RECTANGLE_BANNER = "300X250";

	/** Return code: the request was accepted or handled. */
	public static final int VDO_API_SUCCESS = 0;

	/** Return code: an ad is already being loaded. */
	public static final int VDO_API_LOADING = 1;

	/**
	 * Return code: the method was called with a time out less than the
	 * minimum ad fetch time out.
	 */
	public static final int VDO_API_INCORRECT_TIMEOUT = 2;

	static final String PREF_KEY_API_KEY = "vdo_api_key";

	/**
	 * Set when the splash screen has to be dismissed but no splash handler
	 * was available yet.
	 */
	static boolean dismiss = false;

	/**
	 * This interface declare all the methods required for any class to
	 * implement in order to display ad lifecycle and banner event.
	 * 
	 * @category AdEventListener An interface to display banner ad lifecycle and
	 *           paused tap notification
	 * 
	 */
	public interface AdEventListener {
		/** Calls this method after successful loading of banner ad. */
		public void displayedBanner(VDOBannerView banner);

		/** Calls this method after unsuccessful loading of banner ad. */
		public void noBanner(VDOBannerView banner);

		/**
		 * Calls this method after unsuccessful loading of In App video ad
		 * response.
		 */
		public void noInApp(VDOAdObject adObject);

		/**
		 * Calls this method after successful displaying of In App video ad.
		 */
		public void playedInApp(VDOAdObject adObject);

		/**
		 * Calls this method before showing an interstitial advertisement and
		 * can be used to pause application.
		 */
		public void interstitialWillShow(VDOAdObject object);

		/**
		 * Calls this method after interstitial ad finished successfully and
		 * control returns to application.
		 */
		public void interstitialDidDismiss(VDOAdObject adObject);

		/**
		 * Calls this method after unsuccessful loading of Pre App video ad
		 * response.
		 */
		public void noPreApp(VDOAdObject adObject);

		/**
		 * Calls this method after successful displaying of Pre App video ad.
		 */
		public void playedPreApp(VDOAdObject adObject);

		/**
		 * Calls this method before execution of ad click action, like opening
		 * browser to view clicked ad.
		 */
		public void bannerTapStarted(VDOBannerView banner);

		/**
		 * Calls this method after execution of ad click action.
		 */
		public void bannerTapEnded(VDOBannerView banner);
	}

	public static void beginSession(Context context, String vdopiakey) {
		Elmelia.beginSession(context, vdopiakey);
	}

	public static void endSession(Context context, String vdopiakey) {
		Elmelia.endSession(context, vdopiakey);
	}

	/**
	 * This method will store the API key and process start time and execute
	 * first call of {@link BackgroundPlaylist}. This Method must be called
	 * first.
	 * 
	 * 
	 * @param context
	 *            context of application Activity.
	 */
	public static void initialize(String vdoApiKey, Context context) {
		// Guarded by the static flag, so later calls in the same process are ignored, even with a
		// different key. The flag is a static field, so it starts false again in a new process.
		if (!isInitialized) {
			// The key goes into preferences before anything else, because every VDOAdController
			// constructor reads it back through getApiKey.
			setApiKey(vdoApiKey, context.getApplicationContext());
			setProcessPid(context.getApplicationContext());
			// The device id goes into the playlist URL, so it is read first.
			VDOCommons.initialize(context);
			// single instance of BackgroundPlaylist is getting created.
			BackgroundPlaylist.getInstance(context.getApplicationContext(),
					vdoApiKey);
			// Set last, so requestPreApp and requestInApp keep returning null until every step
			// above has run.
			isInitialized = true;
		}
	}

	private static AdEventListener listener;

	/**
	 * @hide Set {@link AdEventListener} interface object of instance of class.
	 * 
	 * @param newListener
	 *            to set in VDO class.
	 */
	public static void setListener(AdEventListener newListener) {
		// Only one listener is held. A new call replaces the previous one, and null turns every
		// callback off.
		listener = newListener;
	}

	/**
	 * This method will create PreApp video ad object.
	 * @param context
	 *            Application context for which ad request need to display.
	 */
	public static VDOAdObject requestPreApp(Context context) {
		// Before initialize the caller gets null instead of an ad object, so callers must check
		// for null.
		if (!isInitialized)
			return null;
		return new VDOAdObject(context, VDO.AD_TYPE_PRE_APP_VIDEO);
	}

	/**
	 * This method will create In App video ad object.
	 * 
	 * @param context
	 *            Application context for which ad request need to display.
	 */
	public static VDOAdObject requestInApp(Context context) {
		if (!isInitialized)
			return null;
		return new VDOAdObject(context, VDO.AD_TYPE_IN_APP_VIDEO);
	}

	/** Instance of current displaying {@link VDOAdObject} */
	static VDOAdObject currentAdObject = null;

	/** Instance of current {@link VDOBannerView} */
	static VDOBannerView currentBannerView = null;

	/**
	 * This method will close currently displaying ad, if any ad is currently
	 * displaying.
	 */
	public static void closeAd() {
		// Nothing is closed unless VDOCommons reports an ad as playing.
		if (VDOCommons.checkIfAdIsPlaying(true)) {
			// an expanded banner is closed first, otherwise the playing ad
			// object.
			if (currentBannerView != null && currentBannerView.isBannerExpanded()) {
				currentBannerView.closeCurrentBanner();
			} else {
				if (currentAdObject != null && currentAdObject.isAdPlaying())
					currentAdObject.closeCurrentAd();
			}
		}
	}

	/**
	 * @hide This method will call abstract function of interface
	 *       {@link AdEventListener#displayedBanner(VDOBannerView)}.
	 */
	protected static void displayedBanner(VDOBannerView object) {
		// Each forwarder below drops the event silently when no listener has been set.
		if (listener != null)
			listener.displayedBanner(object);
	}

	/**
	 * @hide This method will call abstract function of interface
	 *       {@link AdEventListener#noBanner(VDOBannerView)}.
	 */
	protected static void noBanner(VDOBannerView object) {
		if (listener != null)
			listener.noBanner(object);
	}

	/**
	 * @hide This method will call abstract function of interface
	 *       {@link AdEventListener#playedInApp(VDOAdObject)}.
	 */
	protected static void playedInApp(VDOAdObject object) {
		if (listener != null)
			listener.playedInApp(object);
	}

	/**
	 * @hide This method will call abstract function of interface
	 *       {@link AdEventListener#playedPreApp(VDOAdObject)}.
	 */
	protected static void playedPreApp(VDOAdObject object) {
		if (listener != null)
			listener.playedPreApp(object);
	}

	/**
	 * @hide This method will call abstract function of interface
	 *       {@link AdEventListener#noInApp(VDOAdObject)}.
	 */
	protected static void noInApp(VDOAdObject object) {
		if (listener != null)
			listener.noInApp(object);
	}

	/**
	 * @hide This method will call abstract function of interface
	 *       {@link AdEventListener#noPreApp(VDOAdObject)}.
	 */
	protected static void noPreApp(VDOAdObject object) {
		if (listener != null)
			listener.noPreApp(object);
	}

	/**
	 * @hide This method will call abstract function of interface
	 *       {@link AdEventListener#bannerTapStarted(VDOBannerView)}.
	 */
	protected static void bannerTapStarted(VDOBannerView object) {
		if (listener != null)
			listener.bannerTapStarted(object);
	}

	/**
	 * @hide This method will call abstract function of interface
	 *       {@link AdEventListener#bannerTapEnded(VDOBannerView)}.
	 */
	protected static void bannerTapEnded(VDOBannerView object) {
		if (listener != null)
			listener.bannerTapEnded(object);
	}

	/**
	 * @hide This method will call abstract function of interface
	 *       {@link AdEventListener#interstitialWillShow(VDOAdObject)}.
	 */
	protected static void interstitialWillShow(VDOAdObject object) {
		if (listener != null)
			listener.interstitialWillShow(object);
	}

	/**
	 * @hide This method will call abstract function of interface
	 *       {@link AdEventListener#interstitialDidDismiss(VDOAdObject)}.
	 */
	protected static void interstitialDidDismiss(VDOAdObject object) {
		if (listener != null)
			listener.interstitialDidDismiss(object);
	}

	/** Current instance of Bitmap image. For splash screen implementation. */
	static Bitmap splashImage;

	/** Hold the instance of handler to pass the splash loading status. */
	static Handler splashHandler;

	/**
	 * Current instance of Bitmap image. For close button image while
	 * displaying banner.
	 */
	static Bitmap closeButtonImage;

	/**
	 * This method will return the current status of VDO SDK.
	 */
	protected static boolean isInitialized(Context context) {
		// Unlike the static isInitialized flag, this is true once any key is in preferences.
		// Preferences survive process restarts.
		if (getApiKey(context) != null)
			return true;

		return false;
	}

	/**
	 * This method will return the API key from preferences.
	 */
	protected static String getApiKey(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		// Null when no key has been stored yet.
		String apiKey = settings.getString(PREF_KEY_API_KEY, null);
		Elmelia.VLog.d("VDO", "getting the api key = " + apiKey);
		return apiKey;
	}

	/**
	 * This method will store the api key in preferences
	 */
	private static void setApiKey(String apiKey, Context context) {
		Elmelia.VLog.d("VDO", "Setting apikey into the preferences "
				+ apiKey);
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_KEY_API_KEY, apiKey);
		// commit writes synchronously, so the key is persisted before initialize goes on to the
		// steps that read it back.
		editor.commit();
	}

	protected static void setProcessPid(Context context) {
		Elmelia.VLog.d("VDO", "Setting process pid into prefernces");
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		// -1 marks that no pid has been stored yet.
		int oldPid = settings.getInt("vdo_pid", -1);
		try {
			// The start time is rewritten only when the process id differs from the stored one.
			// Repeated initialize calls within one process keep the first start time.
			if ((oldPid == -1) || (oldPid != android.os.Process.myPid())) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("vdo_pid", android.os.Process.myPid());
				editor.putLong("vdo_st", System.currentTimeMillis());
				editor.commit();
			}
		} catch (Exception e) {
		}
	}

	protected static long getStartTimeSec(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		// Milliseconds are converted to whole seconds, e.g. 1700000000123 gives 1700000000. With
		// nothing stored, integer division turns -1 into 0, so "unset" reads as 0.
		return settings.getLong("vdo_st", -1) / 1000;

	}

	/* Package private schemes */
	static final String SCHEME_TALK2ME_GOTOAPP = "gotoapp:";
	static final String SCHEME_TALK2ME_REPLAY = "replay:";
	static final String SCHEME_SMS = "sms:";
}
