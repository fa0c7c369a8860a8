package com.fenvimex.nbunity;

import android.os.Build;

import java.util.Locale;

public class NBUnity
{

	/**
	 * Get preferred language (ISO3 format)
	 * @return string
	 * */
	public static String _getPreferredLanguage()
	{
		// Returns a three-letter ISO 639-2 code such as "eng" for English, not the two-letter code
		// from getLanguage().
		return  Locale.getDefault().getISO3Language();
	}

	/**
	 * Get operating system name
	 * @return string
	 * */
	public static String _getDeviceOsName()
	{
		// On release builds CODENAME is "REL", so this usually gives "android REL".
		return "android " + Build.VERSION.CODENAME;
	}

	/**
	 * Get operating system version
	 * @return string
	 * */
	public static String _getDeviceOsVersion()
	{
		return Build.VERSION.RELEASE;
	}
}
