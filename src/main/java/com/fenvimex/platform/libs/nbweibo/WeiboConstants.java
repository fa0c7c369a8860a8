/*
 * Holds string constants; LOGCAT_TAG tags the request listeners' log lines.
 */
package com.fenvimex.platform.libs.nbweibo;

public class WeiboConstants {
	// log tag
	public final static String LOGCAT_TAG = "AndroidWeibo";

	public final static String FROM = "xweibo";
}
