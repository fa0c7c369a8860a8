package com.elmelia.client.android;

import org.json.JSONObject;

/**
 * Reads the ad server's answer. It is one JSON object whose keys name the ad's presentation:
 * "AdData" (the ad's HTML), and optionally "vdoTransparentView", "vdoTitle", "skBtnLoc",
 * "skBarLoc", "animationID", "vdoAlpha" and "skipas", all strings. An answer without "AdData"
 * means there is no ad.
 */
class VDOParser {

	interface AdParseEventListener {
		void adParseStatus(boolean status, FetchedAdInfo adData);
	}

	/** The ad in the answer, or null when it holds none or is not such an object. */
	static FetchedAdInfo parse(String answer) {
		try {
			JSONObject ad = new JSONObject(answer);
			// optString gives "" for a missing key, so a missing AdData and an empty one both mean
			// no ad.
			if (ad.optString("AdData").length() == 0) {
				return null;
			}
			FetchedAdInfo info = new FetchedAdInfo();
			info.adDataString = ad.getString("AdData");
			// A missing key gives null rather than "", so callers can tell an absent value from an
			// empty one.
			info.vdoTransparentView = ad.optString("vdoTransparentView", null);
			info.vdoTitle = ad.optString("vdoTitle", null);
			info.skBtnLoc = ad.optString("skBtnLoc", null);
			info.skBarLoc = ad.optString("skBarLoc", null);
			info.animationID = ad.optString("animationID", null);
			info.vdoAlpha = ad.optString("vdoAlpha", null);
			info.skipas = ad.optString("skipas", null);
			return info;
		} catch (Exception e) {
			// Text that is not a JSON object ends here as null, the same as an answer without an
			// ad.
			Elmelia.VLog.d("VDOParser", "Not an ad: " + e);
			return null;
		}
	}
}
