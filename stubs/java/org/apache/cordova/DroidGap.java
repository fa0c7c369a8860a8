/*
 * Stand-in for Cordova 2's web host (DroidGap), which is not served by any registry.
 * An Activity whose root layout holds a WebView. The page reaches the plugins through the
 * bridge: exec(service, action, callbackId, argsJson) hands the call to the plugin registered
 * for that service in res/xml/plugins.xml and returns its result to the page. Script sent to the
 * page is run in the WebView and logged under the tag "DroidGap".
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;

public class DroidGap extends Activity {
	private static final String TAG = "DroidGap";

	protected LinearLayout root;
	protected WebView appView;
	private final Map<String, Plugin> plugins = new HashMap<String, Plugin>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		appView = new WebView(this);
		appView.getSettings().setJavaScriptEnabled(true);
		appView.setWebViewClient(new WebViewClient());
		appView.addJavascriptInterface(this, "_cordovaNative");
		root.addView(appView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Empties the root layout and puts the web view back as its only child. */
	public void resetDisplay() {
		root.removeAllViews();
		root.addView(appView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public ViewGroup getRootLayout() {
		return root;
	}

	public void loadUrl(String url) {
		Log.d(TAG, "loadUrl: " + url);
		appView.loadUrl(url);
	}

	/** Runs a line of script in the page. */
	public void sendJavascript(final String statement) {
		Log.d(TAG, "sendJavascript: " + statement);
		runOnUiThread(new Runnable() {
			public void run() {
				appView.loadUrl("javascript:" + statement);
			}
		});
	}

	/** The page's bridge call; returns the plugin's result as the page reads it. */
	@JavascriptInterface
	public String exec(String service, String action, String callbackId, String argsJson) {
		PluginResult result;
		try {
			// Every call runs here on the bridge thread and its result goes straight back; isSynch
			// is never consulted, unlike Cordova 2, which runs an action whose isSynch is false on
			// a thread of its own.
			Plugin plugin = getPlugin(service);
			result = plugin == null ? new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION)
					: plugin.execute(action, new JSONArray(argsJson), callbackId);
		} catch (Exception e) {
			Log.e(TAG, "exec " + service + "." + action, e);
			result = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
		}
		Log.d(TAG, "exec " + service + "." + action + " -> " + result.getJSONString());
		return result.getJSONString();
	}

	private synchronized Plugin getPlugin(String service) throws Exception {
		Plugin plugin = plugins.get(service);
		if (plugin == null) {
			String className = pluginClassName(service);
			if (className == null)
				return null;
			plugin = (Plugin) Class.forName(className).newInstance();
			plugin.setContext(this);
			plugins.put(service, plugin);
		}
		return plugin;
	}

	private String pluginClassName(String service) throws Exception {
		int id = getResources().getIdentifier("plugins", "xml", getPackageName());
		XmlResourceParser xml = getResources().getXml(id);
		try {
			for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
				if (event == XmlPullParser.START_TAG && "plugin".equals(xml.getName())
						&& service.equals(xml.getAttributeValue(null, "name")))
					return xml.getAttributeValue(null, "value");
			}
		} finally {
			xml.close();
		}
		return null;
	}
}
