/*
 * Thin static wrappers around android.util.Log, plus string helpers that format stacks, bundles,
 * arrays and cookies for the log. Each level has a one-argument form that uses s_cLogTag. In the
 * tagged forms of v, d, i, w and e, the caller's tag is replaced by NBSettings' log tag whenever
 * that tag is non-null, and any exception is swallowed so logging can never break the caller. Only
 * the v methods check the logging level configured through NBContextManager; d, i, w and e always
 * log. fe skips both the NBSettings lookup and the try/catch.
 */
package com.fenvimex.platform;

import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;

import com.fenvimex.platform.config.NBConfig;
import com.fenvimex.platform.data.HTTPManager;
import com.fenvimex.platform.data.NBConnect;
import com.fenvimex.platform.data.NBContextManager;
import com.fenvimex.platform.data.NBSettings;

import java.util.List;
import java.util.Set;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class JLogger
{
	/**
	 * Default tag for the one-argument overloads; it is public and not final, so any code can
	 * reassign it at runtime.
	 */
	public static String s_cLogTag = "Game Platform";

	public static void v(String szText)
	{
		v(s_cLogTag, szText);
	}
	
	public static void v(String szTag, String szText)
	{
		try
		{
			// Verbose output passes only when the configured level's ordinal is at or below
			// ELOGGING_VERBOSE's, so the enum's declaration order decides which levels include it.
			// If the config is null, the NullPointerException is swallowed and nothing is logged.
			if (NBContextManager.getInstance().getConfig().getLoggingLevel().ordinal() <= NBConfig.ELOGGING_LEVEL.ELOGGING_VERBOSE.ordinal())
			{
				// A non-null NBSettings tag overrides szTag, so all platform messages share one
				// tag once settings define one.
				Log.v(NBSettings.GetInstance().getLogTag() == null ? szTag : NBSettings.GetInstance().getLogTag(), szText);
			}
		} catch (Exception e) {}
	}

	public static void v(String szTag, String szText, Throwable e)
	{
		try 
		{
			if (NBContextManager.getInstance().getConfig().getLoggingLevel().ordinal() <= NBConfig.ELOGGING_LEVEL.ELOGGING_VERBOSE.ordinal()) 
			{
				Log.v(NBSettings.GetInstance().getLogTag() == null ? szTag : NBSettings.GetInstance().getLogTag(), szText + ", Exception: " + e.toString(), e);
			}
		} catch (Exception ex) {}
	}

	public static void d(String szText)
	{
		d(s_cLogTag, szText);
	}

	public static void d(String szTag, String szText)
	{
		try
		{
			// No level check here, unlike v, so debug output always reaches Log.d.
			Log.d(NBSettings.GetInstance().getLogTag() == null ? szTag : NBSettings.GetInstance().getLogTag(), szText);
		} catch (Exception e) {}
	}
	
	public static void d(String szTag, String szText, Throwable e)
	{
		try 
		{
			Log.d(NBSettings.GetInstance().getLogTag() == null ? szTag : NBSettings.GetInstance().getLogTag(), szText + ", Exception: " + e.toString(), e);
		} catch (Exception ex) {}
	}

	public static void i(String szTag, String szText)
	{
		try
		{
			Log.i(NBSettings.GetInstance().getLogTag() == null ? szTag : NBSettings.GetInstance().getLogTag(), szText);
		} catch (Exception e) {}
	}

	public static void i(String szText)
	{
		i(s_cLogTag, szText);
	}
	
	public static void i(String szTag, String szText, Throwable e)
	{
		try 
		{
			Log.i(NBSettings.GetInstance().getLogTag() == null ? szTag : NBSettings.GetInstance().getLogTag(), szText + ", Exception: " + e.toString(), e);
		} catch (Exception ex) {}
	}

	public static void w(String szText)
	{
		w(s_cLogTag, szText);
	}
	
	public static void w(String szTag, String szText)
	{
		try
		{
			Log.w(NBSettings.GetInstance().getLogTag() == null ? szTag : NBSettings.GetInstance().getLogTag(), szText);
		} catch (Exception e) {}
	}

	public static void w(String szTag, String szText, Throwable e)
	{
		try 
		{
			Log.w(NBSettings.GetInstance().getLogTag() == null ? szTag : NBSettings.GetInstance().getLogTag(), szText + ", Exception e:" + e.toString(), e);
		} catch (Exception ex) {}
	}

	public static void e(String szText)
	{
		e(s_cLogTag, szText);
	}

	public static void e(String szTag, String szText)
	{
		try
		{
			Log.e(NBSettings.GetInstance().getLogTag() == null ? szTag : NBSettings.GetInstance().getLogTag(), szText);
		} catch (Exception e) {}
	}
	
	public static void e(String szTag, String szText, Throwable e)
	{
		try 
		{
			Log.e(NBSettings.GetInstance().getLogTag() == null ? szTag : NBSettings.GetInstance().getLogTag(), szText + ", Exception: " + e.toString(), e);
		} catch (Exception ex) {}
	}
	
	public static void fe(String szText, Throwable e)
	{
		fe(s_cLogTag, szText, e);
	}
	
	/**
	 * Uses szTag exactly as given, with no NBSettings lookup and no catch, so any exception raised
	 * here, including one from e.toString(), reaches the caller.
	 */
	public static void fe(String szTag, String szText, Throwable e)
	{
		Log.e(szTag, szText + ", Exception: " + e.toString(), e);
	}
	
	public static String getStackTraceString(Throwable t)
	{
		return Log.getStackTraceString(t);
	}
	
	/**
	 * Writes one "Class.method()" line per frame of the calling thread, innermost first, so the
	 * top lines come from the stack capture itself.
	 */
	public static String getStackTrace()
	{
		StringBuilder sb = new StringBuilder();
		StackTraceElement pStacks[] = Thread.currentThread().getStackTrace();
		for (StackTraceElement pStack: pStacks)
		{
			sb.append(pStack.getClassName() + ".");
			sb.append(pStack.getMethodName() + "()\n");
		}
		return sb.toString();
	}

	/**
	 * Remove a char from a string.
	 * @param szString
	 * @param chProblem
	 * @return string.
	 */
	public static String removeCharFromString(String szString, char chProblem)
	{
		// A copy is built only when the char actually occurs; otherwise the same reference, or
		// null, is returned. Example: ("a-b-c", '-') gives "abc".
		if (szString != null && szString.indexOf(chProblem) != -1)
		{
			StringBuilder sb = new StringBuilder();
			char ch;
			for(int i = 0; i < szString.length(); i++)
			{
				ch = szString.charAt(i);
				if (ch == chProblem) continue;
				sb.append(ch);
			}
			szString = sb.toString();
		}
		return szString;
	}

	public static String debugBundle(Bundle pBundle)
	{
		// Each key becomes one "key=>value\n" line. If reading the bundle throws, the failure is
		// logged and the text built so far is returned.
		if (pBundle == null) return "";
		
		StringBuilder sb = new StringBuilder();
		try
		{
			Set<String> keys = pBundle.keySet();
			for (String key: keys)
			{
				sb.append(key);
				sb.append("=>");
				sb.append(pBundle.get(key));
				sb.append("\n");
			}
		} catch (Exception e)
		{
			e(NBSettings.GetInstance().getLogTag(), "JLogger.debugBundle EXCEPTION!", e);
		}
		
		return sb.toString();
	}
	
	public static String debugStringArray(String[] strings)
	{
		if (strings != null)
		{
			StringBuilder sb = new StringBuilder();
			// iIndex counts the elements already appended, so a comma follows every element except
			// the last. {"a","b","c"} gives "a,b,c", a null element prints as "null", and an empty
			// array gives "".
			int iIndex = 0;
			for (String str: strings)
			{
				iIndex++;
				sb.append(str);
				if (iIndex < strings.length)
				{
					sb.append(",");
				}
			}
			return sb.toString();
		}
		return "";
	}
	
	/**
	 * Returns at once. A background thread logs the WebView cookie for the server base URL iNum
	 * times, iSleep milliseconds apart; an iNum of zero or less logs nothing.
	 */
	public static void debugCookie(final int iNum, final int iSleep)
	{
		Thread cookieDebugger = new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				for (int iRepeat = iNum; iRepeat > 0; iRepeat--)
				{
					// Reading while holding the NBConnect singleton's monitor keeps each read from
					// overlapping other code that synchronizes on that object.
					synchronized (NBConnect.getInstance())
					{
						String szCookie = CookieManager.getInstance().getCookie(NBContextManager.getInstance().getConfig().getServerUrlBase());
						i(NBSettings.GetInstance().getLogTag(), "CordovaWebViewClient cookies: " + szCookie);
					}
					
					try
					{
						// An interrupt only cuts the current sleep short; the loop still runs its
						// full count.
						Thread.sleep(iSleep);
					} catch (InterruptedException e) {}
				}
			}
		});
		
		cookieDebugger.start();
	}

	/**
	 * Logs how many cookies the HTTPManager store holds and each one's domain and value, then the
	 * WebView cookies for two fixed staging hosts.
	 */
	public static void printCookies()
	{
		CookieManager cookieManager = CookieManager.getInstance();
		CookieStore cookieStore = HTTPManager.GetCookieStore();
		i(NBSettings.GetInstance().getLogTag(), "NBSocialPlugin.execute HTTPManager cookies number:" + cookieStore.getCookies().size());
		List<Cookie> cookies  = cookieStore.getCookies();
		for(Cookie cookie:cookies){
			d(NBSettings.GetInstance().getLogTag(), "NBSocialPlugin.execute cookie: " + cookie.getDomain() + " => " + cookie.getValue());
		}

		String cookie_string = cookieManager.getCookie("http://st-mb.gameplatform.example/");
		d(NBSettings.GetInstance().getLogTag(), "NBSocialPlugin mb cookie: " + cookie_string);
		cookie_string = cookieManager.getCookie("https://st-portal.gameplatform.example/");
		d(NBSettings.GetInstance().getLogTag(), "NBSocialPlugin nbpf cookie: " + cookie_string);
	}

}
