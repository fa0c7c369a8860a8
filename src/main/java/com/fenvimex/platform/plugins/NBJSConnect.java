/*
 * Bridges JavaScript calls from a Cordova web view to native platform features. execute finds a
 * public method on this class whose name equals the action and whose parameters are (JSONArray,
 * String), and invokes it by reflection. A missing method becomes INVALID_ACTION, a thrown
 * exception becomes ERROR, and a null return becomes NO_RESULT. Most handlers answer at once.
 * openSelector and openSoftkeyActivity instead return NO_RESULT with the callback kept open and
 * answer later through success, from a dialog listener or from onTextResult once the input page
 * sends its text back. Shared state is reached through getInstance on NBContextManager,
 * NBDeviceAuth and NBConnect.
 */
package com.fenvimex.platform.plugins;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;

import com.fenvimex.platform.JLogger;
import com.fenvimex.platform.NBPlatformInterface;
import com.fenvimex.platform.activity.NBPlatformActivity;
import com.fenvimex.platform.data.NBConnect;
import com.fenvimex.platform.data.NBContextManager;
import com.fenvimex.platform.data.NBDeviceAuth;
import com.fenvimex.platform.data.NBJSONUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NBJSConnect extends Plugin {
	// Invokes the public method named by the action with (params, callbackId)
	@Override
	public PluginResult execute(String action, JSONArray params, String callbackId) {
		JLogger.d("Platform", "NBJSConnect.execute: " + action + ", " + callbackId);

		PluginResult result = null;
		
		try
		{
			// getMethod only matches public methods with exactly these parameter types, so an
			// action "jsReady" runs jsReady(params, callbackId), while debugParams, which takes
			// only a JSONArray, can never be reached as an action.
			Method method		= this.getClass().getMethod(action, JSONArray.class,String.class);
			result				= (PluginResult) method.invoke(this, new Object[]{params, callbackId});
		}
		catch(NoSuchMethodException nsme)
		{
			JLogger.e("Platform", "Execute Exception! " + this.getClass().getName(), nsme);
			result		= new PluginResult(PluginResult.Status.INVALID_ACTION);
		}
		catch (InvocationTargetException ite)
        { 
            // Any exception thrown inside a handler arrives wrapped here, including runtime ones
            // such as a failed nextToken, and is answered with ERROR.
            JLogger.e("Platform", "Invocation Target Exception! " + this.getClass().getName(), ite);
            result		= new PluginResult(PluginResult.Status.ERROR);
        } 
		catch (Exception e)
        {
            JLogger.e("Platform", "Execute Exception! " + this.getClass().getName(), e);
            result		= new PluginResult(PluginResult.Status.ERROR);
		}

		//if the method returned nothing
		if (result == null) {
			result = new PluginResult(PluginResult.Status.NO_RESULT);
		}
		
		return result;
	}
	
	@Override
	public boolean isSynch(String action){
		// Only openSelector is reported as synchronous; every other action name returns false.
		return action.equals("openSelector") ;
	}

	/**
	 * Completes the callback that openSoftkeyActivity left open, reading the "inputText" and
	 * "callbackId" extras that NBInputPageActivity.inputFinish puts on its intent.
	 */
	public void onTextResult(final Intent intent) {
		JLogger.d("Platform", "JSConnect onTextResult requestCode");
		Bundle extras = intent.getExtras();
		JLogger.d("Platform", "onActivityResult inputText=" + extras.getString("inputText"));
		this.success(new PluginResult(PluginResult.Status.OK, extras.getString("inputText")), extras.getString("callbackId"));
	}
	
	public PluginResult requestFenvimexID (JSONArray params, String callbackId)
	{
		JLogger.e("Platform","requestFenvimexID, param size = " + params.length());
		debugParams(params);
		
		JSONObject jsonPerson = NBDeviceAuth.GetInstance().requestFenvimexIdFromServer();
		try {
			// If adding sdkVersion fails, the failure is only logged and the object is returned
			// without it.
			jsonPerson.put("sdkVersion","1.2");
		} catch (JSONException e) {
			JLogger.e("Platform","error adding sdkVersion!");
		}
		JLogger.e("Platform","requestFenvimexID returns: " + jsonPerson.toString());
		
		return new PluginResult(PluginResult.Status.OK, jsonPerson);
	}

	public PluginResult checkFenvimexIDRequestStatus (JSONArray params, String callbackId)
	{
		String szFenvimexId = NBDeviceAuth.GetInstance().getFenvimexId();
		boolean bLoggedIn = false;
		// Logged in means a non-empty id; the answer is carried by the status alone, OK or ERROR,
		// with no payload.
		if(szFenvimexId != null && !TextUtils.isEmpty(szFenvimexId))
			bLoggedIn = true;
			
		PluginResult result = null;
		if(bLoggedIn)
		{
			result = new PluginResult(PluginResult.Status.OK);
		}else{
			result = new PluginResult(PluginResult.Status.ERROR);
		}
		
		return result;
	}
	
	public PluginResult getDeviceParams (JSONArray params, String callbackId)
	{
		String szDeviceInfo = NBDeviceAuth.GetInstance().getDeviceInfoFromLocal();
		String szAppId = NBDeviceAuth.GetInstance().getAppId();
		Hashtable<String,Object> response = new Hashtable<String, Object>();
		response.put("deviceInfo", szDeviceInfo);
		response.put("appId", szAppId);
		response.put("sdkVersion", "1.2");
		// The three values are packed into one JSON object with keys deviceInfo, appId and
		// sdkVersion.
		JSONObject jsonResponse = NBJSONUtil.convertToJson(response);
		return new PluginResult(PluginResult.Status.OK,jsonResponse);
	}
	
	public PluginResult setButtonBadgeCount (JSONArray params, String callbackId)
	{
		JLogger.d("Platform","setButtonBadgeCount, param size = " + params.length());
		
		NBPlatformInterface.EMESSAGE type = NBPlatformInterface.EMESSAGE.EMESSAGE_SET_BUTTON_BADGE_COUNT;
		// The raw params array is passed on unchanged to the broadcast listeners, and OK is
		// returned without waiting for them.
		NBContextManager.getInstance().boardcast(type, params);
		
		return new PluginResult(PluginResult.Status.OK);
	}
	
	public PluginResult checkCanOpenURLs (JSONArray params, String callbackId)
	{
		debugParams(params);
		
		//checks all package names at once; each is returned with its installed flag
		StringBuilder response = new StringBuilder("[");
		String szUrls;
		try
		{
			// The first parameter is a single string that holds the whole list of package names.
			szUrls = params.getString(0);
		}
		catch(JSONException jse){
			JLogger.e("Platform","NBJSConnect.checkCanOpenURLs exception: " + jse.getMessage(),jse);
			return new PluginResult(PluginResult.Status.ERROR);
		}
		
		JLogger.e("Platform","JSON received: " + szUrls);
		
		// Brackets, commas and quotes are all delimiters, and runs of them produce no empty
		// tokens, so ["com.a","com.b"] yields com.a then com.b; spaces are kept as part of a name.
		StringTokenizer tokenizer = new StringTokenizer(szUrls,"[],\"");
		
		PackageManager pm = ((Context)ctx).getPackageManager();
		while(tokenizer.hasMoreTokens())
		{
			String szPackage = tokenizer.nextToken();
			boolean bInstalled = false;
			// 설치여부 check
			
			try {
				// An unknown package throws NameNotFoundException, which the empty catch turns
				// into installed 0.
				PackageInfo pInfo = pm.getPackageInfo(szPackage, PackageManager.GET_ACTIVITIES);
				if(pInfo != null) {
					bInstalled = true;
				}
			} catch(PackageManager.NameNotFoundException e) { }
			
			
			//INSTALLED INFO
			Hashtable<String,Object> pGameInfo = new Hashtable<String, Object>();
			pGameInfo.put("name", szPackage);
			
			if (bInstalled)
			{
				pGameInfo.put("installed", 1);
			}
			else
			{
				pGameInfo.put("installed", 0);
			}

			String szGameInfo =  NBJSONUtil.convertToJson(pGameInfo).toString();
			response.append(szGameInfo);
			// A comma is added only when another token follows, so two packages give [{...},{...}]
			// and an empty list gives [].
			if(tokenizer.hasMoreTokens())
				response.append(",");	
		}
		response.append("]");
		
		
		// The reply is the JSON array as text, not a JSONArray object.
		return new PluginResult(PluginResult.Status.OK,response.toString());
	}
	
	public PluginResult openExternalURL (JSONArray params, String callbackId)
	{
		String szUrl;

		try
		{
			szUrl = params.getString(0);	
		}
		catch(JSONException jse){
			JLogger.e("Platform","NBJSConnect.openExternalURL exception: " + jse.getMessage(),jse);
			return new PluginResult(PluginResult.Status.ERROR);
		}
		
		JLogger.e("Platform","JSON received: " + szUrl);
		
		//Takes the first entry of the array-formatted string
		StringTokenizer tokenizer = new StringTokenizer(szUrl,"[]\"");
		// Backslashes left by JSON escaping are stripped, so escaped slashes become plain ones; a
		// string made only of delimiters makes nextToken throw, which execute reports as ERROR.
		szUrl = JLogger.removeCharFromString(tokenizer.nextToken(),'\\');
		JLogger.d("Platform","openExternalUrl: " + szUrl);
		
		PluginResult result = null;
		if (szUrl != null && szUrl.length() != 0) {

			//Entries with a scheme are opened as URIs, others are launched as packages
			if (szUrl.indexOf(":") > 0) {
				// The text is percent-decoded before parsing; a colon at index 0 does not count as
				// a scheme and falls through to the package branch.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Uri.decode(szUrl)));
				((Context)ctx).startActivity(intent);
				result = new PluginResult(PluginResult.Status.OK);
			} else {
				// Text without a colon is taken as a package name and started through its launch
				// intent.
				Intent launchIntent = ((Context)ctx).getPackageManager().getLaunchIntentForPackage(szUrl);
				((Context)ctx).startActivity(launchIntent);
				result = new PluginResult(PluginResult.Status.OK);
			}
		} else { 
			result = new PluginResult(PluginResult.Status.ERROR);
		}
		
		return result;
	}
	
	public PluginResult dashboardIsOpening (JSONArray params, String callbackId)
	{
		JLogger.e("Platform","dashboardIsOpening, param size = " + params.length());
		debugParams(params);
		
		return new PluginResult(PluginResult.Status.OK);
	}
	
	public PluginResult closeDashboardScreen (JSONArray params, String callbackId)
	{
		NBConnect.getInstance().closeDashboardScreen();
		return new PluginResult(PluginResult.Status.OK);
	}
	
	public PluginResult playerLoggedOut (JSONArray params, String callbackId)
	{
		return new PluginResult(PluginResult.Status.OK);
	}
	
	public PluginResult registrationCompleted (JSONArray params, String callbackId)
	{
		JLogger.d("Platform","NBJSConnect::registrationCompleted > " + params.length());
		debugParams(params);
		
		// The registration reward is granted through NBConnect as soon as the page reports
		// completion.
		NBConnect.getInstance().giveRegistrationReward();
		return new PluginResult(PluginResult.Status.OK);
	}

	public PluginResult jsReady (JSONArray params, String callbackId)
	{
		JLogger.d("Platform","NBJSConnect::jsReady > " + params.length());
		debugParams(params);
		
		// Only logs the parameters and acknowledges.
		return new PluginResult(PluginResult.Status.OK);
	}

	// Logs each parameter with its 1-based position
	public void debugParams(JSONArray params)
	{
		String param = null;
		int i;
		for(i=0;i<params.length();i++)
		{
			try
			{
				// Each entry has its own try, so one unreadable entry is logged with its 0-based
				// index and the rest are still printed.
				param = params.getString(i);
				JLogger.e("Platform",i+1 + " => " + param );
			}
			catch(Exception e)
			{
				JLogger.e("Platform","Exception parsing params: "+ i,e);
			}
			
		}
	}
	
	public PluginResult showSoftInput(JSONArray params, String callbackId) {
		JLogger.d("Platform", "NBJSconnect.showSoftInput");

		// The focused view comes from the current activity, while the input service comes from the
		// platform activity. If either is null nothing is shown, but OK is still returned.
		View v = NBContextManager.getInstance().getCurrentActivity().getCurrentFocus();
		
		Context context = NBContextManager.getInstance().getPlatformActivity();
		
		if(v!=null && context!=null)
		{
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
		}
		
		return new PluginResult(PluginResult.Status.OK);
	}
	
	public PluginResult hideSoftInput(JSONArray params, String callbackId) {
		JLogger.d("Platform", "NBJSconnect.hideSoftInput");
		View v = NBContextManager.getInstance().getCurrentActivity().getCurrentFocus();
		
		Context context = NBContextManager.getInstance().getPlatformActivity();
		
		if(v!=null && context!=null)
		{
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		return new PluginResult(PluginResult.Status.OK);
	}
	
	public PluginResult boardcast(JSONArray params, String callbackId){
		// optString gives "" when the first entry is missing, so the listener always receives a
		// string.
		NBContextManager.getInstance().getPlatformInterface().onReceivePlatformNotify(params.optString(0));
		return new PluginResult(PluginResult.Status.OK);
	}
	
	public PluginResult openSelector(JSONArray params, String callbackId) {
		JLogger.d("Platform", "NBJsonnect.openSelector");
		debugParams(params);
		Context context = NBContextManager.getInstance().getPlatformActivity();
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item);
		int currentIndex;
		try {
			// Every entry except the last is a label and the last is the preselected index;
			// ["Low","Mid","High",1] shows three choices with Mid checked. An empty array fails on
			// reading the index and returns JSON_EXCEPTION.
			for(int i=0; i<params.length()-1;i++){
				arrayAdapter.add(params.getString(i));
			}
			currentIndex = params.getInt(params.length()-1);
		} catch (JSONException e) {
			e.printStackTrace();
			return new PluginResult(PluginResult.Status.JSON_EXCEPTION);
		}
		
		openSelector(arrayAdapter, currentIndex, callbackId);
		
		PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
		// Keeping the callback lets the dialog listener deliver the chosen index later with
		// success.
		pluginResult.setKeepCallback(true);
		return pluginResult;
	}
	
	/**
	 * The dialog is built inside a Runnable posted to the platform activity's UI thread. Picking
	 * an item sends its position and dismisses the dialog, while cancelling sends the original
	 * currentIndex back, so either way the JS side gets one index.
	 */
	public synchronized void openSelector(final ArrayAdapter<String> arrayAdapter, final int currentIndex, final String callbackId) {
		final NBPlatformActivity activity = (NBPlatformActivity)NBContextManager.getInstance().getPlatformActivity();
		final NBJSConnect connect = this;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity.getContext());
				builder.setSingleChoiceItems(arrayAdapter, currentIndex, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int item) {
						connect.success(new PluginResult(PluginResult.Status.OK, item), callbackId);
						dialog.dismiss();
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						connect.success(new PluginResult(PluginResult.Status.OK, currentIndex), callbackId);
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		};
		activity.runOnUiThread(runnable);
	}
	
	public PluginResult openSoftkeyActivity(JSONArray params, String callbackId) {
		NBPlatformActivity activity = (NBPlatformActivity)NBContextManager.getInstance().getPlatformActivity();
		Context context = activity.getContext();
		debugParams(params);
		// Defaults are used for any value that cannot be read, and reading stops at the first
		// failure, so [20] gives maxLength 20, single-line true and empty text. A maxLength of 0
		// removes the limit on the input page.
		int maxLength = 8;
		boolean isSingleLine = true;
		String showText = "";
		
		try {
			maxLength = params.getInt(0);
			isSingleLine = params.getBoolean(1);
			showText = params.getString(2);
		} catch (JSONException e) {
			JLogger.d("Platform", "NBJsonnect.openSoftkeyActivity JSONException:"+e.toString());
		}
		
		Intent intent = new Intent();
		intent.setClass(context, NBInputPageActivity.class);
		
		// The callback id travels through the input page and back, so onTextResult can complete
		// this same open callback.
		intent.putExtra("callbackId", callbackId);
		intent.putExtra("maxLength", maxLength);
		intent.putExtra("singleLine", isSingleLine);
		intent.putExtra("showText", showText);
		activity.startActivity(intent);
		
		
		PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
		// Keeping the callback open lets the text arrive later through onTextResult.
		pluginResult.setKeepCallback(true);
		return pluginResult;
	}
	
}
