package com.elmelia.client.android;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches one ad from the ad server on a background thread, within the request's time out, and
 * hands it to the parser. A failed or late fetch goes to the fetch listener, an answer without an
 * ad to the parse listener.
 */
class AdsFetchHelper {

	interface AdFetchEventListener {
		/** status: whether the server answered; adType: the ad type asked for. */
		void adDataFetchStatus(boolean status, String adType);
	}

	private final VDOAdObject adObject;
	private final double timeout;
	private final String apiKey;
	private final int location;
	private final String bannerSize;
	private final AdFetchEventListener fetchListener;
	private final VDOParser.AdParseEventListener parseListener;

	AdsFetchHelper(VDOAdObject adObject, double timeout, String apiKey, int location, String bannerSize,
			AdFetchEventListener fetchListener, VDOParser.AdParseEventListener parseListener) {
		this.adObject = adObject;
		this.timeout = timeout;
		this.apiKey = apiKey;
		this.location = location;
		this.bannerSize = bannerSize;
		this.fetchListener = fetchListener;
		this.parseListener = parseListener;
	}

	/** The ad server's name of the object's ad type. */
	private String adTypeName() {
		switch (adObject.returnAdtypeForObject()) {
		case VDO.AD_TYPE_PRE_APP_VIDEO:
			return Elmelia.AdType.preapp.toString();
		case VDO.AD_TYPE_IN_APP_VIDEO:
			return Elmelia.AdType.inapp.toString();
		default:
			return Elmelia.AdType.banner.toString();
		}
	}

	private String fetchUrl() throws UnsupportedEncodingException {
		// getURL() is called before AD_FETCH_URI is read; its return value is not used here.
		VDOCommons.getURL();
		StringBuilder url = new StringBuilder(VDOCommons.AD_FETCH_URI);
		url.append("&ak=").append(URLEncoder.encode(apiKey, "UTF-8"));
		url.append("&at=").append(adTypeName());
		url.append("&di=").append(URLEncoder.encode(VDOCommons.devId, "UTF-8"));
		// Size and location are sent only when a banner size is given.
		if (bannerSize != null) {
			url.append("&size=").append(URLEncoder.encode(bannerSize.toLowerCase(), "UTF-8"));
			url.append("&loc=").append(location);
		}
		return url.toString();
	}

	void fetchAdsFromServer() {
		// Both listeners are called on this thread, not on the main thread.
		new Thread(new Runnable() {
			public void run() {
				String answer = null;
				try {
					// Seconds to milliseconds: a timeout of 2.5 gives 2500 ms to connect and
					// another 2500 ms for each read. A timeout of 0 means HttpURLConnection waits
					// without limit.
					int millis = (int) (timeout * 1000);
					HttpURLConnection connection = (HttpURLConnection) new URL(fetchUrl()).openConnection();
					connection.setConnectTimeout(millis);
					connection.setReadTimeout(millis);
					// Any status other than 200 leaves answer null, which is reported as a failed
					// fetch.
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = connection.getInputStream();
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						for (int n; (n = in.read(buffer)) > 0;) {
							body.write(buffer, 0, n);
						}
						in.close();
						answer = body.toString("UTF-8");
					}
				} catch (Exception e) {
					Elmelia.VLog.d("AdsFetchHelper", "Ad fetch failed: " + e);
				}
				// A failed fetch reports a null ad type, not the type asked for.
				if (answer == null) {
					fetchListener.adDataFetchStatus(false, null);
					return;
				}
				// The fetch listener hears of success before parsing, so it is told even when the
				// answer holds no ad. In that case the parse listener then gets false and null.
				fetchListener.adDataFetchStatus(true, adTypeName());
				FetchedAdInfo info = VDOParser.parse(answer);
				parseListener.adParseStatus(info != null, info);
			}
		}, "vdo-ad-fetch").start();
	}
}
