/*
 * Stand-in for Cordova 2's plugin result (org.apache.cordova.api.PluginResult): a status and a
 * message, written out as the JSON the page reads.
 */
package org.apache.cordova.api;

import org.json.JSONObject;

public class PluginResult {
	public enum Status {
		/**
		 * Cordova 2 has four more statuses before INVALID_ACTION, so getJSONString writes its
		 * later statuses four lower here (3, not 7).
		 */
		NO_RESULT, OK, CLASS_NOT_FOUND_EXCEPTION, INVALID_ACTION, JSON_EXCEPTION, ERROR
	}

	private final Status status;
	private final String message;
	private boolean keepCallback = false;

	public PluginResult(Status status) {
		this(status, (String) null);
	}

	public PluginResult(Status status, String message) {
		this.status = status;
		this.message = message == null ? null : JSONObject.quote(message);
	}

	public PluginResult(Status status, JSONObject message) {
		this.status = status;
		this.message = message.toString();
	}

	public PluginResult(Status status, int message) {
		this.status = status;
		this.message = Integer.toString(message);
	}

	public void setKeepCallback(boolean keepCallback) {
		this.keepCallback = keepCallback;
	}

	public String getJSONString() {
		return "{\"status\":" + status.ordinal() + ",\"message\":" + message + ",\"keepCallback\":" + keepCallback + "}";
	}

	public String toCallbackString(String callbackId) {
		String call = status == Status.OK || status == Status.NO_RESULT ? "callbackSuccess" : "callbackError";
		return "cordova." + call + "('" + callbackId + "'," + getJSONString() + ");";
	}
}
