package com.fenvimex.platform.plugins.nbsocialplugin;

import android.content.Intent;

import com.fenvimex.platform.JLogger;
import com.fenvimex.platform.data.NBConnect;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

/**
 * The page's social plugin. The social networks' sign-in screens answer through the dashboard's
 * activity results, which this plugin hands on to the social managers.
 */
public class NBSocialPlugin extends Plugin {

	/**
	 * Every action is answered INVALID_ACTION. The call only logs the action and the cookies.
	 */
	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		JLogger.d("Platform", "NBSocialPlugin.execute: " + action);
		JLogger.printCookies();
		return new PluginResult(PluginResult.Status.INVALID_ACTION);
	}

	/**
	 * Results go on to the social managers whatever their request code.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		NBConnect.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}
