/*
 * Bridges the app to the v2 billing classes through one shared instance. onCreate must run first:
 * it stores the activity in a static field, builds the handler, observer and BillingService, and
 * registers the observer with ResponseHandler. Requests go out through requestPurchase, and
 * confirmations go out as an intent to BillingService. Results come back through the observer's
 * callbacks or the static entry points, which post to the handler so the listener runs on that
 * thread. onStart and onStop register and unregister the observer, and onDestroy unbinds the
 * service.
 */
package com.fenvimex.platform.payment.android.v2;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.fenvimex.platform.JLogger;
import com.fenvimex.platform.payment.android.v3.GooglePaymentListener;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Google IAB manager
 */
public class GooglePaymentManager
{

	// ******************************
	// *************SINGLETON*****
	// ******************************
	private static GooglePaymentManager s_cInstance = null;

	/**
	 * Static so that the inner observer's constructor and confirmPurchases can reach the activity;
	 * only onCreate sets it.
	 */
	private static Activity s_cContext = null;
	
	/**
	 * Creates the instance lazily; the static callbacks below only log until this has run.
	 */
	public static GooglePaymentManager getInstance() {
		if (s_cInstance == null) {
			s_cInstance = new GooglePaymentManager();
		}
		return s_cInstance;
	}

	private GooglePaymentManager() {
		// nothing to do here
	}

	//
	// class members
	//
	private static String LOG_TAG = "GOOG_IAP";
	/**
	 * Built with no Looper argument in onCreate, so every posted listener call runs on the thread
	 * that called onCreate.
	 */
	private Handler m_pHandler = null;
	private InternalPurchaseObserver m_pPurchaseObserver = null;
	private BillingService m_pBillingService = null;
	private GooglePaymentListener m_pListener = null;

	//
	// public methods
	//

	public void onCreate(Activity pContext) {
		s_cContext = pContext;

		m_pHandler = new Handler();
		// The observer is usually built before any listener is set, so it copies null from
		// getPaymentListener and gets the real listener later through setPaymentListener.
		m_pPurchaseObserver = new InternalPurchaseObserver(this, m_pHandler);
		m_pBillingService = new BillingService();
		m_pBillingService.setContext(s_cContext);
		
		// ResponseHandler.register replaces any earlier observer, so responses now go to this one.
		ResponseHandler.register(m_pPurchaseObserver);
	}

	public void onStop() {
        // ResponseHandler.unregister clears the observer whatever is passed, so responses that
        // arrive while stopped are dropped until onStart registers it again.
        ResponseHandler.unregister(m_pPurchaseObserver);
	}

	public void onStart() {
		ResponseHandler.register(m_pPurchaseObserver);
	}

	public void onDestroy() {
		if (m_pBillingService != null) {
			m_pBillingService.unbind();
		}
	}

	public GooglePaymentListener getPaymentListener() {
		return m_pListener;
	}

	public void setPaymentListener(GooglePaymentListener pListener) {
		m_pListener = pListener;
		// Keeps the observer's copy in step; before onCreate only the field is set, and the
		// observer reads it when it is constructed.
		if (m_pPurchaseObserver != null) {
			m_pPurchaseObserver.setGooglePaymentListener(pListener);
		}
	}

	public boolean isPaymentSupported() {
		return m_pBillingService.checkBillingSupported();
	}

	public boolean requestPurchase(String szProductId) {
		JLogger.d(LOG_TAG, "GooglePaymentManager > requestPurchase : " + szProductId);
		boolean ret = false;
		// Without a listener no result could be reported, so the request is refused. False is also
		// returned when onCreate has not yet created the service.
		if (m_pListener == null) {
			JLogger.e(LOG_TAG, "GooglePaymentManager > Should not purchase without listener!");
		} else if (m_pBillingService != null) {
			// No developerPayload is sent
			ret = m_pBillingService.requestPurchase(szProductId, null);
		}
		return ret;
	}
	
	/*
	 * Confirm Purchases
	 *  json : JSON string consists of String array.
	 */
	public void confirmPurchasesByJson(String json) {
		JLogger.e("Platform", "GooglePaymentManager > confirmPurchases json: " + json);
		try {
			// A malformed string throws JSONException, which is logged, and nothing is confirmed;
			// "[\"a\",\"b\"]" gives two IDs passed on together.
			JSONArray jTransactionsArray = new JSONArray(json);
			if (jTransactionsArray != null) {
				int numTransactions = jTransactionsArray.length();
				String notifications[] = new String[numTransactions];
				for (int i = 0; i < numTransactions; i ++) {
					notifications[i] = jTransactionsArray.getString(i);
					JLogger.v("Platform", "GooglePaymentManager > confirmPurchases notification:" + notifications[i]);
				}
				confirmPurchases(notifications);
			} else {
				JLogger.v("Platform", "Confirm purchase error");
			}
		} catch (JSONException e) {
			JLogger.e("Platform", "GooglePaymentManager > confirmPurchases exception", e);
		}
	}

	public void confirmPurchases(String[] notifications) {
		JLogger.e("Platform", "GooglePaymentManager > s_cContext: " + s_cContext);
		for (int i = 0; i < notifications.length; i ++) {
			JLogger.e("Platform", "GooglePaymentManager > start confirmPurchases: " + notifications[i]);	
		}
		// All IDs travel in one intent as a string array extra, and the service is started by
		// class through the static activity, which needs onCreate first.
		Intent pIntent = new Intent(Consts.ACTION_CONFIRM_NOTIFICATION);
		pIntent.setClass(s_cContext, BillingService.class);
		pIntent.putExtra(Consts.NOTIFICATION_ID, notifications);
		s_cContext.startService(pIntent);
	}
	
	//
	// internal methods
	//
	public static void internalOnPurchaseStateChanged(String signedData, String signature) {
		// With no instance there is no handler to post on, so the change is only logged.
		if (s_cInstance != null) {
			s_cInstance.internalPostPurchaseStateChanged(signedData, signature);
		} else {
			JLogger.e(LOG_TAG, "GooglePaymentManager is NULL when purchase state changed!");
		}
	}
	
	public void internalPostPurchaseStateChanged(final String signedData, final String signature) {
		// The instance and listener are checked again inside the runnable because they may change
		// before it runs.
		m_pHandler.post(new Runnable() {
			public void run() {
				if (s_cInstance != null && s_cInstance.m_pListener != null) {
					s_cInstance.m_pListener.onPurchaseStateChanged(signedData, signature);
				} else {
					JLogger.e(LOG_TAG, "GooglePaymentManager instance or listener is NULL!");
				}
			}
		});
	}
	
	/** The market cancelled an order: the listener hears it as a cancelled purchase. */
	public static void OnMarketPaymentCancelled(final String productId) {
		postToListener(productId, false);
	}

	/** The market refunded an order: the listener hears it as a failed purchase. */
	public static void OnMarketPaymentRefunded(final String productId) {
		postToListener(productId, true);
	}

	private static void postToListener(final String productId, final boolean refunded) {
		// Checks the handler as well, because getInstance alone leaves it null until onCreate.
		if (s_cInstance == null || s_cInstance.m_pHandler == null) {
			JLogger.e(LOG_TAG, "GooglePaymentManager is NULL when purchase state changed!");
			return;
		}
		s_cInstance.m_pHandler.post(new Runnable() {
			public void run() {
				if (s_cInstance == null || s_cInstance.m_pListener == null) {
					JLogger.e(LOG_TAG, "GooglePaymentManager instance or listener is NULL!");
				} else if (refunded) {
					s_cInstance.m_pListener.onRequestPurchaseOtherError(productId);
				} else {
					s_cInstance.m_pListener.onRequestPurchaseUserCancelled(productId);
				}
			}
		});
	}

	//
	// internal classes
	//
	private class InternalPurchaseObserver extends PurchaseObserver {
		private GooglePaymentManager m_pGooglePaymentManager = null;
		private GooglePaymentListener m_pGooglePaymentListener = null;

		public InternalPurchaseObserver(GooglePaymentManager pManager, Handler handler) {
			super(s_cContext, handler);
			m_pGooglePaymentManager = pManager;
			// Takes the listener current at construction; setGooglePaymentListener replaces it
			// afterwards.
			m_pGooglePaymentListener = m_pGooglePaymentManager.getPaymentListener();
		}
		
		public void setGooglePaymentListener(GooglePaymentListener pListener) {
			m_pGooglePaymentListener = pListener;
		}

		@Override
		public void onBillingSupported(boolean supported) {
			JLogger.d(LOG_TAG, "InternalPurchaseObserver : onBillingSupported > " + supported);
			m_pGooglePaymentListener.onBillingSupported(supported);
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, long purchaseTime, String developerPayload) {
			// Only logs the change; nothing is passed on to the listener here.
			JLogger.d(LOG_TAG, "InternalPurchaseObserver : onPurchaseStateChange > " + purchaseState.toString() + " itemId=" + itemId + " developerPayload=" + developerPayload);
			
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
			JLogger.d(LOG_TAG, "InternalPurchaseObserver : onRequestPurchaseResponse > " + request.toString() + " responseCode=" + responseCode.toString());
			if (m_pGooglePaymentListener != null) {
				// Service, billing and item unavailability all become
				// onRequestPurchaseItemUnavailable. Any code not listed calls no listener method.
				switch (responseCode) {
				case RESULT_USER_CANCELED:
					m_pGooglePaymentListener.onRequestPurchaseUserCancelled(request.mProductId);
					break;
				case RESULT_SERVICE_UNAVAILABLE:
				case RESULT_BILLING_UNAVAILABLE:
				case RESULT_ITEM_UNAVAILABLE:
					m_pGooglePaymentListener.onRequestPurchaseItemUnavailable(request.mProductId);
					break;
				case RESULT_ERROR:
					m_pGooglePaymentListener.onRequestPurchaseOtherError(request.mProductId);
					break;
				default:
					break;
			}
			}
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
			// Restore responses are only logged.
			JLogger.d(LOG_TAG, "InternalPurchaseObserver : onRestoreTransactionResponse > " + request.toString() + " responseCode=" + responseCode.toString());

		}
	}

}
