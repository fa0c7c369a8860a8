package com.localytics.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Returning null from prepareLogEvent, as Analytics does for events without "attrs", signals that
 * the stored event has nothing to fill in.
 */
public interface LocalyticsDataSupplier
{
	// ------------------------------------------------------------------
	//
	// called by data providing class (LocalyticsSession) when event is ready to be uploaded (called from worker thread)
	//
	// fill in all required values for upload
	//
	// ------------------------------------------------------------------
	public abstract JSONObject prepareLogEvent(JSONObject cStoredEvent) throws JSONException;
}
