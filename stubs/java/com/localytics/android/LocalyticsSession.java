/*
 * Stand-in for the analytics service's client (LocalyticsSession), which is not served. It keeps
 * each tagged event with its attributes while the session is open; upload passes each through
 * the data supplier's prepareLogEvent on a worker thread and posts what that returns, as a JSON
 * array, to the upload URL. Events that the supplier drops (null) are not sent.
 */
package com.localytics.android;

import android.content.Context;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalyticsSession {
	private final String appKey;
	private final LocalyticsDataSupplier supplier;
	private final String uploadUrl;
	private final List<JSONObject> events = new ArrayList<JSONObject>();
	private boolean open;

	public LocalyticsSession(Context context, String appKey, LocalyticsDataSupplier supplier, String uploadUrl, String contentFileName) {
		if (context == null || appKey == null)
			throw new IllegalArgumentException("context and app key are required");
		this.appKey = appKey;
		this.supplier = supplier;
		this.uploadUrl = uploadUrl;
	}

	public synchronized void open() {
		open = true;
	}

	public synchronized void close() {
		open = false;
	}

	/** Keeps the event while the session is open: its name, data type and attributes as JSON text. */
	public synchronized void tagEvent(String name, Map<String, String> attributes, String dataType) {
		if (!open)
			return;
		try {
			events.add(new JSONObject().put("n", name).put("dt", dataType == null ? "e" : dataType)
					.put("attrs", new JSONObject(attributes).toString()).put("u", System.currentTimeMillis()));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Sends the kept events on a worker thread; those that fail to send are kept for the next upload. */
	public void upload() {
		final List<JSONObject> batch;
		synchronized (this) {
			if (events.isEmpty() || uploadUrl == null)
				return;
			batch = new ArrayList<JSONObject>(events);
			events.clear();
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONArray body = new JSONArray();
					for (JSONObject event : batch) {
						JSONObject prepared = supplier == null ? event : supplier.prepareLogEvent(event);
						if (prepared != null)
							body.put(prepared);
					}
					HttpURLConnection connection = (HttpURLConnection) new URL(uploadUrl).openConnection();
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/json");
					connection.setRequestProperty("x-app-key", appKey);
					OutputStream out = connection.getOutputStream();
					out.write(body.toString().getBytes(StandardCharsets.UTF_8));
					out.close();
					if (connection.getResponseCode() != 200)
						throw new IllegalStateException("upload refused: " + connection.getResponseCode());
				} catch (Exception e) {
					synchronized (LocalyticsSession.this) {
						events.addAll(0, batch);
					}
				}
			}
		}, "LocalyticsUpload").start();
	}
}
