/*
 * Static launchers that start RenrenActivity with a fixed set of page address extras, after
 * storing the project key through EnvironmentUtil. All three build the same extras, including
 * need_login from the current login state. They differ only in the "url" extra, which chooses the
 * first page: the activity list, the news feed, or the app page.
 */
package com.meltavex.mobile.rmsdk.component.page;

import android.app.Activity;
import android.content.Intent;

import com.meltavex.mobile.rmsdk.component.RenrenActivity;
import com.meltavex.mobile.rmsdk.core.RMConnectCenter;
import com.meltavex.mobile.rmsdk.core.utils.EnvironmentUtil;

public class RenrenPageComponent {
	private final static String BASE_URL = "http://3gapp.meltavex.com";
	private final static String APP_PAGE_URL = "/apppage";

	private final static String APP_PAGE_URL_NOT_LOGIN = "/apppage/noAuth";

	private final static String APP_ACTIVITY_PAGE_URL = "/activity/listActivity";

	private final static String APP_NEWS_PAGE_URL = "/apppage/feedindex";
	
	/**
	 * Stored on the EnvironmentUtil instance before every launch.
	 */
	private final static String PROJECT_KEY = "14";

	public static void startForAppActivityPage(Activity callerActivity) {
		
		EnvironmentUtil.getInstance(callerActivity).setProjectKey(PROJECT_KEY);
		// Only the home page carries the client_open=0 query; the prefix extras carry bare paths.
		String homePage = BASE_URL + APP_PAGE_URL + "?client_open=0";
		// Read through the application context and sent as need_login.
		boolean login = RMConnectCenter.getInstance(
				callerActivity.getApplicationContext()).hasLogin();
		Intent intent = new Intent(callerActivity, RenrenActivity.class);
		intent.putExtra("home_page", homePage);
		intent.putExtra("home_page_prefix", BASE_URL
				+ APP_PAGE_URL);
		intent.putExtra("home_page_not_login", BASE_URL
				+ APP_PAGE_URL_NOT_LOGIN);
		intent.putExtra("home_page_prefix_not_login",
				BASE_URL + APP_PAGE_URL_NOT_LOGIN);
		// "url" names the page shown first; here it is the activity list.
		intent.putExtra("url", BASE_URL
				+ APP_ACTIVITY_PAGE_URL);

		intent.putExtra("need_login", login);
		intent.putExtra("official_feed_prefix", BASE_URL
				+ APP_NEWS_PAGE_URL);
		callerActivity.startActivity(intent);
	}

	public static void startForAppNewsPage(Activity callerActivity) {
		
		EnvironmentUtil.getInstance(callerActivity).setProjectKey(PROJECT_KEY);
		String homePage = BASE_URL + APP_PAGE_URL + "?client_open=0";
		boolean login = RMConnectCenter.getInstance(
				callerActivity.getApplicationContext()).hasLogin();
		// Opens the news feed, which is the same address as official_feed_prefix.
		String openUrl = BASE_URL + APP_NEWS_PAGE_URL;
		Intent intent = new Intent(callerActivity, RenrenActivity.class);
		intent.putExtra("home_page", homePage);
		intent.putExtra("home_page_prefix", BASE_URL
				+ APP_PAGE_URL);
		intent.putExtra("home_page_not_login", BASE_URL
				+ APP_PAGE_URL_NOT_LOGIN);
		intent.putExtra("home_page_prefix_not_login",
				BASE_URL + APP_PAGE_URL_NOT_LOGIN);
		intent.putExtra("url", openUrl);

		intent.putExtra("need_login", login);
		intent.putExtra("official_feed_prefix", BASE_URL
				+ APP_NEWS_PAGE_URL);
		callerActivity.startActivity(intent);
	}

	public static void startForAppPage(Activity callerActivity) {
		
		EnvironmentUtil.getInstance(callerActivity).setProjectKey(PROJECT_KEY);
		String homePage = BASE_URL + APP_PAGE_URL + "?client_open=0";
		boolean login = RMConnectCenter.getInstance(
				callerActivity.getApplicationContext()).hasLogin();
		String openUrl;
		// When logged in, opens the home page with its query; otherwise opens the unauthenticated
		// page path.
		if (login) {
			openUrl = homePage;
		} else {
			openUrl = BASE_URL + APP_PAGE_URL_NOT_LOGIN;
		}
		Intent intent = new Intent(callerActivity, RenrenActivity.class);
		intent.putExtra("home_page", homePage);
		intent.putExtra("home_page_prefix", BASE_URL
				+ APP_PAGE_URL);
		intent.putExtra("home_page_not_login", BASE_URL
				+ APP_PAGE_URL_NOT_LOGIN);
		intent.putExtra("home_page_prefix_not_login",
				BASE_URL + APP_PAGE_URL_NOT_LOGIN);
		intent.putExtra("url", openUrl);

		intent.putExtra("need_login", login);
		intent.putExtra("official_feed_prefix", BASE_URL
				+ APP_NEWS_PAGE_URL);
		callerActivity.startActivity(intent);
	}

}
