package com.fenvimex.platform;

import android.app.Activity;
import android.content.Context;

import com.meltavex.mobile.rmsdk.core.annotations.RequiredParam;

import org.json.JSONArray;

/**
 * Contract that a hosting activity implements so the platform can reach its Activity, Context and
 * notifications.
 */
public interface NBPlatformInterface
{
	/**
	 * Message kinds for the structured notify overload. EMESSAGE_OTHER covers everything that is
	 * not a badge count.
	 */
	public static enum EMESSAGE
	{
		EMESSAGE_SET_BUTTON_BADGE_COUNT,
		EMESSAGE_OTHER
	};

	/**
	 * Platform menu sends new message generated from the javascript.
	 * @param action Input action message.
	 */
	public void onReceivePlatformNotify(String action);
	/**
	 * Structured form of the notify callback. The payload in jsonArray depends on the message
	 * kind.
	 */
	public void onReceivePlatformNotify(EMESSAGE message, JSONArray jsonArray);
	
	/**
	 * Get activity for this NBConnect
	 * @return
	 */
	public Activity getActivity();
		
	/**
	 * Get context for this NBConnect
	 * @return
	 */
	public Context getContext();
	
	/**
	 * Acquire resource Id of the content view to be load
	 * @return resource Id of the content view
	 */
	public @RequiredParam int getContentViewResource();
}
