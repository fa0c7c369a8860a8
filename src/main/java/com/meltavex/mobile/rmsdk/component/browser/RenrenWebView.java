/*
 * Wraps a WebView so that page loads are reported to one optional action listener, login, logout
 * and register URLs are intercepted, and network failures show an error page built from a bundled
 * HTML asset. The inner WebViewClient drives the shared state: onPageStarted records the target
 * and current URL and sets mLoading, onPageFinished clears it, and a failed load stores mRetryUrl
 * before the error page replaces it. Page script can call retry through the "androidutil" bridge,
 * which reloads mRetryUrl with history cleared. checkURL and getLastNormalURL scan the
 * back-forward list from newest to oldest, skipping login, register and data:text/html entries.
 */
package com.meltavex.mobile.rmsdk.component.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.JavascriptInterface;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meltavex.mobile.rmsdk.component.util.UrlUtil;
import com.meltavex.mobile.rmsdk.core.utils.LocalizationUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RenrenWebView extends WebView{
	
	private static final boolean DEBUG = false;
	private static final String TAG = "RenrenWebView";
	
	/**
	 * Set true by onPageStarted once the network check passes, and cleared by onPageFinished for a
	 * non-empty URL; while it is true, goBack and goForward do nothing.
	 */
	private boolean mLoading;
	private String mHomePage;
	
	private String mCurrentUrl;
	
	/**
	 * Last started URL that was not a login, logout, register or data:text/html URL; it is kept
	 * even when that load is then replaced by the error page.
	 */
	private String mTargetUrl;
	
	/**
	 * URL to reload when retry is called; set when a load fails or starts without a network, and
	 * cleared after one retry.
	 */
	private String mRetryUrl;
	
	/**
	 * Passed to onLoadPageStart; checkURL sets it false so its history jump starts without a
	 * progress dialog, and onPageStarted resets it to true after each use.
	 */
	private boolean needProgressDialog = true;
	private Context mContext;
	
	private static final String ERROR_FILE_NAME = "error.html";


	/**
	 * 监听器
	 */
	private RenRenWebViewClient mWebViewClient;
	private RenRenWebViewActionListener mActionListener;
	private LocalizationUtil mLocalizationUtil;
	
	
	/**
	 * 监听网页中事件
	 */
	public static interface RenRenWebViewActionListener {
		
		public void onLoadPageError();
		
		/**
		 * 网页中某个页面加载开始
		 * @param showProgressDialog 是否显示 “正在加载...”对话框
		 */
		public void onLoadPageStart(boolean showProgressDialog);
		
		/**
		 * 网页中某个页面加载中
		 * @param progress
		 */
		public void onLoadPageInProgress(int progress);
		
		/**
		 * 网页中某个页面加载结束
		 * @param success 成功动作标志
		 */
		public void onLoadPageStop(boolean success);
		
		
		/**
		 * 网页中TextArea取焦点
		 */
		public void onTextAreaGetFocus();
		
		
		/**
		 * 网页中TextArea失去焦点
		 */
		public void onTextAreaLostFocus();
		
		
		public void onLogin(String successUrl);
		
		public void onLogout(String successUrl);
		
		public void onRegister(String successUrl);
		
		public void onReceiveTitle(String title);
		
		
	}
	
	
	public RenrenWebView(Context context) {
		super(context);
		init(context);
	}
	
	
	public RenrenWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	
	public RenrenWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	
	private void init(Context context) {
		
		mContext = context;
		mLocalizationUtil = LocalizationUtil.getInstance(context);
		
		mWebViewClient = new RenRenWebViewClient();
		
		this.setScrollContainer(true);
		this.setWebViewClient(mWebViewClient);
		this.setWebChromeClient(new RenRenWebChromeClient());
		this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		WebSettings settings = this.getSettings();
		// Page script must run for the bridges added below to be reachable.
		settings.setJavaScriptEnabled(true);

		settings.setDefaultTextEncodingName("utf-8");

		// Called through reflection, so a settings class without setDomStorageEnabled is only
		// logged, not fatal.
		setDomStorageEnabled(settings, true);

		// Older platforms let page script reach any Java object through a bridge, so the bridges
		// are only added where just the annotated methods are exposed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Exposed to pages as clientUtil so page script can report textarea focus and blur to
			// the listener.
			this.addJavascriptInterface(new Object() {
			
				@JavascriptInterface
				public void textareaFocus() {
					if (mActionListener != null) {
						mActionListener.onTextAreaGetFocus();
					}
				}
			
				@JavascriptInterface
				public void textareaBlur() {
					if (mActionListener != null) {
						mActionListener.onTextAreaLostFocus();
					}
				}

			
			}, "clientUtil");
		
			this.addJavascriptInterface(new JsAdapter(), "androidutil");
		}
	}
	
	/**
	 * Exposed to pages as androidutil; page script calls retry() to reload the URL that last
	 * failed.
	 */
	private final class JsAdapter {
		// Bridge calls come on a background thread; the page loads on the UI thread.
		@JavascriptInterface
		public void retry() {
			post(new Runnable() {
				public void run() {
					mWebViewClient.retry();
				}
			});
		}
	}
	
	
	/**
	 * 判断网络是否可用
	 * @param context
	 * @return
	 */
	private static boolean checkNetworkAvailable(Context context) {
		// Returns true as soon as any network reported by the system is CONNECTED; a null context,
		// service or list gives false.
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
				if (networkInfos != null) {
					for (int i = 0; i < networkInfos.length; i++) {
						NetworkInfo networkInfo = networkInfos[i];
						if (networkInfo.getState() == NetworkInfo.State.CONNECTED)  {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	private static final void LOGD(String message) {
		if (DEBUG) {
			Log.d(TAG, message);
		}
	}


	/**
	 *  设置网页中事件监听器
	 * @param listener
	 */
	public void setRenRenWebViewActionListener(RenRenWebViewActionListener listener) {
		mActionListener = listener;
	}

	
	/**
	 * 设置webview缓存
	 * @param settings
	 * @param able
	 */
	private void setDomStorageEnabled(WebSettings settings, boolean able) {
		// Looks the method up on the runtime class of settings; each failure is printed or logged
		// and leaves DOM storage unchanged.
		Class<?> supportClass = settings.getClass();
		try {
			Method domStorageMethod = supportClass.getDeclaredMethod("setDomStorageEnabled", boolean.class);
			domStorageMethod.setAccessible(true);
			domStorageMethod.invoke(settings, new Object[] { able });
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			LOGD("No dom storage enable method, may be SDK Version < 7");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 检查历史记录中所存当前连接中的某条URL
	 */
	public void checkURL() {
		// Finds the newest history entry that is not login, register or data:text/html, then jumps
		// to it. E.g. with size 4, current index 3 and entry 3 a data page but entry 2 normal,
		// resultIndex is 2 and goBackOrForward(2 - 3) moves one step back.
		int resultIndex = -1;
		WebBackForwardList backForwardList = copyBackForwardList();
		int len = backForwardList.getSize() - 1;
		
		if (len != -1) {
			for (int i = len; i >= 0; i--) {
				String url = backForwardList.getItemAtIndex(i).getUrl();
				LOGD("[[CheckURL]]==>" + url);
				if (url != null && !UrlUtil.isLoginUrl(url) && !UrlUtil.isRegisterUrl(url) && !url.startsWith("data:text/html")) {
					resultIndex = i;
					break;
				}
			}
		}
		
		LOGD("checkURL==>" + resultIndex);
		// No jump when nothing qualifies or when the newest entry itself qualifies.
		if (resultIndex >= 0 && resultIndex < backForwardList.getSize() - 1) {
			needProgressDialog = false;
			goBackOrForward (resultIndex - backForwardList.getCurrentIndex());
		}
	}


	public String getCurrentUrl() {
		return mCurrentUrl;
	}

	public String getHomePage() {
		return mHomePage;
	}

	/**
	 * 获取最后一个有效连接
	 * @return
	 */
	public String getLastNormalURL() {
		String lastNormalUrl = null;
		WebBackForwardList backForwardList = copyBackForwardList();
		int len = backForwardList.getSize() - 1;
		if (len != -1) {
			// The loop stops at index 1, so entry 0 is never checked and the result is null if no
			// newer entry qualifies; for each entry getUrl is tried first and getOriginalUrl only
			// when getUrl is null.
			for (int i = len; i > 0; i--) {
				WebHistoryItem webHistoryItem = backForwardList.getItemAtIndex(i);
				lastNormalUrl = webHistoryItem.getUrl();
				
				if (lastNormalUrl != null && !UrlUtil.isLoginUrl(lastNormalUrl) 
						&& !UrlUtil.isRegisterUrl(lastNormalUrl) && !lastNormalUrl.startsWith("data:text/html")) {
					break;
				} else {
					if (lastNormalUrl == null) {
						lastNormalUrl = webHistoryItem.getOriginalUrl();
						if (lastNormalUrl != null && !UrlUtil.isLoginUrl(lastNormalUrl) 
								&& !UrlUtil.isRegisterUrl(lastNormalUrl) && !lastNormalUrl.startsWith("data:text/html")) {
							break;
						} else {
							lastNormalUrl = null;
						}
					} else {
						lastNormalUrl = null;
					}
				}
				
			}
		}
		return lastNormalUrl;
	}
	
	public String getTargetUrl() {
		return mTargetUrl;
	}

	@Override
	public void goBack() {
		// Ignored while a page is loading, as well as when there is no history in that direction.
		if (canGoBack() && !mLoading) {
			super.goBack();
		}
	}


	@Override
	public void goForward() {
		if (canGoForward() && !mLoading) {
			super.goForward();
		}
	}


	public boolean isLoading() {
		return mLoading;
	}

	@Override
	public void loadUrl(String url) {
		LOGD("[[Loading a url]]");
		super.loadUrl(url);
	}

	public void loadUrl(String url, boolean clearHistory) {
		// Used by setHomePage and retry; history is cleared before the new load begins.
		if (clearHistory) {
			clearHistory();
		}
		loadUrl(url);
	}


	public void setHomePage(String url) throws Exception {
		// A null or empty URL throws an unchecked exception before the home page is stored or
		// loaded.
		if (TextUtils.isEmpty(url)) {
			throw new RuntimeException("Url of the home page should not be empty.");
		}
		mHomePage = url;
		LOGD("[[setHomePage]] set and load home page = " + mHomePage);
		loadUrl(mHomePage, true);
	}


	/**
	 * Forwards progress and title updates to the listener when one is set.
	 */
	private class RenRenWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (mActionListener != null) {
				mActionListener.onLoadPageInProgress(newProgress);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (mActionListener != null) {
				mActionListener.onReceiveTitle(title);
			}
		}

	}

	private class RenRenWebViewClient extends WebViewClient {
		
		/**
		 * The error asset split around "error_message_separator"; the three messages are placed in
		 * the gaps between the parts. It is read once and kept.
		 */
		private String[] mErrorContent;
		
		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			LOGD("doUpdateVisitedHistory");
			
			// Login and register URLs entering history are replaced by an empty data page.
			if (UrlUtil.isLoginUrl(url) || UrlUtil.isRegisterUrl(url)) {
				view.loadData("", "text/html", "UTF-8");
			}
			
			// Reaching a data:text/html page while the network is up triggers checkURL, which
			// jumps back to the newest ordinary page in history.
			if (url.startsWith("data:text/html") && checkNetworkAvailable(mContext)) {
				checkURL();
			}
			super.doUpdateVisitedHistory(view, url, isReload);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The failing URL is kept so retry can load it again.
			mRetryUrl = failingUrl;
			loadErrorPage(view, mLocalizationUtil.getString("cant_detect_network_error"), "", mLocalizationUtil.getString("network_checked_retry"));
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LOGD("[[onPageFinished]] " + url);
			// Empty URLs are ignored, leaving mLoading and mCurrentUrl as they were.
			if (!TextUtils.isEmpty(url)) {
				mCurrentUrl = url;
				mLoading = false;
				if (mActionListener != null) {
					// Login, logout and register pages report a stop with success false and skip
					// the base callback.
					if (UrlUtil.isLoginUrl(url) || UrlUtil.isRegisterUrl(url) || UrlUtil.isLogoutUrl(url)) {
						mActionListener.onLoadPageStop(false);
					} else {
						super.onPageFinished(view, url);
						
						mActionListener.onLoadPageStop(true);
					}
				}
			}
		}
		
		/**
		 * Returns false when there is nothing to retry; otherwise loads mRetryUrl with history
		 * cleared and then clears it.
		 */
		boolean retry() {
			LOGD("[[Retry]] url = " + mRetryUrl);
			boolean result = true;
			if (mRetryUrl != null) {
				loadUrl(mRetryUrl, true);
				mRetryUrl = null;
			} else {
				result = false;
			}
			return result;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LOGD("[[onPageStarted]] "  + "url = " + url);
			
			if (url != null && !UrlUtil.isLoginUrl(url) && !UrlUtil.isLogoutUrl(url)
					&& !UrlUtil.isRegisterUrl(url) && !url.startsWith("data:text/html")) {
				mTargetUrl = url;
			}
			
			// Without a connection the load is not reported as started: a non-data URL is stored
			// for retry and replaced by the error page, while a data page is left to load.
			if (!checkNetworkAvailable(mContext)) {
				super.onPageStarted(view, url, favicon);
				if (url == null || !url.startsWith("data:text/html")) {
					mRetryUrl = url;
					loadErrorPage(view, mLocalizationUtil.getString("cant_detect_network_error"), "", mLocalizationUtil.getString("network_checked_retry"));
				}
				return;
			}
			
			mLoading = true;
			mCurrentUrl = url;
			LOGD("[[onPageStarted]] mCurrent Url = " + mCurrentUrl);
			if (!TextUtils.isEmpty(url)) {
				if (mActionListener != null) {
					// Login, logout and register URLs are stopped and handed to the listener
					// instead of being shown.
					if (UrlUtil.isLoginUrl(url)) {
						LOGD("[[Encounter a login url]]");
						view.stopLoading();
						mActionListener.onLogin(mCurrentUrl);
					} else if (UrlUtil.isLogoutUrl(url)) {
						view.stopLoading();
						mActionListener.onLogout(mCurrentUrl);
					} else if (UrlUtil.isRegisterUrl(url)) {
						view.stopLoading();
						mActionListener.onRegister(mCurrentUrl);
					} else {
						// The dialog flag is used once and reset, so only the load started by
						// checkURL runs without the dialog.
						mActionListener.onLoadPageStart(needProgressDialog);
						needProgressDialog = true;
						super.onPageStarted(view, mCurrentUrl, favicon);
					}
				} else {
					// Without a listener every URL, login ones included, loads normally.
					LOGD("[[onPageStarted]] loading url by system >>>>");
					super.onPageStarted(view, mCurrentUrl, favicon);
				}
			}
		}
		
		public void loadErrorContent() {
			// Reads assets/html/error.html as UTF-8, URI-encodes it and splits it; on failure the
			// content stays null and is read again on the next call.
			if (mErrorContent == null) {
				try {
					InputStream inputStream = getContext().getAssets().open("html/" + ERROR_FILE_NAME);
					String source = new String(toByteArray(inputStream), "UTF-8");
					source = Uri.encode(source);
					mErrorContent = source.split("error_message_separator");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		private void loadErrorPage(WebView webView, String errMsg1, String errMsg2, String errMsg3) {
			
			// The current load is stopped and the view blanked before the error page is built.
			webView.stopLoading();
			webView.clearView();
			webView.loadData("", "text/html", "UTF-8");
			
			if (mErrorContent == null) {
				loadErrorContent();
			}
			
			// Null messages become empty strings so they do not show up as "null" in the page.
			if (errMsg1 == null) {
				errMsg1 = "";
			}
			if (errMsg2 == null) {
				errMsg2 = "";
			}
			if (errMsg3 == null) {
				errMsg3 = "";
			}

			// Builds the page as part 0, message 1, part 1, message 2, part 2, message 3, part 3;
			// with messages "A", "" and "B" that is p0+A+p1+p2+B+p3, so the asset must split into
			// at least four parts.
			webView.loadData(mErrorContent[0] + errMsg1 + mErrorContent[1] + errMsg2 + mErrorContent[2] + errMsg3 + mErrorContent[3], "text/html", "UTF-8");
		}
		
		/**
		 * Copies the stream through a 100 KB buffer and closes both streams; a null stream returns
		 * null.
		 */
		public byte[] toByteArray(InputStream inStream) throws Exception {
			if(inStream != null){
				ByteArrayOutputStream outStream = null;
				try{
					outStream = new ByteArrayOutputStream();
					byte[] buf = new byte[1024 * 100];
					int len = 0;
					while (-1 != (len = inStream.read(buf))) {
						outStream.write(buf, 0, len);
					}
					return outStream.toByteArray();
				}finally{
					if(inStream != null){
						try{
							inStream.close();
						}catch (Exception e){
							e.printStackTrace();
						}
					}
					
					if(outStream != null){
						try{
							outStream.close();
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				}
				
			}
			return null;
		}

	}

}
