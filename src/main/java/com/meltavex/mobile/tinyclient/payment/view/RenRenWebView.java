/*
 * Extends the platform WebView for a payment flow: it hands login, logout and register pages to a
 * listener, tracks payment progress from the URLs the page visits, and shows a bundled error page
 * with a retry path. At each page start the inner client checks the network. When the device is
 * offline, it stores the URL for retry and replaces the page with error markup built from an
 * asset. URLs loaded with clearAfter, and URLs that start while offline, are queued in a list.
 * When one of them finishes loading, all back history is wiped. Callers must set a home page
 * before starting it, and history moves that land on it are reported to the listener.
 */
package com.meltavex.mobile.tinyclient.payment.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meltavex.mobile.rmsdk.core.utils.LocalizationUtil;
import com.meltavex.mobile.rmsdk.core.utils.ViewUtils;
import com.meltavex.mobile.tinyclient.payment.PaymentActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * 集成特殊需求的WebView
 */
public class RenRenWebView extends WebView {

	private static final String TAG = "RenRenWebView";
	
	private static final boolean DEBUG = false;
	
	private Context mContext;
	private String mHomePage;
	private RenRenWebViewActionListener mActionListener;
	private String mCurrentUrl;
	private RenRenWebViewClient mWebViewClient;
	private LocalizationUtil localizationUtil;
	
	private static final String ERROR_FILE_NAME = "error.html";
	private static final String CANT_DETECT_NETWORK_ERROR ="cant_detect_network_error"; 
	/**
	 * Holds decoded URLs whose finished load should wipe the back history. It is created on first
	 * add, so it stays null until then.
	 */
	private ArrayList<String> clearAfterList;//解决历史栈清除问题
	/**
	 * Set in the online branch of onPageStarted and cleared in onPageFinished; goBack refuses to
	 * move while it is true.
	 */
	private boolean loading;//解决当按下后退时上一个页面还没有加载完毕
	/**
	 * Only shouldOverrideUrlLoading changes this: paid-result URLs set PAID and paying URLs set
	 * PAYING. Nothing shown here sets it back to NO_PAID.
	 */
	private PaymentState mPaymentState = PaymentState.PAYMENT_STATE_NO_PAID;//解决去支付和支付中两种状态
	public PaymentState getPaymentState() {
		return mPaymentState;
	}

	public enum PaymentState {PAYMENT_STATE_NO_PAID,  PAYMENT_STATE_PAYING,  PAYMENT_STATE_PAID}



	/**
	 * Receives callbacks from the clients and the script bridges. Every call site checks for a
	 * null listener first, so leaving it unset just drops these events.
	 */
	public interface RenRenWebViewActionListener {
		
		/**
		 * 跳转到主页面
		 */
		void onBackToHomePage();
		
		/**
		 * 登录
		 * @param targetUrl 登录成功之后需要跳转到的地址
		 */
		void onLogin(String targetUrl);
		
		/**
		 * 注销
		 * @param targetUrl 注销成功之后需要跳转到的地址
		 */
		void onLogout(String targetUrl);
		
		/**
		 * 注册
		 * @param targetUrl 注册成功之后需要跳转到的地址
		 */
		void onRegister(String targetUrl);
		
		/**
		 * 加载页面出错
		 */
		void onLoadPageError(String targetUrl);
		
		/**
		 * 进度显示
		 */
		void onLoadPageInProgress(int curProgress);
		
		/**
		 * 加载页面开始
		 */
		void onLoadPageStart();
		
		/**
		 * 加载页面结束
		 */
		void onLoadPageStop();
		
		/**
		 * 聚焦到发送框时的回调
		 */
		void textareaFocus();
		
		/**
		 * 失去焦点的回调 
		 */
		void textareaBlur();
	}
	
	
	private static final String TEL_URL="tel:";
	
	private static final String PAYMENT_SUCCESS = "http://ipay.social.example/paySuccess";
	private static final String RENREN_DOU_PAID_SUCCESS="http://ipay.social.example/paySuccessDou";
	private static final String PAYMENT_FAILURE = "http://ipay.social.example/payErr";
	//支付宝支付结果
	private static final String PAYMENT_ZHIFUBAO_RESULT = "http://ipay.social.example/aliPayResult";
	
	

	private static final String RENREN_PAYING_1 = "http://ipay.social.example/payW";
	private static final String RENREN_PAYING_2 = "http://ipay.social.example/wapPay";

	
	
	/**
	 * Routes navigation for this view. It shares mCurrentUrl, loading, clearAfterList and
	 * mPaymentState with the outer class, and keeps the retry URL and the split error template for
	 * itself.
	 */
	private class RenRenWebViewClient extends WebViewClient {

		private static final String LOGIN_URL_KEY = "http://mt.social.example/login";
		private static final String LOGIN_URL_KEY_DEBUG = "http://test1.touch.social.example/login";
		
		private static final String LOGOUT_URL_KEY = "http://mt.social.example/logout";
		private static final String REGISTER_URL = "http://mt.social.example/register";
		/**
		 * Holds the error asset, URI-encoded and split on a separator token. loadErrorPage puts
		 * the description between element 0 and element 1.
		 */
		private String[] mErrorContent;

		
		/**
		 * Set when a load fails or starts offline. retry uses it once and clears it, so a second
		 * retry without a new failure returns false.
		 */
		private String mRetryUrl;
		
		boolean isLoginUrl(String url) {
			// Matching is by prefix, so a login URL with a query string or path suffix still
			// counts.
			return url.startsWith(LOGIN_URL_KEY) || isDebugLogin(url);
		}
		
		boolean isRegisterUrl(String url) {
			return url.startsWith(REGISTER_URL);
		}
		
		boolean isTelUrl(String url){
			return url.startsWith(TEL_URL);
		}
		
		/**
		 * 支付成功页面URL
		 */
		boolean isPaidPageUrl(String url) {
			// Success, failure and result pages all count here, so any of these four prefixes
			// moves the state to PAID.
			return url.startsWith(RENREN_DOU_PAID_SUCCESS) || url.startsWith(PAYMENT_SUCCESS)
					|| url.startsWith(PAYMENT_FAILURE)||url.startsWith(PAYMENT_ZHIFUBAO_RESULT);
		}
		/**
		 * 支付中页面URL
		 */
		boolean isPayingUrl(String url) {
			return url.startsWith(RENREN_PAYING_1) || url.startsWith(RENREN_PAYING_2);
		}

		private boolean isDebugLogin(String url) {
			// With DEBUG false this returns false, so only the production login prefix is
			// recognised.
			if (DEBUG) {
				return url.startsWith(LOGIN_URL_KEY_DEBUG);
			} else {
				return false;
			}
		}
		
		/**
		 * 重试
		 */
		boolean retry() {
			// Returns true only when a stored URL was reloaded. The URL is loaded with clearAfter,
			// so history before it is wiped once it finishes.
			boolean retry = true;
			LOGD("[[Retry]] url = " + mRetryUrl);
			if (mRetryUrl != null) {
				loadUrl(mRetryUrl, true);
				mRetryUrl = null;
			} else {
				retry = false;
			}
			return retry;
		}
		

		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			// Login and register entries are followed by a blank document so that checkURL can
			// later step back past them.
			if (isLoginUrl(url) || isRegisterUrl(url)) {
				view.clearView();
				view.loadData("", "text/html", "UTF-8");
			}
			// Data URLs with this prefix run checkURL. For example, with history [A, login, data
			// page], the entry two from the end is the login page, so the view jumps back two
			// steps to A.
			if (url.startsWith("data:text/html;UTF-8")) {
				checkURL();

			}
			super.doUpdateVisitedHistory(view, url, isReload);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LOGD("[[onPageStarted]] url = " + url);
			PaymentActivity.debugLog("[start load url] :"+url);
			// Offline case: the start still goes to super and the URL is queued for history
			// clearing. A data URL with this prefix is not stored or replaced, which keeps an
			// error page from loading yet another error page.
			if (!checkNetworkAvailable(mContext)) {
				LOGD("[[onPageStarted]] >>>>> show offline page >>>>");
				super.onPageStarted(view, url, favicon);
				addToClearAfterList(url);
				if(url==null||!url.startsWith("data:text/html;UTF-8")) {
				    mRetryUrl = url;
				    LOGD("[[onPageStarted]] mRetryUrl :"+mRetryUrl);
				    loadErrorPage(view, localizationUtil.getString(CANT_DETECT_NETWORK_ERROR));
				}
			} else {
				// Online case: mark the view as loading so goBack waits, and record the URL before
				// the listener may stop the load. An empty URL skips everything below, including
				// super.
				loading = true;
				mCurrentUrl = url;
				LOGD("[[onPageStarted]] mCurrent Url = " + mCurrentUrl);
				if (!TextUtils.isEmpty(url)) {
					if (mActionListener != null) {
						// Login, logout and register loads are stopped and passed to the listener
						// with their URL. Other URLs announce a start. Without a listener, every
						// URL loads normally.
						if (isLoginUrl(url)) {
							view.stopLoading();
							mActionListener.onLogin(mCurrentUrl);
						} else if (url.startsWith(LOGOUT_URL_KEY)) {
							view.stopLoading();
							mActionListener.onLogout(mCurrentUrl);
						} else if (isRegisterUrl(url)) {
							view.stopLoading();
							mActionListener.onRegister(mCurrentUrl);
						} else {
							mActionListener.onLoadPageStart();
							super.onPageStarted(view, mCurrentUrl, favicon);
						}
					} else {
						// do nothing auto open url
						LOGD("[[onPageStarted]] loading url by system >>>>");
						super.onPageStarted(view, mCurrentUrl, favicon);
					}
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LOGD("[[onPageFinished]] " + url);
			PaymentActivity.debugLog("[finish load url] :"+url);
			// Cleared even for an empty URL, so goBack works again after any finish.
			loading = false;
			if (!TextUtils.isEmpty(url)) {
				mCurrentUrl = url;
				if (clearAfterList != null) {
					// Decoded the same way the entries were added. A match empties the list and
					// all back history, so the user cannot go back past a retried or reset page.
					if (clearAfterList.contains(URLDecoder.decode(url))) {
						clearAfterList.clear();
						clearHistory();
					}
				}
				if (mActionListener != null) {
					mActionListener.onLoadPageStop();
				}
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			PaymentActivity.debugLog("[error load url] :"+failingUrl);
			// Stored so that refresh or the androidutil bridge can reload it.
			mRetryUrl = failingUrl;
		
			loadErrorPage(view, description);
			LOGD("[[onReceiveError]] errorCode: " + errorCode);
			LOGD("[[onReceiveError]] description: " + description);
			LOGD("[[onReceiveError]] failingUrl: " + failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		/**
		 * Runs once from init and again, if needed, from loadErrorPage. A read failure leaves
		 * mErrorContent null, so the next call tries again.
		 */
		public void loadErrorContent() {
			if (mErrorContent == null) {
				try {
					InputStream is = getContext().getAssets().open(
							ERROR_FILE_NAME);
					// Uri.encode leaves letters and underscores as they are, so the separator
					// token survives encoding and the split yields the parts before and after it.
					mErrorContent = Uri.encode(
							new String(toByteArray(is), "UTF-8")).split(
							"error_message_separator");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		private void loadErrorPage(WebView view, String description) {
			// Stops the failing load and blanks the view before writing the error markup around
			// the description.
			view.stopLoading();
			view.clearView();
			view.loadData("", "text/html", "UTF-8");
			if (mErrorContent == null) {
				loadErrorContent();
			}
			view.loadData(mErrorContent[0] + description
					+ mErrorContent[1], "text/html", "UTF-8");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only tel: links are taken over, opening the dialer. Payment URLs just update
			// mPaymentState and still load in this view, because false is returned for them.
			boolean shouldOverride = false;
			if(isTelUrl(url)){
				 Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
				 getContext().startActivity(intent);
				 shouldOverride = true;
			}else if(isPaidPageUrl(url)){
				mPaymentState = PaymentState.PAYMENT_STATE_PAID;
			}else if(isPayingUrl(url)){
				mPaymentState = PaymentState.PAYMENT_STATE_PAYING;
			}
			return shouldOverride;
		}

	}

	/**
	 * Forwards each progress value, from 0 to 100, to the listener.
	 */
	private class RenRenWebChromeClient extends WebChromeClient {
	
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			
			super.onProgressChanged(view, newProgress);
			if (mActionListener != null) {
				mActionListener.onLoadPageInProgress(newProgress);
			}
		}
	}

	
	/**
	 * Every constructor calls init, so clients, bridges and settings are the same however the view
	 * is created.
	 */
	public RenRenWebView(Context context) {
		super(context);
		init(context);
	}

	public RenRenWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RenRenWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public String getCurrentUrl() {
		return mCurrentUrl;
	}

	
	/**
	 * The client is created before the bridges that call it, and the error template is read up
	 * front so the first failure already has content.
	 */
	private void init(Context context) {
		mContext = context;
		localizationUtil = LocalizationUtil.getInstance(context);
		mWebViewClient = new RenRenWebViewClient();
		mWebViewClient.loadErrorContent();
		setScrollContainer(true);
		setWebViewClient(mWebViewClient);
		setWebChromeClient(new RenRenWebChromeClient());
		setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// Older platforms let page script reach any Java object through a bridge, so the bridges
		// are only added where just the annotated methods are exposed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Page script calls this as androidutil.retry().
			addJavascriptInterface(new Object() {
				// Bridge calls come on a background thread; the page loads on the UI thread.
				@JavascriptInterface
				public void retry() {
					post(new Runnable() {
						public void run() {
							mWebViewClient.retry();
						}
					});
				}
			}, "androidutil");
			// Unlike retry, these calls are not posted, so the listener runs on the bridge thread.
			addJavascriptInterface(new Object() {

				@JavascriptInterface
				public void textareaFocus() {
					if (mActionListener != null) {
						mActionListener.textareaFocus();
					}
				}

				@JavascriptInterface
				public void textareaBlur() {
					if (mActionListener != null) {
						mActionListener.textareaBlur();
					}
				}
			}, "clientUtil");
		}
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Enabled through reflection. If the method is missing, this is only logged.
		setDomStorageEnabled(webSettings, true);
		ViewUtils.enableWebViewProxy(mContext);
	}
	
	public void setRenRenWebViewActionListener(RenRenWebViewActionListener l) {
		mActionListener = l;
	}
	
	/**
	 * 先设置主页面URL再调用{@link #startHomePage() }
	 * 
	 * @throws Exception
	 */
	public void setHomePage(String url) throws Exception {
		// Null and empty values are rejected with an unchecked exception, and any earlier home
		// page is kept.
		if (TextUtils.isEmpty(url)) {
			throw new RuntimeException("主页面URL不能为空");
		}
		mHomePage = url;
	}
	
	/**
	 * 获取主页面URL
	 */
	public String getHomePage() {
		return mHomePage;
	}

	/**
	 * 开始加载主页面
	 * @throws Exception
	 */
	public void startHomePage() throws Exception {
		// Throws unless setHomePage succeeded first.
		if (TextUtils.isEmpty(mHomePage)) {
			throw new RuntimeException("主页面URL不能为空");
		}
		LOGD("[[startHomePage]] load home page = " + mHomePage);
		loadUrl(mHomePage);
	}

	/**
	 * 设置主页面URL并开始加载
	 * @throws Exception
	 */
	
	public void startHomePage(String url) throws Exception {
		this.setHomePage(url);
		this.startHomePage();
	}

	@Override
	public void goBack() {
		// A back press during a load is ignored, not queued. After a move, the home page check may
		// notify the listener.
		if (canGoBack() && !loading) {
			super.goBack();
			checkIfHomePageUrl();
		}
	}

	public void checkURL() {
		checkLogin();
	}

	public void checkLogin() {
		// Reads the entry just before the newest one. With fewer than two entries, nothing
		// happens.
		WebBackForwardList webbackforwardlist = this.copyBackForwardList();
		String previousUrl = null;
		if (webbackforwardlist != null) {
			int count = webbackforwardlist.getSize();
			if (count > 1) {
				previousUrl = webbackforwardlist.getItemAtIndex(count - 2)
						.getUrl();
			}
		}
		if (previousUrl != null) {
			if (mWebViewClient.isLoginUrl(previousUrl) || mWebViewClient.isRegisterUrl(previousUrl)) {
				goBackOrForward(-2);
			}
		}
	}
	
	/**
	 * 重试或者刷新当前页面
	 */
	public void refresh() {
		LOGD("[[RenRenWebView]] refresh");
		// Retries first and reloads the current page only when no failed URL is stored.
		if(!mWebViewClient.retry()) {
			reload();
		}
	}
	
	
	@Override
	public void goBackOrForward(int steps) {
		super.goBackOrForward(steps);
		// Like goBack, every history jump, including the one in checkLogin, checks whether the
		// home page was reached.
		checkIfHomePageUrl();
	}

	@Override
	public void goForward() {
		super.goForward();
	}
	
	public void loadUrl(String url, boolean clearAfter) {
		// With clearAfter, this URL's finished load wipes the back history, making it the new
		// bottom of the stack.
		if (clearAfter) {
			addToClearAfterList(url);
		}
		loadUrl(url);
	}
	
	private void addToClearAfterList(String url) {
		if (clearAfterList == null) {
			clearAfterList = new ArrayList<String>();
		}
		// Stored decoded so it matches onPageFinished's decoded URL. For example, an entry
		// containing %20 matches the same URL with a space.
		clearAfterList.add(URLDecoder.decode(url));
	}

	private void setDomStorageEnabled(WebSettings webSettings, boolean enabled) {
		try {
			Method m = webSettings.getClass().getDeclaredMethod(
					"setDomStorageEnabled", new Class[] { boolean.class });
			m.setAccessible(true);
			m.invoke(webSettings, new Object[] { enabled });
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
	
	private void checkIfHomePageUrl() {
		String url = getUrl();
		if (!TextUtils.isEmpty(url)) {
			// Uses an exact string match, so a URL that differs only by a trailing slash or query
			// does not count as home.
			if (mHomePage.equals(url) && mActionListener != null) {
				mActionListener.onBackToHomePage();
			}
		}
	}

	
	private static final void LOGD(String msg) {
		// Logs to logcat under TAG only when DEBUG is true.
		if (DEBUG) {
			Log.d(TAG, msg);
		}
	}

	private static boolean checkNetworkAvailable(Context context) {
		// Returns true when any reported network is CONNECTED. A null context, a null service or
		// no network info counts as offline.
		if (context == null) {
			LOGD("[[checkNetworkAvailable]] check context null");
			return false;
		}

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			LOGD("[[checkNetworkAvailable]] connectivity null");
			return false;
		}
		NetworkInfo[] infos = cm.getAllNetworkInfo();

		if (infos != null) {
			for (int i = 0; i < infos.length; i++) {
				if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}
	
	private static byte[] toByteArray(InputStream is)
			throws Exception {
		// Reads to the end in 102400-byte chunks and closes both streams in every case. A null
		// stream gives null.
		if (is == null) {
			return null;
		}
		ByteArrayOutputStream os = null;
		try {
			byte[] temp = new byte[100 * 1024];
			os = new ByteArrayOutputStream();

			int n = -1;
			while ((n = is.read(temp)) != -1) {
				os.write(temp, 0, n);
			}
			return os.toByteArray();
		} finally {
			closeQuietly(is);
			closeQuietly(os);
		}
	}
	
	/**
	 * Close errors are printed and swallowed, so they cannot replace the result or an exception
	 * from the read.
	 */
	private static void closeQuietly(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private static void closeQuietly(OutputStream os) {
		if (os != null) {
			try {
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
