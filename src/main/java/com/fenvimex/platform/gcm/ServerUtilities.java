package com.fenvimex.platform.gcm;

import android.content.Context;

import com.fenvimex.platform.JLogger;
import com.fenvimex.platform.data.HTTPManager;
import com.fenvimex.platform.data.NBContextManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the notification server which push registration id reaches this player.
 */
public final class ServerUtilities
{
	/**
	 * Three tries with pauses of 1000 ms and then 2000 ms between them, so a failing register
	 * blocks its caller for about 3 seconds plus the time of the posts.
	 */
	private static final int MAX_ATTEMPTS = 3;
	private static final long BACKOFF_MILLI_SECONDS = 1000;

	private ServerUtilities()
	{
	}

	/**
	 * Registers the id with the server, trying again after a growing pause when it fails.
	 * @return whether the server took it.
	 */
	static boolean register( Context p_cContext, String p_szRegId )
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put( "regId", p_szRegId );
		params.put( "appId", NBContextManager.getInstance().getConfig().getAppId() );
		long lBackoff = BACKOFF_MILLI_SECONDS;
		for ( int i = 1; i <= MAX_ATTEMPTS; i++ )
		{
			try
			{
				HTTPManager.Post( NBContextManager.getInstance().getConfig().getGcmServerUrlBase() + "/register", params );
				JLogger.i( "Platform", "ServerUtilities.register: " + p_szRegId );
				return true;
			}
			catch ( Exception e )
			{
				JLogger.e( "Platform", "ServerUtilities.register attempt " + i + " failed", e );
			}
			// There is no pause after the last try, because nothing follows it.
			if ( i < MAX_ATTEMPTS )
			{
				try
				{
					Thread.sleep( lBackoff );
				}
				catch ( InterruptedException e )
				{
					// An interrupt during a pause ends the whole registration, and the tries that
					// are left are not made.
					return false;
				}
				lBackoff *= 2;
			}
		}
		return false;
	}

	/** Tells the server that the id no longer reaches this player. */
	static void unregister( Context p_cContext, String p_szRegId )
	{
		// Unlike register, this sends no appId and tries only once. A failure is only logged.
		Map<String, String> params = new HashMap<String, String>();
		params.put( "regId", p_szRegId );
		try
		{
			HTTPManager.Post( NBContextManager.getInstance().getConfig().getGcmServerUrlBase() + "/unregister", params );
			JLogger.i( "Platform", "ServerUtilities.unregister: " + p_szRegId );
		}
		catch ( Exception e )
		{
			JLogger.e( "Platform", "ServerUtilities.unregister failed", e );
		}
	}
}
