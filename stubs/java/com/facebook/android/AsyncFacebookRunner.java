/*
 * Stand-in for Facebook's old Android SDK request runner: sends a Graph API request on its own
 * thread and hands the answer or the failure to the listener.
 */
package com.facebook.android;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class AsyncFacebookRunner {
	private static final String GRAPH = "https://graph.facebook.com/";
	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(String graphPath, RequestListener listener) {
		request(graphPath, new Bundle(), "GET", listener, null);
	}

	public void request(final String graphPath, final Bundle parameters, final String method,
			final RequestListener listener, final Object state) {
		new Thread() {
			@Override
			public void run() {
				try {
					StringBuilder query = new StringBuilder("access_token=" + facebook.getAccessToken());
					for (String key : parameters.keySet())
						query.append('&').append(key).append('=')
								.append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
					String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
					boolean post = "POST".equals(method);
					HttpURLConnection c = (HttpURLConnection) new URL(GRAPH + path + (post ? "" : "?" + query))
							.openConnection();
					c.setRequestMethod(method);
					if (post) {
						c.setDoOutput(true);
						OutputStream out = c.getOutputStream();
						out.write(query.toString().getBytes("UTF-8"));
						out.close();
					}
					if (c.getResponseCode() == 404)
						throw new FileNotFoundException(graphPath);
					InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;)
						body.write(buf, 0, n);
					String response = body.toString("UTF-8");
					// Here a JSON body with an "error" object goes to onFacebookError. The SDK's
					// runner instead hands every body to onComplete and leaves parsing, and any
					// FacebookError, to the listener.
					JSONObject json = response.startsWith("{") ? new JSONObject(response) : null;
					if (json != null && json.has("error"))
						listener.onFacebookError(new FacebookError(json.getJSONObject("error").optString("message")), state);
					else
						listener.onComplete(response, state);
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e, state);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e, state);
				} catch (IOException e) {
					listener.onIOException(e, state);
				} catch (Exception e) {
					listener.onFacebookError(new FacebookError(e.toString()), state);
				}
			}
		}.start();
	}

	public static interface RequestListener {
		public void onComplete(String response, Object state);

		public void onIOException(IOException e, Object state);

		public void onFileNotFoundException(FileNotFoundException e, Object state);

		public void onMalformedURLException(MalformedURLException e, Object state);

		public void onFacebookError(FacebookError e, Object state);
	}
}
