package com.fenvimex.platform.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvimex.platform.JLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's and the player's identity on the platform server. The device info and the
 * player's fenvimex id, person and registration are kept in the app's preferences, so they are
 * known before the server answers; a failed request keeps what was known.
 */
public final class NBDeviceAuth {
	private static final String PREFS = "fenvimex-device";
	private static final String KEY_UDID = "udid";
	private static final String KEY_DEVICE_INFO = "deviceInfo";
	private static final String KEY_FENVIMEX_ID = "fenvimexId";
	private static final String KEY_PERSON = "person";
	private static final String KEY_PERSON_SIGNATURE = "personSignature";
	private static final String KEY_REGISTERED = "registered";

	private static NBDeviceAuth s_cInstance;
	/**
	 * Not final: each GetInstance(Context) call replaces it with that call's application context.
	 */
	private Context m_pContext;

	private NBDeviceAuth(Context context) {
		m_pContext = context;
	}

	/**
	 * @return the device auth working with the given context, or null without one.
	 */
	public static synchronized NBDeviceAuth GetInstance(Context context) {
		// A null context gives null even when an instance already exists.
		if (context == null)
			return null;
		if (s_cInstance == null)
			s_cInstance = new NBDeviceAuth(context.getApplicationContext());
		else
			s_cInstance.m_pContext = context.getApplicationContext();
		return s_cInstance;
	}

	/**
	 * @return the device auth made by GetInstance(Context), or null before that.
	 */
	public static synchronized NBDeviceAuth GetInstance() {
		return s_cInstance;
	}

	private SharedPreferences getPrefs() {
		// MODE_PRIVATE: only this app reads these values.
		return m_pContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private String getServerUrlBase() {
		// NBContextManager must hold a config before any request, or this throws. The base must
		// end with '/': a base "B/" gives "B/api/device/auth".
		return NBContextManager.getInstance().getConfig().getServerUrlBase();
	}

	/** This install's own id, made once. */
	private synchronized String getUdid() {
		String szUdid = getPrefs().getString(KEY_UDID, null);
		if (szUdid == null) {
			szUdid = UUID.randomUUID().toString();
			// commit() writes at once, so the id is stored before it is sent.
			getPrefs().edit().putString(KEY_UDID, szUdid).commit();
		}
		return szUdid;
	}

	public String getAppId() {
		return NBContextManager.getInstance().getConfig().getAppId();
	}

	/** @return the device info (a JSON object's text) kept on this device, or null. */
	public String getDeviceInfoFromLocal() {
		return getPrefs().getString(KEY_DEVICE_INFO, null);
	}

	/** Asks the server to authorise this device and keeps the device info it gives. */
	public void requestDeviceInfoFromServer() {
		// Blocks until the server answers; Android refuses network calls on the main thread.
		Map<String, String> params = new HashMap<String, String>();
		params.put("udid", getUdid());
		params.put("appId", getAppId());
		params.put("model", android.os.Build.MODEL);
		try {
			String szDeviceInfo = new JSONObject(HTTPManager.Post(getServerUrlBase() + "api/device/auth", params)).toString();
			// Only an answer that parses as a JSON object reaches this point, and it is stored
			// re-serialised. Any failure leaves the stored info as it was.
			getPrefs().edit().putString(KEY_DEVICE_INFO, szDeviceInfo).commit();
		} catch (Exception e) {
			JLogger.e("Platform", "NBDeviceAuth.requestDeviceInfoFromServer failed", e);
		}
	}

	/**
	 * Asks the server for the player of this device and keeps the id, person and registration it
	 * gives.
	 * @return the player as the server gave it, or as known when the request failed.
	 */
	public JSONObject requestFenvimexIdFromServer() {
		Map<String, String> params = new HashMap<String, String>();
		// String.valueOf sends the text "null" when no device info is kept yet.
		params.put("deviceInfo", String.valueOf(getDeviceInfoFromLocal()));
		params.put("appId", getAppId());
		try {
			JSONObject jsonPlayer = new JSONObject(HTTPManager.Post(getServerUrlBase() + "api/player/id", params));
			// A missing fenvimexId throws before anything is stored, so a partial answer changes
			// nothing. A missing person or signature is stored as null, which removes the earlier
			// value; a missing "registered" stores false.
			getPrefs().edit()
				.putString(KEY_FENVIMEX_ID, jsonPlayer.getString(KEY_FENVIMEX_ID))
				.putString(KEY_PERSON, jsonPlayer.optString(KEY_PERSON, null))
				.putString(KEY_PERSON_SIGNATURE, jsonPlayer.optString(KEY_PERSON_SIGNATURE, null))
				.putBoolean(KEY_REGISTERED, jsonPlayer.optBoolean(KEY_REGISTERED))
				.commit();
			return jsonPlayer;
		} catch (Exception e) {
			JLogger.e("Platform", "NBDeviceAuth.requestFenvimexIdFromServer failed", e);
		}
		// Reached only on failure: the answer is rebuilt from the preferences. A value that was
		// never stored leaves its key out.
		JSONObject jsonKnown = new JSONObject();
		try {
			jsonKnown.put(KEY_FENVIMEX_ID, getFenvimexId());
			jsonKnown.put(KEY_PERSON, getPerson());
			jsonKnown.put(KEY_PERSON_SIGNATURE, getPersonSignature());
			jsonKnown.put(KEY_REGISTERED, isUserRegistered());
		} catch (JSONException e) {
			JLogger.e("Platform", "NBDeviceAuth.requestFenvimexIdFromServer", e);
		}
		return jsonKnown;
	}

	/** @return the player's id, a decimal number, or null before the server gave one. */
	public String getFenvimexId() {
		return getPrefs().getString(KEY_FENVIMEX_ID, null);
	}

	public String getPerson() {
		return getPrefs().getString(KEY_PERSON, null);
	}

	public String getPersonSignature() {
		return getPrefs().getString(KEY_PERSON_SIGNATURE, null);
	}

	public boolean isUserRegistered() {
		return getPrefs().getBoolean(KEY_REGISTERED, false);
	}

	/**
	 * @return the chat servers, {"server":[{"server":url,"count":n}...],"token":text}, or an empty
	 * object when the server could not be asked.
	 */
	public JSONObject requestChatServerList() {
		Map<String, String> params = new HashMap<String, String>();
		// Before the server has given a player id, this sends "null".
		params.put("fenvimexId", String.valueOf(getFenvimexId()));
		params.put("appId", getAppId());
		try {
			return new JSONObject(HTTPManager.Post(getServerUrlBase() + "api/chat/servers", params));
		} catch (Exception e) {
			JLogger.e("Platform", "NBDeviceAuth.requestChatServerList failed", e);
			// An empty object, not null, on failure; callers then find no "server" key.
			return new JSONObject();
		}
	}
}
