package com.elmelia.client.android;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests a tracker URL in the background, following its redirects; gives the last status.
 */
class FollowUrlTask extends AsyncTask<String, Void, Integer> {

	@Override
	protected Integer doInBackground(String... urls) {
		// Stays -1 when the request fails before any status is known.
		int status = -1;
		try {
			// Only the first URL is requested. HttpURLConnection follows redirects by default.
			HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			status = connection.getResponseCode();
			connection.disconnect();
		} catch (Exception e) {
			Elmelia.VLog.d("FollowUrlTask", "Tracker failed: " + e);
		}
		return status;
	}
}
