package com.elmelia.client.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image on its own thread and calls back with it and its size; null (0 by 0) when it
 * could not be loaded.
 */
class AsyncImageLoader {

	interface AsyncImageCallback {
		void onImageReceived(String url, Bitmap bm, int width, int height);
	}

	/**
	 * Loading starts as soon as the loader is constructed. The callback runs on the loader thread,
	 * on failure too, and carries the url so that answers can be matched to requests.
	 */
	AsyncImageLoader(final String url, final AsyncImageCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				Bitmap bm = null;
				try {
					InputStream in = new URL(url).openStream();
					bm = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					Elmelia.VLog.d("AsyncImageLoader", "Could not load " + url + ": " + e);
				}
				// A failed download and an image that cannot be decoded both give null, 0 by 0.
				callback.onImageReceived(url, bm, bm == null ? 0 : bm.getWidth(), bm == null ? 0 : bm.getHeight());
			}
		}, "vdo-image").start();
	}
}
