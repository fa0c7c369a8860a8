package com.elmelia.client.android;

import android.content.Context;

import java.io.InputStream;
import java.net.URL;

/**
 * The ad server's playlist (settings and trackers), fetched in the background into
 * {@link PropertyList}. Asked for again while it has not loaded, it fetches again.
 */
class BackgroundPlaylist {
	private static BackgroundPlaylist instance;
	private final Context context;
	private final String apiKey;
	private boolean fetching;

	private BackgroundPlaylist(Context context, String apiKey) {
		// The application context is kept, so this singleton holds no activity.
		this.context = context.getApplicationContext();
		this.apiKey = apiKey;
	}

	/**
	 * Only the first call's context and api key are used. Every call fetches again while
	 * VDO.boLoaded is false.
	 */
	static synchronized BackgroundPlaylist getInstance(Context context, String apiKey) {
		if (instance == null) {
			instance = new BackgroundPlaylist(context, apiKey);
		}
		if (!VDO.boLoaded.get()) {
			instance.fetch();
		}
		return instance;
	}

	private synchronized void fetch() {
		// At most one fetch runs at a time; a call made during a fetch is dropped.
		if (fetching) {
			return;
		}
		fetching = true;
		new Thread(new Runnable() {
			public void run() {
				try {
					InputStream in = new URL(VDOCommons.getPlaylistUrl(apiKey, context)).openStream();
					PropertyList.initialize(in);
					in.close();
				} catch (Exception e) {
					Elmelia.VLog.d("BackgroundPlaylist", "Playlist fetch failed: " + e);
				}
				// Cleared after success and after failure alike, so that a later call can try
				// again.
				synchronized (BackgroundPlaylist.this) {
					fetching = false;
				}
			}
		}, "vdo-playlist").start();
	}
}
