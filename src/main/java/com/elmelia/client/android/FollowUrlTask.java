package com.elmelia.client.android;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests a tracker URL in the background, following its redirects; gives the last status.
 */
class FollowUrlTask extends AsyncTask<String, Void, Integer> {
	private static final int MAX_REDIRECTS = 5;

	@Override
	protected Integer doInBackground(String... urls) {
		int status = -1;
		try {
			String url = urls[0];
			for (int i = 0; i <= MAX_REDIRECTS && url != null; i++) {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setInstanceFollowRedirects(false);
				status = connection.getResponseCode();
				String next = connection.getHeaderField("Location");
				connection.disconnect();
				url = (status / 100 == 3 && next != null) ? new URL(new URL(url), next).toString() : null;
			}
		} catch (Exception e) {
			Elmelia.VLog.d("FollowUrlTask", "Tracker failed: " + e);
		}
		return status;
	}
}
