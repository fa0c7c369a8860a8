package com.fenvimex.platform.data;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.fenvimex.platform.JLogger;
import com.fenvimex.platform.NBPlatformInterface;
import com.fenvimex.platform.activity.NBPlatformActivity;
import com.fenvimex.platform.config.NBConfig;

import org.json.JSONArray;

/**
 * Keeps the activities, the config and the platform interface that the platform works with, and
 * which of the game (MAIN) or the dashboard (PLATFORM) is in front.
 */
public final class NBContextManager {
	public static enum ESTATE {
		ESTATE_MAIN,
		ESTATE_PLATFORM
	};

	private static NBContextManager s_cInstance;

	private Activity m_pMainActivity;
	private Activity m_pPlatformActivity;
	private Activity m_pPostActivity;
	// Read from the login and chat threads.
	private volatile Context m_pCurrentContext;
	/**
	 * Starts at MAIN, and release returns it there.
	 */
	private volatile ESTATE m_eState = ESTATE.ESTATE_MAIN;
	private NBConfig m_pConfig;
	private NBPlatformInterface m_pPlatformInterface;

	private NBContextManager() {
	}

	public static synchronized NBContextManager getInstance() {
		if (s_cInstance == null)
			s_cInstance = new NBContextManager();
		return s_cInstance;
	}

	public void registerMainActivity(Activity activity) {
		m_pMainActivity = activity;
		// Only the first context: a context that is already set is kept.
		if (m_pCurrentContext == null)
			m_pCurrentContext = activity;
	}

	public Activity getMainActivity() {
		return m_pMainActivity;
	}

	public void registerPlatformActivity(Activity activity) {
		m_pPlatformActivity = activity;
	}

	public Activity getPlatformActivity() {
		return m_pPlatformActivity;
	}

	public void registerPostActivity(Activity activity) {
		m_pPostActivity = activity;
	}

	public Activity getPostActivity() {
		return m_pPostActivity;
	}

	public Context getCurrentContext() {
		return m_pCurrentContext;
	}

	public void setCurrentContext(Context context) {
		m_pCurrentContext = context;
	}

	/** The dashboard while the state is PLATFORM and it exists, else the game. */
	public Activity getCurrentActivity() {
		// A PLATFORM state with no dashboard falls back to the game.
		if (m_eState == ESTATE.ESTATE_PLATFORM && m_pPlatformActivity != null)
			return m_pPlatformActivity;
		return m_pMainActivity;
	}

	public void setCurrentContextState(ESTATE state) {
		m_eState = state;
		Activity activity = getCurrentActivity();
		// Without an activity the context stays as it was.
		if (activity != null)
			m_pCurrentContext = activity;
	}

	public void setConfig(NBConfig config) {
		m_pConfig = config;
	}

	public NBConfig getConfig() {
		return m_pConfig;
	}

	public void setPlatformInterface(NBPlatformInterface platformInterface) {
		m_pPlatformInterface = platformInterface;
	}

	public NBPlatformInterface getPlatformInterface() {
		return m_pPlatformInterface;
	}

	/** The dashboard's root layout, or null while there is no dashboard. */
	public View getNBPlatformRootLayout() {
		// A platform activity of any other class also gives null.
		return m_pPlatformActivity instanceof NBPlatformActivity ? ((NBPlatformActivity) m_pPlatformActivity).getRootLayout() : null;
	}

	/**
	 * Gets what the dashboard reads ready before it opens: the device's auth data for the current
	 * context. Calling it again does no harm.
	 */
	public void preLoadNBPlatformActivity() {
		// With no current context, GetInstance makes nothing and returns null.
		NBDeviceAuth.GetInstance(m_pCurrentContext);
		JLogger.d("Platform", "NBContextManager.preLoadNBPlatformActivity");
	}

	/** Hands a structured platform message to the game. */
	public void boardcast(NBPlatformInterface.EMESSAGE message, JSONArray jsonArray) {
		// Dropped when no platform interface is set.
		if (m_pPlatformInterface != null)
			m_pPlatformInterface.onReceivePlatformNotify(message, jsonArray);
	}

	/** Drops every activity and context it holds. */
	public void release() {
		// The config is not cleared.
		m_pMainActivity = null;
		m_pPlatformActivity = null;
		m_pPostActivity = null;
		m_pCurrentContext = null;
		m_pPlatformInterface = null;
		m_eState = ESTATE.ESTATE_MAIN;
	}
}
