/*
 * Public string constants that name the top-level keys of an uploaded event JSON. Each value
 * equals the matching EVENT_KEY constant in the analytics wrapper, for example "cid" for the
 * player id and "attrs" for event attributes, so keys written through one and read through the
 * other line up only while the values stay equal.
 */
package com.localytics.android;

public class FenvimexAnalyticsConstants
{
	// visible fields within structured json string
	public static final String BASIC_PARAM_UNIX_TIME = "ut";
	public static final String BASIC_PARAM_DATE = "d";
	public static final String BASIC_PARAM_HOUR = "h";
	public static final String BASIC_PARAM_DATA_TYPE = "dt";
	
	public static final String BASIC_PARAM_FENVIMEX_PLATFORM_ID = "cid";
	public static final String BASIC_PARAM_SERIAL = "serial";
	public static final String BASIC_PARAM_SESSION_LENGTH = "sl";
	
	public static final String BASIC_PARAM_APPLICATION_NAME = "a";
	public static final String BASIC_PARAM_IP_ADDRESS = "ip";
	public static final String BASIC_PARAM_OS_NAME = "o";
	public static final String BASIC_PARAM_OS_VERSION = "ov";
	public static final String BASIC_PARAM_DEVICE_NAME = "dvc";
	public static final String BASIC_PARAM_APPLICATION_VERSION = "av";

	public static final String BASIC_PARAM_ATTRIBUTES = "attrs";
}
