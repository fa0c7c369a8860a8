/*
 * Stand-in for Greystripe's ad SDK (an ad service's client). Made for an app id, it fetches one
 * interstitial in the background from the ad server stand-in (the VDO ad host, which serves
 * interstitials by key); isAdReady says whether one has arrived.
 */
package com.greystripe.android.sdk;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

public class GSSDK {
	private volatile boolean ready;

	public GSSDK(final String appId) {
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL("http://serve.adserver.example/adserver/html5/adFetch/?output=xhtml&at=inapp&ak="
							+ URLEncoder.encode(appId, "UTF-8")).openStream();
					ready = new String(in.readAllBytes(), "UTF-8").contains("\"AdData\"");
					in.close();
				} catch (Exception e) {
					ready = false;
				}
			}
		}.start();
	}

	public boolean isAdReady() {
		return ready;
	}
}
