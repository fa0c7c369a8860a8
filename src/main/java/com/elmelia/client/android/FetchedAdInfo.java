package com.elmelia.client.android;

/**
 * One ad as the ad server sent it: its HTML and how to present it.
 */
class FetchedAdInfo {
	/**
	 * adDataString is never empty; each other field is null when the answer lacked its key.
	 */
	String adDataString;
	String vdoTransparentView;
	String vdoTitle;
	String skBtnLoc;
	String skBarLoc;
	String animationID;
	String vdoAlpha;
	String skipas;
}
