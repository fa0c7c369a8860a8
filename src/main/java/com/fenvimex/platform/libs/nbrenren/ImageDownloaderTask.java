/*
 * Fetches an image over HTTP on the calling thread and decodes it to a Bitmap. The outcome goes to
 * an ImageDownloaderListener, with one method for a decoded result and one for each failure kind.
 */
package com.fenvimex.platform.libs.nbrenren;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenvimex.platform.JLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageDownloaderTask {

	public interface ImageDownloaderListener {
		public void onComplete(Bitmap bitmap);
		public void onIOException(IOException e);
		public void onMalformedURLException(MalformedURLException e);
	}
	
	/**
	 * The listener gets exactly one callback. onComplete may receive null when the stream is not a
	 * decodable image. The connection is released either way.
	 */
	public void StartDownload(String picurl, ImageDownloaderListener listener) {
		URL cDownloadUrl;
		try {
			// A malformed URL fails here, before any connection is opened.
			cDownloadUrl = new URL(picurl);
			HttpURLConnection conn = (HttpURLConnection) cDownloadUrl.openConnection();
			try {
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				Bitmap bmImg = BitmapFactory.decodeStream(is);
				is.close();
				listener.onComplete(bmImg);
			} finally {
				conn.disconnect();
			}
		} catch (MalformedURLException e) {
			JLogger.e("Fenvimex", e.toString());
			listener.onMalformedURLException(e);
		} catch (IOException e) {
			JLogger.e("Fenvimex", e.toString());
			listener.onIOException(e);
		}
	}
}
