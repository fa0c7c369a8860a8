/*
 * Runs a payment flow in a web page. The static start method checks the order fields, packs them
 * into Intent extras and launches this activity. onCreate logs in through RMConnectCenter first if
 * needed, and onLoginSuccess then runs the same init path. init builds mRequest from the extras,
 * shows the PaymentView and sends payment.create on PaymentCreateTask. The returned request token
 * is appended to URL_BASE and loaded in mWebView, so initRequest must run before startRequest, and
 * initView before startLoadPage.
 */
package com.meltavex.mobile.tinyclient.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.meltavex.mobile.rmsdk.core.RMConnectCenter;
import com.meltavex.mobile.rmsdk.core.exception.RRException;
import com.meltavex.mobile.rmsdk.core.utils.EnvironmentUtil;
import com.meltavex.mobile.rmsdk.payment.PaymentCreateRequest;
import com.meltavex.mobile.rmsdk.payment.PaymentCreateResponse;
import com.meltavex.mobile.tinyclient.payment.view.PaymentView;
import com.meltavex.mobile.tinyclient.payment.view.RenRenWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public class PaymentActivity extends Activity implements RMConnectCenter.LoginListener{
	/**
	 * These keys are written by start and read back by initRequest, so each pair must stay
	 * identical.
	 */
	public static final String SERVICE="service";
	/**
	 * 合作方ID
	 */
	public static final String PARTNER_ID="partner_id";

	/**
	 * 安全校验验证码
	 */
	public static final String SEC_ID="sec_id";

	/**
	 * 商户订单号
	 */
	public static final String OUT_ORDER_ID="out_order_id";

	/**
	 * 商品名称
	 */
	public static final String GOODS_TITLE="goods_title";

	/**
	 * 总金额
	 */
	public static final String TOTAL_FEE="total_fee";

	/**
	 * 商品数量
	 */
	public static final String GOODS_QUANTITY="goods_quantity";

	/**
	 * 应用渠道
	 */
	public static final String APP_CHANNEL="app_channel";

	/**
	 * 订单时间
	 */
	public static final String ORDER_TIME="order_time";

	/**
	 * 支付密钥
	 */
	public static final String PAY_KEY="pay_key";

	public static final String V_P="v_p";

	/**
	 * 商品单价
	 */
	public static final String GOODS_PRICE="goods_price";

	/**
	 * 交易结果通知路径
	 */
	public static final String NOTIFY_URL="notify_url";

	/**
	 * 返回路径
	 */
	public static final String CALLBACK_URL="callback_url";

	/**
	 * 商品详情路径
	 */
	public static final String PARTNER_URL="partner_url";
	
	/**
	 * The request token is appended directly to this base, so it must end with a path separator.
	 */
	private static final String URL_BASE = Config.BASE_URL ;//支付页面的基础URL
	private static final String MESSAGE_TOKEN_EXPIRE = "登陆信息过期，请重新启动支付功能！";
	
	private RenRenWebView mWebView;
	private RMConnectCenter mRMCC;
	private PaymentView mPaymentView;
	private PaymentCreateRequest mRequest;
	
	public static void start(Context context, String service,
							 String v_p, String partnerId,
							 String sec_id, String outOrderId,
							 String goodsTitle, double totalFee,
							 long goodsQuantity, String appChannel,
							 String orderTime, double goodsPrice,
							 String notifyUrl, String callBackUrl,
							 String partnerUrl, String payKey) throws RRException {
		
		// Zero fee and zero quantity pass this check. goodsPrice and the three URLs are not
		// checked, so they may be null or negative.
		if ( context == null
				|| service == null || v_p == null || partnerId == null 
				|| sec_id == null || outOrderId == null || 
				goodsTitle == null || totalFee < 0
				|| goodsQuantity < 0 || appChannel == null || orderTime == null 
				||  payKey == null) {
			throw new RRException("the argument for PaymentCreateRequest.Builder contains null");
		}
		
		// A value's type here must match the getter used in initRequest, for example putDouble
		// with getDouble for TOTAL_FEE.
		Bundle data = new Bundle();
		data.putString(SERVICE , service);
		data.putString(V_P , v_p);
		data.putString(PARTNER_ID , partnerId);
		data.putString(SEC_ID , sec_id);
		data.putString(OUT_ORDER_ID , outOrderId);
		data.putString(GOODS_TITLE , goodsTitle);
		data.putDouble(TOTAL_FEE , totalFee);
		data.putLong(GOODS_QUANTITY , goodsQuantity);
		data.putString(APP_CHANNEL , appChannel);
		data.putString(ORDER_TIME , orderTime);
		data.putDouble(GOODS_PRICE , goodsPrice);
		data.putString(NOTIFY_URL , notifyUrl);
		data.putString(CALLBACK_URL , callBackUrl);
		data.putString(PARTNER_URL, partnerUrl);
		data.putString(PAY_KEY , payKey);
		
		Intent intent = new Intent(context , PaymentActivity.class);
		intent.putExtras(data);
		context.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mRMCC = RMConnectCenter.getInstance(this);
		// When there is no login yet, the view is shown in state 0 while login runs, and init is
		// deferred until onLoginSuccess.
		if (!mRMCC.hasLogin()) {
			mRMCC.setLoginListener(this);
			mRMCC.login(this, true);
			initView();
			setListener();
			mPaymentView.setUiForState(0);
		} else {
			init();
		}
		debugLog("[activtiy start]");
	}
	
	/**
	 * The order matters: mRequest must exist before startRequest hands it to the task, and
	 * initView must set mWebView before the task's result reaches startLoadPage.
	 */
	private void init() {
		initRequest();
		initView();
		setListener();
		startRequest();
	}
	
	private void startRequest() {
		new PaymentCreateTask().execute(mRequest);
	}

	/**
	 * Required fields go into the Builder constructor. Optional ones are applied only when
	 * present.
	 */
	private void initRequest() {
		Bundle data = getIntent().getExtras();
		
		PaymentCreateRequest.Builder builder = null;
		try {
			builder = new PaymentCreateRequest.Builder(PaymentActivity.this, 
								 data.getString(SERVICE) ,
								 data.getString(V_P) , 
								 data.getString(PARTNER_ID), 
								 data.getString(SEC_ID) , 
								 data.getString(OUT_ORDER_ID), 
								 data.getString(GOODS_TITLE),
								 data.getDouble(TOTAL_FEE), 
								 data.getLong(GOODS_QUANTITY) , 
								 data.getString(APP_CHANNEL) ,
								 data.getString(ORDER_TIME),
								 data.getString(PAY_KEY));
			
			// The -1.0 default covers a missing key. Since start always stores a price, a caller
			// passing -1 or any negative value also skips setGoodsPrice, while 0 is kept.
			if (data.getDouble(GOODS_PRICE , -1.0) >= 0) {
				builder.setGoodsPrice(data.getDouble(GOODS_PRICE , -1.0));
			}
			
			if (data.getString(NOTIFY_URL) != null) {
				builder.setNotifyUrl(data.getString(NOTIFY_URL));
			}
			
			if (data.getString(CALLBACK_URL) != null) {
				builder.setCallBackUrl(data.getString(CALLBACK_URL));
			}
			
			if (data.getString(PARTNER_URL) != null) {
				builder.setPartnerUrl(data.getString(PARTNER_URL));
			}
		} catch (RRException e) {
			e.printStackTrace();
		}
		
		mRequest = builder.create();
	}
	
	
	/**
	 * Each call builds a new PaymentView and replaces the content view and mWebView. On the login
	 * path this happens once in onCreate and again in init.
	 */
	private void initView () {
		mPaymentView = new PaymentView(this);
		mPaymentView.setUiForState(0);
		mWebView = mPaymentView.getPaymentWebView();
		mWebView.setRenRenWebViewActionListener(new RenRenWebView.RenRenWebViewActionListener() {
			
			public void onLogout(String url) {
				
			}
			
			public void onLogin(String url) {
				
			}
			
			public void onBackToHomePage() {
				
			}

			// Page load stop moves the view to state 2 and page start moves it back to state 0.
			// The other callbacks do nothing.
			public void onLoadPageStop() {
				mPaymentView.setUiForState(2);
			}

			public void onLoadPageStart() {
				mPaymentView.setUiForState(0);
			}

			@Override
			public void onLoadPageError(String url) {
				
			}

			@Override
			public void onLoadPageInProgress(int process) {
				
			}

			@Override
			public void textareaFocus() {
				
			}

			@Override
			public void textareaBlur() {
				
			}

			@Override
			public void onRegister(String url) {
				
			}
			
		});
		
		setContentView(mPaymentView);
	}
	
	private void setListener() {
		// Closing finishes the activity without any payment result being returned to the caller.
		mPaymentView.getCloseButton().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	public void onLoginSuccess() {
		// init is posted to the UI thread because it touches views, whichever thread delivers this
		// callback.
		runOnUiThread(new Runnable() {
			public void run() {
				init();
			}
		});
	}

	public void onLoginCanceled() {
		runOnUiThread(new Runnable() {
			public void run() {
				finish();
			}
		});
	}

	

	private class PaymentCreateTask extends AsyncTask<PaymentCreateRequest , Void , PaymentCreateResponse> {

		@Override
		protected PaymentCreateResponse doInBackground(
				PaymentCreateRequest... params) {
			PaymentCreateResponse response = null;
			PaymentActivity.debugLog("[start request payment.create]");
			try {
				// This network call blocks, which is why it runs in doInBackground and not on the
				// UI thread.
				response = RMConnectCenter.getInstance(PaymentActivity.this).request(params[0]); 
			} catch (RRException e) {
				PaymentActivity.debugLog("[error request payment.create]" + e.toString());
				e.printStackTrace();
				// For these codes the user is logged out, shown MESSAGE_TOKEN_EXPIRE and the
				// activity finishes. Any other code just leaves response null.
				switch(e.getErrorCode()) {
				case 102:
				case 106:
				case 10003:
				case 10004:
				case 10005:
					//登陆信息丢失、过期，需要重新登陆
					runOnUiThread(new Runnable() {
						
						public void run() {
							if (mRMCC == null) {
								mRMCC = RMConnectCenter.getInstance(PaymentActivity.this);
							}
							mRMCC.logout();
							Toast.makeText(PaymentActivity.this, MESSAGE_TOKEN_EXPIRE, Toast.LENGTH_SHORT).show();
							finish();
						}
					});
					break;
				}
			}
			// A null response is returned on every failure, including the logout codes above.
			return response;
		}
		
		@Override
		protected void onPostExecute(PaymentCreateResponse result) {
			PaymentActivity.debugLog("[finish request payment.create]\r\n" + (result == null ? " null " : result.toString()));
			// With no response the view goes to state 1. Otherwise the request token drives the
			// page load.
			if (result  == null) {
				    mPaymentView.setUiForState(1);
			} else {
				startLoadPage(result.getRequestToken());
			}
		}

	}


	private void startLoadPage(String requestToken) {
		// If encoding fails, clientInfo stays empty and the URL is just the base plus the token.
		String clientInfo = "";
		try {
			clientInfo = "?client_info=" + URLEncoder.encode(EnvironmentUtil.getInstance(this).getClientInfo() , "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String token = requestToken;
		// For example, token abc gives URL_BASE + "abc?client_info=" followed by the UTF-8
		// URL-encoded client info.
		String url =  URL_BASE + token + clientInfo;
		try {
			mWebView.startHomePage(url);
		} catch (Exception e) {
			e.printStackTrace();
			// A failure to start the page shows the same state 1 as a failed create request.
			mPaymentView.setUiForState(1);
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back first steps through the web history, and only leaves the activity when there is
		// none.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			ret = true; 
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result is forwarded to mRMCC, which also needs mRMCC to have been set in
		// onCreate.
		mRMCC.onActivityResult(requestCode, resultCode, data);
	}

	
	private static final int DEBUG_MESSAGE = 1;
	
	private static Handler sDebugHandler = null;
	
	/**
	 * The handler re-posts each debug line to its own looper before writing it to mPaymentView,
	 * and drops it while no view exists.
	 */
	class DebugHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case DEBUG_MESSAGE:
				final String log = (String)msg.obj;
				if (mPaymentView != null) {
					post(new Runnable() {
						public void run() {
							mPaymentView.log(log);
						}
					});
				}
				break;
			}
		}
	}
	
	/**
	 * This does nothing while sDebugHandler is null. dispatchMessage calls handleMessage on the
	 * caller's thread, so only the later post moves the work onto the handler's looper.
	 */
	public static synchronized void debugLog(String log) {
		if (sDebugHandler != null) {
			Message msg = new Message();
			msg.what = DEBUG_MESSAGE;
			Date d = new Date();
			// Each line is prefixed with the local time and ends with CRLF.
			msg.obj = d.toLocaleString() + ":" + log + "\r\n"; 
			sDebugHandler.dispatchMessage(msg);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The null check covers a configuration change that arrives before any view has been
		// built.
		if (mPaymentView != null) {
			mPaymentView.showTitleBar(false);
		}
		super.onConfigurationChanged(newConfig);
	}
	
}
