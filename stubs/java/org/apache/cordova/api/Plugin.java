/*
 * Stand-in for Cordova 2's plugin base class (org.apache.cordova.api.Plugin).
 * A plugin answers the page's calls through execute; success() sends a later result to the
 * page's callback.
 */
package org.apache.cordova.api;

import org.apache.cordova.DroidGap;
import org.json.JSONArray;

public abstract class Plugin {
	public DroidGap ctx;

	public abstract PluginResult execute(String action, JSONArray args, String callbackId);

	public void setContext(DroidGap ctx) {
		this.ctx = ctx;
	}

	/** Whether the action runs on the page's own thread; the bridge here runs every call there. */
	public boolean isSynch(String action) {
		return false;
	}

	public void success(PluginResult result, String callbackId) {
		ctx.sendJavascript(result.toCallbackString(callbackId));
	}
}
