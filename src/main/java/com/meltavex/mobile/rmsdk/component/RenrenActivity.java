/*
 * Runs a web page screen whose addresses arrive as Intent extras: prepareUrl reads them and passes
 * each through buildUrl, setPageForCreate loads the built start address, and onLoadPageStop
 * classifies each successfully loaded page. Whether the user has logged in, read from
 * RMConnectCenter, decides both the session parameter added to addresses and which home-page
 * prefix is matched. setPageForCreate relies on prepareUrl having filled mUrl first, since until
 * then the field is an empty string.
 */
package com.meltavex.mobile.rmsdk.component;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.meltavex.mobile.rmsdk.component.message.RenrenMsgManager;
import com.meltavex.mobile.rmsdk.core.RMConnectCenter;
import com.meltavex.mobile.rmsdk.core.utils.EnvironmentUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RenrenActivity extends BaseActivity {
	public static final String EXTRA_HOME_PAGE_PREFIX = "home_page_prefix";
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_HOME_PAGE = "home_page";
	public static final String EXTRA_HOME_PAGE_PREFIX_NOT_LOGIN = "home_page_prefix_not_login";
	public static final String EXTRA_HOME_PAGE_NOT_LOGIN = "home_page_not_login";
	public static final String EXTRA_OFFICIAL_FEED_PREFIX = "official_feed_prefix";
	private String mHomePagePrefix = "";
	private String mUrl = "";
	private String mHomePagePrefixNotLogin = "";
	private String mOfficialFeedUrlPrefix = "";
	private static final String TAG = "RenrenPKActivity";
	private static final boolean DEBUG = false;

	private static void LOGD(String msg) {
		if (DEBUG) {
			if (msg != null) {
				Log.d(TAG, msg);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected String buildUrl(String url, boolean need2Login) {
		String resultUrl = "";
		if (url == null) {
			return resultUrl;
		} else {
			if (url.contains("?")) {
				resultUrl = url + "&os=2";
			} else {
				resultUrl = url + "?os=2";
			}
		}
		// 增加appid信息
		if (mRMConnectCenter.getAppId() != null) {
			resultUrl += "&appid=" + mRMConnectCenter.getAppId();
		}
		if (mRMConnectCenter.hasLogin()
				&& mRMConnectCenter.getUserInfo() != null
				&& mRMConnectCenter.getUserInfo().getTicket() != null
				&& need2Login) {
			// The ticket is added only when the caller asks for it and a ticket exists; otherwise
			// client=1 is left out as well.
			resultUrl += "&client=1" + "&sid="
					+ mRMConnectCenter.getUserInfo().getTicket();
		}
		// 增加client信息
		String clientInfo = "";
		// If UTF-8 is unsupported the exception is swallowed, clientInfo stays empty and the check
		// below drops the parameter.
		try {
			clientInfo = URLEncoder.encode(EnvironmentUtil.getInstance(this)
					.getClientInfo(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		if (!TextUtils.isEmpty(clientInfo)) {
			resultUrl += "&client_info=" + clientInfo;
		}

		return resultUrl;
	}

	@Override
	public void onLoadPageStop(boolean success) {
		super.onLoadPageStop(success);
		if (success) {
			String url = mRenrenWebView.getCurrentUrl();
			if (mRMConnectCenter.hasLogin()) {
				if (url != null
						&& (url.startsWith(mHomePagePrefix + "?") || url
								.equals(mHomePagePrefix))) {
					LOGD("[[In home page with sid]]");
					setIsInHomePage(true);
				} else {
					LOGD("[[Not In home page with sid]]");
					setIsInHomePage(false);
				}
			} else {
				if (url != null
						&& (url.startsWith(mHomePagePrefixNotLogin + "?") || url
								.equals(mHomePagePrefixNotLogin))) {
					setIsInHomePage(true);
					LOGD("[[In home page without sid]]");
				} else {
					LOGD("[[Not In home page without sid]]");
					setIsInHomePage(false);
				}
			}

			// The empty-prefix guard matters because every address starts with an empty string,
			// which would mark every page as the official feed.
			if (!TextUtils.isEmpty(url)
					&& !TextUtils.isEmpty(mOfficialFeedUrlPrefix)) {
				if (url.startsWith(mOfficialFeedUrlPrefix)) {
					RenrenMsgManager mm = RenrenMsgManager
							.getInstance(RenrenActivity.this);
					mm.getUpdateTime()
							.adjustLastOfficialFeedUpdateServerTime();
				}

			}
		}
	}

	@Override
	public void onReceiveTitle(String title) {
		// Null or empty titles leave the previous banner title in place.
		if (!TextUtils.isEmpty(title)) {
			this.mRootView.getBannerView().getTitleTV().setText(title);
		}
	}

	@Override
	protected void prepareUrl() {
		// Fetched here if still null, because buildUrl below dereferences it.
		if (mRMConnectCenter == null) {
			mRMConnectCenter = RMConnectCenter.getInstance(this);
		}
		Intent intent = this.getIntent();
		// getStringExtra returns null for a missing extra, and buildUrl turns that into an empty
		// address.
		mHomePagePrefix = intent.getStringExtra(EXTRA_HOME_PAGE_PREFIX);
		mUrl = intent.getStringExtra(EXTRA_URL);
		mHomeUrl = intent.getStringExtra(EXTRA_HOME_PAGE);
		mHomePagePrefixNotLogin = intent
				.getStringExtra(EXTRA_HOME_PAGE_PREFIX_NOT_LOGIN);
		mHomeUrlNotLogin = intent.getStringExtra(EXTRA_HOME_PAGE_NOT_LOGIN);
		mOfficialFeedUrlPrefix = intent
				.getStringExtra(EXTRA_OFFICIAL_FEED_PREFIX);

		// 对url的处理
		mUrl = buildUrl(mUrl, mNeed2Login);
		// The logged-in home address always asks for the ticket and the other never does, while
		// the start address follows mNeed2Login.
		mHomeUrl = buildUrl(mHomeUrl, true);
		mHomeUrlNotLogin = buildUrl(mHomeUrlNotLogin, false);
	}

	@Override
	protected void setPageForCreate() {
		mRenrenWebView.loadUrl(mUrl);
		LOGD("[[getHomePageForCreate]] loadUrl = " + mUrl);
	}

	@Override
	protected void setupJsInterface() {
		if (mRenrenWebView != null) {
			LOGD("[[Incept Android Object]]");
			mRenrenWebView.addJavascriptInterface(new JsAdapter(this),
					"androidUtils");
		}
	}
}
