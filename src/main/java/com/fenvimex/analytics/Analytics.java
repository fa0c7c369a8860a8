/*
 * Wraps one LocalyticsSession behind static methods and also serves as that session's data
 * supplier. Initialize builds the session with the URL set by initURL, then opens and uploads it.
 * resumeSession, pauseSession and stopSession open or close the session and set the shared active
 * flag, and destroySession drops the session reference. logEvent packs a time snapshot, a data
 * type and an attribute string into a map for tagEvent, and prepareLogEvent later unpacks those
 * entries into top-level keys and adds app, device and player fields. All shared state is guarded
 * by one static lock, which getInstance also takes.
 */
package com.fenvimex.analytics;

import android.content.Context;
import android.os.Build;
import android.text.format.DateFormat;

import com.localytics.android.LocalyticsDataSupplier;
import com.localytics.android.LocalyticsSession;
import com.fenvimex.platform.JLogger;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Localytics 를 사용하는 로깅 클래스
 */

public final class Analytics implements LocalyticsDataSupplier
{
	// ------------------------------------------------------------------
	// Localytics event keys
	// ------------------------------------------------------------------
	private static final String EVENT_KEY_UNIX_TIME                 = "ut";
	private static final String EVENT_KEY_YEAR_MONTH_DAY            = "d";
	private static final String EVENT_KEY_HOUR                      = "h";
	
	private static final String EVENT_KEY_PLAYER_ID       		= "cid";
	private static final String EVENT_KEY_SESSION_LENGTH    		= "sl";
	private static final String EVENT_KEY_SERIAL_KEY  	    		= "serial";

	
	/**
	 * prepareLogEvent writes these keys, together with the time keys above, at the top level of
	 * each uploaded event; their values match the constants class in the localytics package.
	 */
	private static final String EVENT_KEY_APPLICATION_NAME          = "a";
	private static final String EVENT_KEY_IP_ADDRESS                = "ip";
	private static final String EVENT_KEY_OS_NAME                   = "o";
	private static final String EVENT_KEY_OS_VERSION                = "ov";
	private static final String EVENT_KEY_DEVICE_NAME               = "dvc";
	private static final String EVENT_KEY_APPLICATION_VERSION       = "av";
	private static final String EVENT_KEY_DATA_TYPE                 = "dt";
	private static final String EVENT_KEY_ATTRIBUTES                = "attrs";
	

	// ------------------------------------------------------------------
	//
	// map key
	//
	// ------------------------------------------------------------------
	private static final String MAP_KEY_UNIQUE_LOG_PARAMETERS      = "ulp",
			MAP_KEY_DATA_TYPE                = "dt",
			MAP_KEY_EVENT_ATTRIBUTES         = "eas";
	
	// ------------------------------------------------------------------
	//
	// default event values
	//
	// ------------------------------------------------------------------
	private static final String DEFAULT_DATA_TYPE      = "e",
			DEFAULT_OS_NAME       = "android",
			DEFAULT_EVENT_ATTRIBUTES = "{}";

	// ------------------------------------------------------------------
	//
	// locking object
	//
	// ------------------------------------------------------------------
	private static final Object s_cSyncLock = new Object();

	// ------------------------------------------------------------------
	//
	// simple singleton
	//
	// ------------------------------------------------------------------
	private static Analytics s_cInstance = null;

	// ------------------------------------------------------------------
	//
	// flag that shows that session is active
	//
	// ------------------------------------------------------------------
	private static boolean s_bActive = false;
	
	/**
	 * Passed to the LocalyticsSession constructor, so it must be set through initURL before
	 * Initialize; Terminate resets it to null.
	 */
	private static String s_strURL  = null;
	
	// ------------------------------------------------------------------
	//
	// member fields 
	//
	// ------------------------------------------------------------------
	private int                 m_nFenvimexId          	= 0;
	private String              m_strApplicationName    		= "monstarfishing";
	private String              m_strApplicationVersion 		= "";
	/**
	 * Captured once in Initialize; it holds the empty string when no non-loopback address was
	 * found.
	 */
	private String              m_strIpAddress          		= null;
	private String              m_strOsName             		= DEFAULT_OS_NAME;
	/**
	 * Null until Initialize succeeds and again after destroySession; each logging path checks it
	 * before use.
	 */
	private LocalyticsSession   m_cSession          		= null;
	private String              m_strDeviceName         		= null;
	/**
	 * Set in Initialize and subtracted from the current time to get the session-length seconds in
	 * each event.
	 */
	private long                m_lSessionStart         		= 0;

	/**
	 * Only getInstance creates instances, so every static method works on the same object.
	 */
	private Analytics()
	{
	}
	
	/**
	 * Localytics 업로드 URL 을 설정한다.
	 */
	public static void initURL(String strUrl)
	{
		s_strURL = strUrl;
	}
	
	
	// ------------------------------------------------------------------
	//
	// acquires session
	// initializes the object
	// performs session initialization
	// uploads stored sessions (if any)
	//
	// ------------------------------------------------------------------
	public static boolean Initialize(Context cContext, String strAppKey, String strContentFileName, String strAppName, String strApplicationVersion)
	{
		boolean bReturn = false;
		
		Analytics cAnalytics = getInstance();

		synchronized(s_cSyncLock)
		{
			// Reset on every Initialize, so session length counts from the most recent
			// initialization.
			cAnalytics.m_lSessionStart = System.currentTimeMillis();
			cAnalytics.m_strApplicationVersion = strApplicationVersion;
			
			// String.valueOf turns a null manufacturer into the text "null" instead of throwing;
			// the result is the manufacturer and product joined by one space.
			String strDeviceName = new StringBuilder(String.valueOf(Build.MANUFACTURER))
			.append(" ")
			.append(Build.PRODUCT)
			.toString();
			cAnalytics.m_strDeviceName = strDeviceName;

			String strIpAddress = getLocalIpAddress();
			cAnalytics.m_strIpAddress = strIpAddress;
		
			try
			{
				// This object is passed as the LocalyticsDataSupplier, which is how the session
				// reaches prepareLogEvent for each stored event.
				cAnalytics.m_cSession = new LocalyticsSession(cContext, strAppKey, cAnalytics, s_strURL, strContentFileName);
			}
			catch(Throwable e)
			{
				JLogger.e("Localytics", "failed to create analytics");
				// A constructor failure returns false and leaves the active flag, device fields
				// aside, and the application name unchanged.
				return bReturn;
			}
			
			LocalyticsSession cSession = cAnalytics.m_cSession;

			if(cSession != null)
			{
				s_bActive = true;
				cSession.open();
				cSession.upload();
			}
		}
		
		// Runs outside the lock and only after the session was built.
		cAnalytics.setApplicationName(strAppName);

		JLogger.e("Localytics", "WEBLOG:"+ s_strURL);

		// Here the flag is true, because a session just returned by new is not null.
		return s_bActive;
	}

	// ------------------------------------------------------------------
	//
	// resets the instance and the url
	//
	// ------------------------------------------------------------------
	public static void Terminate()
	{
		synchronized(s_cSyncLock)
		{
			// The next getInstance creates a fresh object with no session, so logging stays off
			// until Initialize runs again; the old session is not closed here.
			s_cInstance = null;
			s_strURL = null;
		}
	}

	// ------------------------------------------------------------------
	//
	// acquires session
	// performs session open
	//
	// ------------------------------------------------------------------
	public static void resumeSession()
	{
		synchronized(s_cSyncLock)
		{
			LocalyticsSession cSession = getSession();
			
			if (cSession != null)
			{
				// Reactivates only when a session exists, so after destroySession this does
				// nothing.
				s_bActive = true;

				cSession.open();
			}	
		}
	}

	// ------------------------------------------------------------------
	//
	// acquires session
	// closes session
	// upload
	//
	// ------------------------------------------------------------------
	public static void pauseSession()
	{
		synchronized(s_cSyncLock)
		{
			LocalyticsSession cSession = getSession();
			
			if (cSession != null)
			{
				// The flag below is cleared even without a session, so logEvent and registerEvent
				// stop tagging.
				cSession.close();

				cSession.upload();
			}

			// --------------------------------------------------
			//
			// should reflect pause
			//
			// --------------------------------------------------	
			s_bActive = false;
		}
	}

	// ------------------------------------------------------------------
	//
	// acquires session
	// closes session
	// upload
	//
	// ------------------------------------------------------------------
	public static void stopSession()
	{
		// Same steps as pauseSession.
		synchronized(s_cSyncLock)
		{
			LocalyticsSession cSession = getSession();
			
			if (cSession != null)
			{
				cSession.close();

				cSession.upload();
			}		

			// --------------------------------------------------
			//
			// should reflect pause
			//
			// --------------------------------------------------	
			s_bActive = false;
		}
	}

	// ------------------------------------------------------------------
	//
	// deactivates logging
	//
	// drops the session
	//
	// ------------------------------------------------------------------
	public static void destroySession()
	{
		synchronized(s_cSyncLock)
		{
			// --------------------------------------------------
			//
			// should reflect pause
			//
			// --------------------------------------------------
			s_bActive = false;
			
			// --------------------------------------------------
			//
			// destroy session pointer
			//
			// --------------------------------------------------	
			Analytics pThis = getInstance();
			
			if (pThis != null)
			{
				// Only the reference is dropped; the session is not closed or uploaded here.
				pThis.m_cSession = null;
			}			
		}
	}

	// ------------------------------------------------------------------
	//
	// acquires session
	// executes logic, associated with session
	// performs implementation-specific logging, depending on actual attribute contents
	//
	// ------------------------------------------------------------------
	public static void logEvent(String strDataType, String strEventAttributes, String strUniqueLogParameters)
	{
		synchronized(s_cSyncLock)
		{
			// Events logged while inactive are dropped, not queued.
			if (s_bActive)
			{
				Analytics cAnalytics = getInstance();
				
				if ((cAnalytics != null) && (cAnalytics.m_cSession != null))
				{
					try
					{
						if(strUniqueLogParameters == null)
						{
							// The snapshot of date, hour, time, session length and serial is taken
							// now, at tag time; if the builder returns null, the toString call
							// below throws and the catch drops the event.
							strUniqueLogParameters = cAnalytics.getUniqueLogParametersAsJSONString();
						}
						
						JLogger.e("Localytics", "strUniqueLogParameters : " + strUniqueLogParameters.toString());

						// --------------------------------------------------
						//
						// replace invalid values with defaults
						//
						// --------------------------------------------------
						if(strDataType == null)
						{
							strDataType = DEFAULT_DATA_TYPE;
						}
		
						if(strEventAttributes == null)
						{
							strEventAttributes = DEFAULT_EVENT_ATTRIBUTES;
						}
						
						// --------------------------------------------------
						//
						// fill in particular
						//
						// --------------------------------------------------
						HashMap<String, String> cAttributesMap = new HashMap<String, String>();
						cAttributesMap.clear();
						
						cAttributesMap.put(MAP_KEY_UNIQUE_LOG_PARAMETERS,  strUniqueLogParameters);
						cAttributesMap.put(MAP_KEY_DATA_TYPE,              strDataType);
						cAttributesMap.put(MAP_KEY_EVENT_ATTRIBUTES,       strEventAttributes);
						
						// --------------------------------------------------
						//
						// forwarding call to session
						//
						// --------------------------------------------------
						JLogger.e("Localytics", "---->Here we try to tag event!!!");
						// The map carries the snapshot, data type and attributes that
						// prepareLogEvent unpacks at upload time.
						cAnalytics.m_cSession.tagEvent(strEventAttributes, cAttributesMap, strDataType);
					}
					catch (Throwable t)
					{
					}
				}
			}
		}
	}
	
	public static void registerEvent(String strEvent) {
		registerEvent(strEvent, null);
	}
	
	public static void registerEvent(String strEvent, String strDataType) {
		synchronized(s_cSyncLock)
		{
			if (s_bActive)
			{
				Analytics cAnalytics = getInstance();
				
				if ((cAnalytics != null) && (cAnalytics.m_cSession != null))
				{
					try
					{
						HashMap<String, String> cAttributesMap = new HashMap<String, String>();
						cAttributesMap.clear();
						// The map is empty, so none of the keys that prepareLogEvent unpacks are
						// present; strDataType is null when the call comes through the
						// one-argument overload.
						cAnalytics.m_cSession.tagEvent(strEvent, cAttributesMap, strDataType);
					}
					catch (Throwable t)
					{
						JLogger.e("Localytics", "Analytics.registerEvent : " + t);
					}
				}
			}
		}
	}

	public static void setFenvimexId(int nFenvimexId)
	{
		Analytics cAnalytics = getInstance();
		
		if (cAnalytics != null)
		{
			// The serial reads this id when logEvent runs, but the cid key reads it at upload time
			// in prepareLogEvent, so the two can differ if the id changes in between; it is 0
			// until set.
			cAnalytics.m_nFenvimexId = nFenvimexId;
		}
	}

	public void setApplicationName(String strApplicationName)
	{
		m_strApplicationName = strApplicationName;
	}

	public static void setOsName(String strOsName)
	{
		Analytics cAnalytics = getInstance();
		
		if (cAnalytics != null)
		{
			// A null name restores the android default.
			cAnalytics.m_strOsName = (strOsName == null) ? DEFAULT_OS_NAME : strOsName;
		}
	}

	// ------------------------------------------------------------------
	//
	// builds the unique event parameters as json string, null on failure
	//
	// ------------------------------------------------------------------
	private String getUniqueLogParametersAsJSONString()
	{
			String strResult = null;
		
			try
			{
				long lCurrentTimeMillis = System.currentTimeMillis();
				
				// The yyyyMMdd text is eight digits, so it fits in an int.
				int nYearMonthDay = Integer.parseInt(DateFormat.format("yyyyMMdd", lCurrentTimeMillis).toString());
				int nHour         = Integer.parseInt(DateFormat.format("k", lCurrentTimeMillis).toString());
				// Whole seconds since the epoch, narrowed to int.
				int nUnixTime     = (int)(lCurrentTimeMillis / 1000);
				// For example, a start of 10,000 ms and a current time of 75,500 ms give 65
				// seconds, because integer division drops the remainder.
				int nSessionLength = (int) ((lCurrentTimeMillis - m_lSessionStart) / 1000);
				String strSerialKey = getSerial(lCurrentTimeMillis);
				
				// --------------------------------------------------
				//
				// perform building using JSONStringer class
				//
				// --------------------------------------------------
				JSONStringer cUniqueLogParameters = new JSONStringer()
				.object()	
					.key(EVENT_KEY_YEAR_MONTH_DAY           ).value(nYearMonthDay)
					.key(EVENT_KEY_HOUR                     ).value(nHour)
					.key(EVENT_KEY_UNIX_TIME                ).value(nUnixTime)
					.key(EVENT_KEY_SESSION_LENGTH   ).value(nSessionLength) 
					.key(EVENT_KEY_SERIAL_KEY   ).value(strSerialKey) 
				.endObject();			
				
				strResult = cUniqueLogParameters.toString();
			}
			catch(Throwable t)
			{
			}

		// Any failure is swallowed and null is returned, and logEvent then drops the event.
		return strResult;
	}
	
	/**
	 * serial 은 타임스탬프와 플레이어 id 의 붙임으로 한다.
	 */
	private String getSerial(long lTimeMillis)
	{
		double dSecondsDecimal = (double)lTimeMillis / 1000.0;
		// BigDecimal.toBigInteger truncates the fraction: 1500000000123 ms becomes 1500000000.123
		// and then "1500000000", and with player id 7 the serial is "1500000000-7".
		String val = new BigDecimal( dSecondsDecimal ).toBigInteger().toString();
		return new StringBuilder(val)
		.append("-")
		.append(getValidPlayerId())
		.toString();
	}
	
	/**
	 * 플레이어 id 를 리턴한다.
	 */
	private int getValidPlayerId()
	{
		return  m_nFenvimexId;
	}

	// ------------------------------------------------------------------
	//
	// called by data providing class (LocalyticsSession) when event is ready to be uploaded (called from worker thread)
	//
	// ------------------------------------------------------------------
	@Override
	public JSONObject prepareLogEvent(JSONObject cStoredEvent) throws JSONException
	{
		// Events without an attrs entry return null in place of the event.
		if (cStoredEvent.has("attrs"))
		{
			// --------------------------------------------------
			//
			// reformat unique log parameters
			//
			// --------------------------------------------------
			JSONObject cAttributes = new JSONObject(cStoredEvent.getString("attrs"));
			
			if(cAttributes.has(MAP_KEY_UNIQUE_LOG_PARAMETERS))
			{
				// --------------------------------------------------
				//
				// 1) parse unique log parameters from map string to json object
				//
				// --------------------------------------------------
                
                JSONObject cUniqueLogParameters = new JSONObject(cAttributes.getString(MAP_KEY_UNIQUE_LOG_PARAMETERS));

				// --------------------------------------------------
				//
				// 2) remove this unique parameter key from event and form event by appending contents
				//
				// --------------------------------------------------   
				cAttributes.remove(MAP_KEY_UNIQUE_LOG_PARAMETERS);

				// getInt and getString throw JSONException if the snapshot lacks a key, and that
				// exception leaves this method.
				cStoredEvent.put(EVENT_KEY_YEAR_MONTH_DAY,               cUniqueLogParameters.getInt(EVENT_KEY_YEAR_MONTH_DAY));
				cStoredEvent.put(EVENT_KEY_HOUR, 				         cUniqueLogParameters.getInt(EVENT_KEY_HOUR));
				cStoredEvent.put(EVENT_KEY_UNIX_TIME, 					 cUniqueLogParameters.getInt(EVENT_KEY_UNIX_TIME));
				cStoredEvent.put(EVENT_KEY_SESSION_LENGTH, 		  cUniqueLogParameters.getInt(EVENT_KEY_SESSION_LENGTH));
				cStoredEvent.put(EVENT_KEY_SERIAL_KEY, 		  cUniqueLogParameters.getString(EVENT_KEY_SERIAL_KEY));
			}


			// --------------------------------------------------
			//
			// substitution of event type with event name
			//
			// --------------------------------------------------
			if (cAttributes.has(MAP_KEY_DATA_TYPE))
			{
				String strEventName = cAttributes.getString(MAP_KEY_DATA_TYPE);
				
				cStoredEvent.put(EVENT_KEY_DATA_TYPE, strEventName);

				cAttributes.remove(MAP_KEY_DATA_TYPE);
			}

			// --------------------------------------------------
			//
			// also append some event parameters
			//
			// --------------------------------------------------
			if(cAttributes.has(MAP_KEY_EVENT_ATTRIBUTES))
			{
				// A JSON object string becomes a nested object and anything else stays a string:
				// "{}" becomes an empty object, while "abc" stays "abc".
				Object objAttributes = getJSONValue(cAttributes.getString(MAP_KEY_EVENT_ATTRIBUTES));

				cStoredEvent.put(EVENT_KEY_ATTRIBUTES, objAttributes);
			}

			// --------------------------------------------------
			//
			// append basic information
			//
			// --------------------------------------------------
			cStoredEvent.put(EVENT_KEY_APPLICATION_NAME,    m_strApplicationName);
			cStoredEvent.put(EVENT_KEY_APPLICATION_VERSION, m_strApplicationVersion);
			cStoredEvent.put(EVENT_KEY_OS_NAME,             m_strOsName);
			cStoredEvent.put(EVENT_KEY_OS_VERSION,          Build.VERSION.RELEASE);
			cStoredEvent.put(EVENT_KEY_DEVICE_NAME,         m_strDeviceName);
			cStoredEvent.put(EVENT_KEY_IP_ADDRESS,          m_strIpAddress);
			cStoredEvent.put(EVENT_KEY_PLAYER_ID,	         getValidPlayerId());
		}
		else
		{
			cStoredEvent = null;
		}

		return cStoredEvent;
	}

	public static Analytics getInstance()
	{
		synchronized(s_cSyncLock)
		{
			// Lazy creation happens under the lock, so concurrent first calls still get one
			// instance.
			if (s_cInstance == null)
			{
				s_cInstance = new Analytics();
			}

			return s_cInstance;
		}
	}
	
	private static LocalyticsSession getSession()
	{
		Analytics cAnalytics = getInstance();
		
		return (cAnalytics != null) ? cAnalytics.m_cSession : null;
	}

	// ------------------------------------------------------------------
	//
	// returns local ip address
	//
	// ------------------------------------------------------------------
	private static String getLocalIpAddress()
	{
		try
		{
			// Returns the first non-loopback address in enumeration order, which may be IPv6 or
			// link-local; any exception, or no such address, yields the empty string below.
			Enumeration<NetworkInterface> cEnumNetworkInterface = NetworkInterface.getNetworkInterfaces();
			
			 while (cEnumNetworkInterface.hasMoreElements())
			 {
				 NetworkInterface cNetworkInterface = cEnumNetworkInterface.nextElement();
				 Enumeration<InetAddress> cEnumInetAddr = cNetworkInterface.getInetAddresses();
				 
				 while (cEnumInetAddr.hasMoreElements())
				 {
					 InetAddress cInetAddress = cEnumInetAddr.nextElement();
					 
					 if (!cInetAddress.isLoopbackAddress())
					 {
						 return cInetAddress.getHostAddress().toString();
					 }
				 }
			 }
		}
		catch (Throwable t)
		{

		}

       return "";
	}
	
	private static Object getJSONValue(String str)
	{
		try 
		{
			return new JSONObject(str);
		} 
		catch (Throwable t) 
		{

		}
		
		return str;
	}
}
