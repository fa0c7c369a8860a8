package com.elmelia.client.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Class Manager all the action of all Ad objects. It takes decision for
 * rendering ads on device screen.<br>
 * Simply this controller class decide when and how to render ads and also used
 * to store all active ad object details or play, run, close and pause of a
 * particular instance of ad object.
 * 
 * 
 *          Type of object which describe adLevel. It handle all BE opreation by
 *          the help of helper classes of type
 *          {@link com.elmelia.client.android.AdsFetchHelper} And
 *          {@link com.elmelia.client.android.VDOParser}.
 * 
 */
public class VDOAdController implements
		com.elmelia.client.android.AdsFetchHelper.AdFetchEventListener,
		com.elmelia.client.android.VDOParser.AdParseEventListener {
	/**
	 * Current Activity context in which Ad object has been instantiated.
	 */
	Context acContext;

	/**
	 * API key of stored in shared preference.
	 */
	String APIkey;
	/**
	 * Boolean value to decide parsing status of Ad data.
	 */
	boolean isDataParsed;
	/**
	 * Boolean value to decide Ad data fetched or timeout from
	 * {@link AdsFetchHelper#fetchAdsFromServer()}.
	 */
	boolean isDataFetched;
	/**
	 * Data of type {@link Bundle} which contain parsed ad data.
	 */
	Bundle adDataReceived;
	/**
	 * Stores type of object {@link VDOAdObject} which has called function of
	 * controller class object.
	 * 
	 * @see VDOAdObject#returnAdtypeForObject()
	 */
	int type;

	/**
	 * Time out value of requested ad object; in case last requested ad is not
	 * displayed the new time out will overrides old one.
	 */
	double timeOut;
	/**
	 * Value decide ad is ready to be displayed.
	 */
	boolean isReadyToDisplay;
	/**
	 * Ad type string value reported by the fetch helper.
	 */
	String adType;
	/**
	 * Boolean value indicates that BE is busy loading for previous Ad
	 * operation, so current operation should be descarded.
	 */
	boolean boLoading;
	/**
	 * Boolean value guide to run a loaded ad on the device screen in immediate
	 * mode. e.g. {@link VDOAdController#adDataFetchStatus(boolean, String)}
	 */
	boolean boDisplayImmediately;

	/**
	 * Boolean value indicate that adcontroller reference is not required for
	 * execution of any method and must be discard from memory.
	 */
	boolean boIgnoreObject;

	/**
	 * Boolean value informs that splash screen has to be show before displaying
	 * Pre App Interstitial Ad.
	 */
	boolean boShowSplash;

	/**
	 * Decide parameters for render of interstitial ad.
	 */
	boolean boFetchAd;
	boolean boFetchTrans;
	boolean boFetchTitle;
	boolean boFetchLoc;
	boolean boFetchBarLoc;
	boolean boFetchAnimID;
	boolean boFetchAlpha;
	int bannerLocation;

	/**
	 * Message codes: 1 shows an interstitial, 2 starts the splash activity, 3 hands banner data to
	 * the banner view, 4 opens a tapped banner, 7 reports no ad, 8 and 9 carry the parse result.
	 * Codes 5 and 6 go to VDO.splashHandler instead. A Handler built without a Looper binds to the
	 * constructing thread, so that thread needs a Looper.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean status = false;
			try {
				Bundle b = msg.getData();

				switch (msg.what) {
				case 9:
					status = false;
					isReadyToDisplay = status;
					renderAd(status);
					return;
				case 8:
					// Copied because the looper recycles the Message, and its Bundle with it,
					// after handling.
					adDataReceived = new Bundle(b);
					status = true;
					isReadyToDisplay = true;
					renderAd(status);
					return;
				case 7:
					// A failed or refused ad starts the background playlist if it has not loaded
					// yet, then reports failure with -1.
					if (!VDO.boLoaded.get())
						initBackGroundPlaylist();

					VDOCommons.invokeCallback(adObject, -1, false, false);
					// A banner without an ad tells its view, which tells the listener.
					if (currentBannerView != null)
						currentBannerView.adParseStatus(false, null, messageHandler);
					break;
				case 1: {
					// update the static instance of running activity.
					VDO.currentAdObject = adObject;
					VDO.currentBannerView = currentBannerView;
					String adData = b.getString("AdData");
					Intent myWebViewIntent = new Intent();
					myWebViewIntent.setClass(acContext, VDOWebActivity.class);
					myWebViewIntent.putExtra("AdData", adData);
					myWebViewIntent.putExtra("FormatType", "interstitial");
					myWebViewIntent.putExtra("vdoTransparentView",
							b.getString("vdoTransparentView"));
					myWebViewIntent.putExtra("vdoTitle",
							b.getString("vdoTitle"));
					myWebViewIntent
							.putExtra("skBtnLoc", b.getString("skBtnLoc"));
					myWebViewIntent
							.putExtra("skBarLoc", b.getString("skBarLoc"));
					myWebViewIntent.putExtra("animationID",
							b.getString("animationID"));
					myWebViewIntent.putExtra("vdoAlpha",
							b.getString("vdoAlpha"));
					myWebViewIntent.putExtra("skipas", b.getString("skipas"));
					myWebViewIntent.putExtra("adCode",
							adObject.returnAdtypeForObject());
					// "0" marks a plain display. Code 4 sends "1" together with clickurl for a
					// banner tap.
					myWebViewIntent.putExtra("isClick", "0");
					VDO.interstitialWillShow(VDO.currentAdObject);
					adObject.setPlayingstate(true);
					// Required because acContext need not be an Activity, and starting an activity
					// from a non-Activity context needs this flag.
					myWebViewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					acContext.startActivity(myWebViewIntent);
					break;
				}
				case 2: {
					// update the static instance of running activity.
					VDO.currentAdObject = adObject;
					adObject.setPlayingstate(true);
					VDOCommons.checkIfAdIsPlaying(false);
					Intent myWebViewIntent = new Intent();
					myWebViewIntent.setClass(acContext, VDOWebActivity.class);
					myWebViewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Started before the fetch finishes. The splash screen later gets code 5 or 6
					// through VDO.splashHandler.
					myWebViewIntent.putExtra("startWithSplash", "1");
					myWebViewIntent.putExtra("adCode",
							adObject.returnAdtypeForObject());
					acContext.startActivity(myWebViewIntent);
					break;
				}
				case 3:
					// call the routine for the rendering.
					currentBannerView.adParseStatus(true, b, messageHandler);
					break;
				case 4: {
					// update the static instance of running activity.
					VDO.currentBannerView = currentBannerView;
					String adData = b.getString("AdData");
					Intent myWebViewIntent = new Intent();
					myWebViewIntent.setClass(acContext, VDOWebActivity.class);
					myWebViewIntent.putExtra("AdData", adData);
					myWebViewIntent.putExtra("FormatType", "interstitial");
					myWebViewIntent.putExtra("vdoTransparentView",
							b.getString("vdoTransparentView"));
					myWebViewIntent.putExtra("vdoTitle",
							b.getString("vdoTitle"));
					myWebViewIntent
							.putExtra("skBtnLoc", b.getString("skBtnLoc"));
					myWebViewIntent
							.putExtra("skBarLoc", b.getString("skBarLoc"));
					myWebViewIntent.putExtra("animationID",
							b.getString("animationID"));
					myWebViewIntent.putExtra("vdoAlpha",
							b.getString("vdoAlpha"));
					myWebViewIntent.putExtra("skipas", b.getString("skipas"));
					myWebViewIntent.putExtra("adCode",
							adObject.returnAdtypeForObject());
					myWebViewIntent.putExtra("isClick", "1");
					myWebViewIntent.putExtra("clickurl",
							b.getString("clickurl"));
					// call the click callbacks.
					VDO.bannerTapStarted(currentBannerView);
					VDOCommons.checkIfAdIsPlaying(false);
					adObject.setPlayingstate(true);
					myWebViewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					acContext.startActivity(myWebViewIntent);
					break;
				}

				default:
					break;
				}

			} catch (Exception e) {
				// Exceptions are only logged, so one bad message does not stop the handler thread.
				Elmelia.VLog.d(this, "Exception in message handler " + e);
			}
		}

	};

	/** Current ad object on which rendering is to be done. */
	VDOAdObject adObject;

	/** Banner View on which we are rendering banner. */
	VDOBannerView currentBannerView;

	VDOAdController(Context context) {
		this.acContext = context;
		// Requires a stored API key: new String(null) throws NullPointerException, so a controller
		// can only be built after VDO.initialize.
		APIkey = new String(VDO.getApiKey(context));
	}

	/**
	 * This function will be called from interstitial ad object to execute ad
	 * rendering process and start loading ad.
	 * On receiving Ad response server, render {@link WebView} and communicate 
	 * with ad lifecycle delegate.
	 * 
	 * @param object	  current adobject need to be pass for later use.
	 * @param timeout     time out value of current ad request.
	 * @param splashImage bag to be display when rendering of Pre App ad is in
	 *                    progress.
	 */

	public void startLoadingInterstitial(VDOAdObject object, double timeout,
			Bitmap splashImage) {

		// Cleared so that isAdReady reports false until the new response arrives, and the splash
		// flag of an earlier load does not carry over.
		this.isReadyToDisplay = false;
		this.boShowSplash = false;
		adObject = object;
		// With a splash image, the splash activity is started at once (code 2) and
		// interstitialWillShow fires before the fetch begins.
		if (splashImage != null) {
			boShowSplash = true;
			VDO.splashImage = splashImage;
			VDO.interstitialWillShow(object);
			Message m = new Message();
			m.what = 2;
			messageHandler.sendMessageAtFrontOfQueue(m);
		}
		// Location -1 and a null size are passed because these only matter for banners.
		startLoadingAds(object, timeout, APIkey, -1, null);
	}

	/**
	 * This function will interact with AdFetchHelper module and parse the
	 * incoming data.
	 * @param inObject		Current ad object an this will be pass to async lessor
	 * @param inTimeOut		Time out value for request
	 * @param key			ad key of current
	 * @param location		banner view location
	 * @param bannerSize	banner view size
	 * 
	 */
	private void startLoadingAds(VDOAdObject inObject, double inTimeOut,
			String key, int location, String bannerSize) {
		AdsFetchHelper adFetchObject = new AdsFetchHelper(inObject, inTimeOut,
				APIkey, location, bannerSize, this, this);
		adFetchObject.fetchAdsFromServer();
	}

	/**
	 * Method to initializes banner loading for an object.
	 * 
	 * @param object
	 * @param timeout
	 * @return void
	 */

	public void startLoadingBanner(VDOAdObject object, double timeout,
			String bannerSize, int location, VDOBannerView bannerview) {

		// The type is forced to banner, so renderAd and the handler take the banner paths.
		object.setAdTypeForObject(VDO.AD_TYPE_BANNER);
		this.isReadyToDisplay = false;
		this.currentBannerView = bannerview;
		this.adObject = object;
		this.boShowSplash = false;
		startLoadingAds(object, timeout, APIkey, location, bannerSize);
		return;
	}

	@Override
	/**
	 * Called from {@link com.elmelia.client.android.AdsFetchHelper} once 
	 * it receives the  response.
	 */
	public void adDataFetchStatus(boolean status, String filePath) {
		// The fetch is over, so the object may load again.
		boLoading = false;
		if (status) {
			isDataFetched = status;
			adType = new String(filePath);
		} else {
			// Sending the call back to the app with fetch failed.
			if (boDisplayImmediately)
				adParseStatus(false, null);
		}
	}

	@Override
	/**
	 * Invoked from {@link com.elmelia.client.android.VDOParser} 
	 * once parsing is complete. 
	 */
	public void adParseStatus(boolean status, FetchedAdInfo adData) {
		isDataParsed = status;
		if (status) {
			try {
				// The parsed fields travel as a Bundle in a code 8 message, so the result is
				// handled on the handler's thread.
				Bundle b = new Bundle();
				b.putString("AdData", adData.adDataString);
				b.putString("vdoTransparentView", adData.vdoTransparentView);
				b.putString("vdoTitle", adData.vdoTitle);
				b.putString("skBtnLoc", adData.skBtnLoc);
				b.putString("skBarLoc", adData.skBarLoc);
				b.putString("animationID", adData.animationID);
				b.putString("vdoAlpha", adData.vdoAlpha);
				b.putString("skipas", adData.skipas);
				b.putString("FormatType", "interstitial");
				b.putBoolean("status", status);
				Message m = new Message();
				m.setData(b);
				m.what = 8;
				messageHandler.sendMessageAtFrontOfQueue(m);
			} catch (Exception e) {
				Elmelia.VLog.d(this, "Exception in adParseStatus"
						+ Elmelia.getExceptionStack(e) + e);
			}
		} else {

			// A failure carries no data. Code 9 clears isReadyToDisplay before rendering.
			Message m = new Message();
			m.setData(null);
			m.what = 9;
			messageHandler.sendMessageAtFrontOfQueue(m);

		}
	}

	/**
	 * Function is called when the ad process is complete and now the there are
	 * two conditions depending on the status condition.<br>
	 * If the status is successful which means the response is already fetched
	 * which is loaded in {@link WebView} and need to be rendered on device
	 * screen.<br>
	 * If the status is unsuccessful the user will be notified with the
	 * callback. In any case one might display splash screen to the user before
	 * rendering of {@link WebView}.
	 * 
	 * @param status
	 *            of response got from the BE
	 */
	public void renderAd(boolean status) {
		// In load-only mode an interstitial result stops here, having only set isReadyToDisplay.
		// displayAd sets boDisplayImmediately and calls again. Banners always go on.
		if (!boDisplayImmediately) {
			// boDisplayImmediately must be true in banner ads.
			if (adObject.returnAdtypeForObject() != VDO.AD_TYPE_BANNER)
				return;
		}

		Message m = new Message();
		// Success needs the background playlist to be loaded as well. Otherwise the failure path
		// is taken even with valid data.
		if (status && VDO.boLoaded.get()) {
			// An interstitial without splash screen is not shown while another
			// ad is playing.
			if (adObject.returnAdtypeForObject() != VDO.AD_TYPE_BANNER
					&& !boShowSplash
					&& VDOCommons.checkIfAdIsPlaying(false)) {
				VDOCommons.invokeCallback(adObject, -1, false, false);
			} else {
				Bundle b = adDataReceived;
				m.obj = b;
				m.setData(b);
				if (boShowSplash) {
					// splashHandler is used once and then cleared. If the splash screen has not
					// registered it yet, VDO.dismiss records that it must close when it appears.
					if (VDO.splashHandler != null) {
						m.what = 5;
						VDO.splashHandler.sendMessageAtFrontOfQueue(m);
						VDO.splashHandler = null;
					} else {
						// no splash handler yet; set the flag so the splash
						// screen is dismissed later.
						VDO.dismiss = true;
					}
				} else {
					if (adObject.returnAdtypeForObject() == VDO.AD_TYPE_BANNER)
						m.what = 3;
					else
						m.what = 1;
					messageHandler.sendMessageAtFrontOfQueue(m);
				}
			}
		} else {
			if (boShowSplash) {
				// Code 6 tells the splash screen there is no ad. Code 5 carries the ad bundle.
				m.what = 6;
				if (VDO.splashHandler != null) {
					VDO.splashHandler.sendMessageAtFrontOfQueue(m);
					VDO.splashHandler = null;
				} else
					VDO.dismiss = true;
			} else {
				m.what = 7;
				messageHandler.sendMessageAtFrontOfQueue(m);
			}
			this.isReadyToDisplay = false;
		}// Not loaded
		return;
	}

	/**
	 * Before execution of request, it will check network status. If no network
	 * found on device the listener is notified through
	 * {@link VDO.AdEventListener#noPreApp(VDOAdObject)},
	 * {@link VDO.AdEventListener#noInApp(VDOAdObject)} or
	 * {@link VDO.AdEventListener#noBanner(VDOBannerView)}.
	 * 
	 * @param object
	 *            Current VDO ad object which is used as sender in
	 *            notification call.
	 * @return False, in case network is not available.
	 */
	public boolean actIfDeviceNotOnline(VDOAdObject object)
	{
		boolean resume = isOnline();
		if (!resume) {
			if (object.returnAdtypeForObject() == VDO.AD_TYPE_PRE_APP_VIDEO)
				VDO.noPreApp(object);
			else if (object.returnAdtypeForObject() == VDO.AD_TYPE_IN_APP_VIDEO)
				VDO.noInApp(object);
			else if (object.returnAdtypeForObject() == VDO.AD_TYPE_BANNER)
				VDO.noBanner(this.currentBannerView);
		}

		return resume;
	}

	/**
	 * Check the network connectivity.
	 * 
	 * @return true if a network connection is available or being established.
	 */
	public boolean isOnline() {
		boolean connected = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) acContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when no network is active. The resulting exception
			// is caught and leaves connected false.
			if (cm != null)
				connected = cm.getActiveNetworkInfo().isConnectedOrConnecting();
		} catch (Exception e) {
			Elmelia.VLog.d(this,
					"Exception in isOnline" + Elmelia.getExceptionStack(e) + e);
		}
		return connected;
	}

	private void initBackGroundPlaylist() {
		// Called only to create the single playlist instance.
		@SuppressWarnings("unused")
		BackgroundPlaylist playlist = BackgroundPlaylist.getInstance(
				acContext, VDO.getApiKey(acContext));
	}

	/**
	 * Closes currently running {@link VDOWebActivity} and
	 * {@link VDOWebActivity} take care of firing pending event of closing
	 * {@link VDOAdObject}.
	 */
	public void closeCurrentAd() {
		((VDOWebActivity) VDO.currentActivity).setExitStatus(true);
		// Assumes VDO.currentActivity is the VDOWebActivity showing the ad, or the cast fails. The
		// exit status is set before finish so the activity fires the pending close event.
		VDO.currentActivity.finish();
	}
}
