package com.fenvimex.platform.config;

/**
 * Settings that a game supplies to the platform: which server it talks to, how much it logs, its
 * app id and salt, push and ad settings.
 */
public interface NBConfig
{
	public static enum ESERVER_TYPE
	{
		ESERVER_DEVELOPMENT,
		ESERVER_STAGING,
		ESERVER_LIVE
	};

	/**
	 * Levels from the most to the least talkative; JLogger writes verbose lines only at
	 * ELOGGING_VERBOSE.
	 */
	public static enum ELOGGING_LEVEL
	{
		ELOGGING_VERBOSE,
		ELOGGING_DEBUG,
		ELOGGING_INFO,
		ELOGGING_WARNING,
		ELOGGING_ERROR
	};

	public ESERVER_TYPE getServerType();

	public ELOGGING_LEVEL getLoggingLevel();

	/** Base URL of the platform server, ending with '/'. */
	public String getServerUrlBase();

	/** URL of the dashboard page. */
	public String getServerUrlFull();

	/** Part appended to the dashboard page's URL for the tour page. */
	public String getServerPathTour();

	/** Base URL of the notification server. */
	public String getGcmServerUrlBase();

	/**
	 * Sent with every device, player and chat request to the platform server.
	 */
	public String getAppId();

	public String getHashSalt();

	/** Class name of the activity that a push notification opens. */
	public String getGcmActivityClassName();

	/** Drawable id of the push notification icon. */
	public int getGcmIcon();

	public String getRentavikInterstitialPubId();

	public String getRentavikInterstitailZone();

	public String getRentavikBannerPubId();

	public String getRentavikBannerZone();
}
