package com.elmelia.client.android;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * One ad request. Each object owns its own controller, so loading state and readiness are per
 * object.
 */
public class VDOAdObject {
	private Context context;
	private int type;
	private boolean isAdPlaying;

	private VDOAdController vdoAdController;

	/**
	 * This constructor initializes all public instances of class.
	 * 
	 * @param context
	 *            Application context initializes type of class {@link Context}.
	 * @param adType
	 *            banner, Pre App video, or In App video.
	 */
	VDOAdObject(Context context, int adType) {
		this.context = context;
		// The controller reads the stored API key, so VDO.initialize must have run first.
		vdoAdController = new VDOAdController(this.context);

		boolean boloading = false;
		vdoAdController.boLoading = boloading;
		this.type = adType;

	}

	/**
	 * This constructor initializes a banner ad object and starts loading it.
	 * 
	 * @param context
	 *            Application context initializes type of class {@link Context}.
	 * @param inBannerSizeLoc
	 *            Banner size.
	 * @param inPositionMask
	 *            Banner location.
	 * @param listener
	 *            Banner view on which the banner is rendered.
	 */
	VDOAdObject(Context context, String inBannerSizeLoc, int inPositionMask,
			VDOBannerView listener) {
		this.context = context;
		vdoAdController = new VDOAdController(this.context);

		boolean boloading = false;
		vdoAdController.boLoading = boloading;
		this.type = VDO.AD_TYPE_BANNER;
		// Banners use a fixed 3 second timeout and start loading from this constructor.
		vdoAdController.timeOut = 3;
		vdoAdController.startLoadingBanner(this, vdoAdController.timeOut,
				inBannerSizeLoc, inPositionMask, listener);

	}

	/**
	 * This method will call immediately after request for interstitial ad (pre app and in app).
	 * @param inTimeout time duration in second to fetch ad from server before show ad.<br>
	 * 		  
	 * @return It will return result as success as {@link VDO#VDO_API_SUCCESS} or fail as 
	 * 		   {@link VDO#VDO_API_INCORRECT_TIMEOUT} if request time is less than the minimum ad fetch time out.<br>
	 * @remarks A user has to call this method to load interstitial ad. If this method has already been called and 
	 * 		   is being under process of ad loading, then receiving call is discarded with {@link VDO#VDO_API_LOADING}.<br>
	 */
	public int loadAd(double inTimeout) {
		// The order of checks matters: an ongoing load wins over a bad timeout, and neither sends
		// a callback. Only the network check notifies the listener.
		if (vdoAdController.boLoading)
			return VDO.VDO_API_LOADING;

		else if (inTimeout < VDOCommons.returnMinAdFetchTO()) {

			return VDO.VDO_API_INCORRECT_TIMEOUT;

		} else if (!vdoAdController.actIfDeviceNotOnline(this))
			return VDO.VDO_API_SUCCESS;

		else {
			boolean boloading = true;
			vdoAdController.boLoading = boloading;
			// Load-only mode: the result is held until displayAd.
			vdoAdController.boDisplayImmediately = false;
			vdoAdController.timeOut = inTimeout;

			Bitmap splashImage = null;
			vdoAdController.startLoadingInterstitial(this, inTimeout,
					splashImage);

			return VDO.VDO_API_SUCCESS;
		}
	}

	/**
	 * This method will fetch data from server and render ad immediately.
	 * 
	 * @param inSplashImage splash image shown while the ad loads.<br /> 
	 * @param inTimeOut time duration in second to fetch ad from server before show ad.<br>
	 * @return it will return result as success as {@link VDO#VDO_API_SUCCESS} or fail as 
	 * 		   {@link VDO#VDO_API_INCORRECT_TIMEOUT} if request time is less than the minimum ad fetch time out.<br>
	 * @remarks  A user has to call this method to load interstitial ad and display it in immediate mode.<b>
	 * 		   If this method has already been called and 
	 * 		   is being under process of ad loading, then receiving call is discarded with {@link VDO#VDO_API_LOADING}.<br>
	 */
	public int loadAndDisplayAd(Bitmap inSplashImage, double inTimeOut) {
		if (vdoAdController.boLoading) {

			return VDO.VDO_API_LOADING;

		} else if (inTimeOut < VDOCommons.returnMinAdFetchTO()) {

			return VDO.VDO_API_INCORRECT_TIMEOUT;

		} else if (!vdoAdController.actIfDeviceNotOnline(this)) {
			return VDO.VDO_API_SUCCESS;
		} else if ((inSplashImage != null)
				&& VDOCommons.checkIfAdIsPlaying(true)) {

			// An ad is already playing, so report this request as failed.
			VDOCommons.invokeCallback(this, -1, false, false);
			return VDO.VDO_API_SUCCESS;

		} else {
			boolean boloading = true;
			vdoAdController.boLoading = boloading;
			vdoAdController.boDisplayImmediately = true;

			vdoAdController.timeOut = inTimeOut;

			vdoAdController.startLoadingInterstitial(this, inTimeOut,
					inSplashImage);
			return VDO.VDO_API_SUCCESS;
		}
	}

	/**
	 * This method will display the ad once {@link VDOAdObject#isAdReady()}
	 * returns true.
	 * 
	 * @return void
	 * @remark <b>case.</b> If this method will call without
	 *         {@link VDOAdObject#loadAd(double)} or before the ad is ready
	 *         then it will consider as no ads.
	 */
	public void displayAd() {
		// When offline, the no-ad callback has already been sent, so nothing more is done.
		if (vdoAdController.actIfDeviceNotOnline(this)) {
			if (isAdReady()) {
				// Must be set before renderAd, which otherwise returns without showing an
				// interstitial.
				vdoAdController.boDisplayImmediately = true;
				vdoAdController.renderAd(true);
			} else {
				VDOCommons.invokeCallback(this, -1, false, false);
			}
		}
		return;
	}

	/**
	 * @hide This method will return type of object.
	 * @return Type of object.
	 */
	public int returnAdtypeForObject() {
		return type;
	}

	/**
	 * This method returns for In App and Pre App request that ad is fetched from server
	 * and ready for display.
	 * @return ad ready display status.<br>
	 * @remark In order to further display ad developer has to call {@link VDOAdObject#displayAd()} 
	 * and show ad immediately.
	 */
	public boolean isAdReady() {
		return vdoAdController.isReadyToDisplay;
	}

	/**
	 * This method encapsulate information of ad type whether ad type is Pre
	 * App,In App or banner.
	 * 
	 * @param adType
	 */
	public void setAdTypeForObject(int adType) {
		this.type = adType;
	}

	/**
	 * To check whether an ad currently running.
	 * 
	 * @return isAdPlaying:
	 * 
	 */
	public boolean isAdPlaying() {
		return isAdPlaying;
	}

	/**
	 * To set the playing status of current ad.
	 * 
	 * @param isPlaying
	 *            Set the playing status of current ad.
	 * @return void
	 */
	public void setPlayingstate(boolean isPlaying) {
		this.isAdPlaying = isPlaying;
	}

	/**
	 * This method will call internally, must be used only in case of emergency
	 * just in between before {@link Activity#onPause()} started.
	 */
	public void closeCurrentAd() {
		vdoAdController.closeCurrentAd();
	}
}
