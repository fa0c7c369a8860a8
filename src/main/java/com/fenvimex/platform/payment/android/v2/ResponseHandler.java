package com.fenvimex.platform.payment.android.v2;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fenvimex.platform.JLogger;

/**
 * The ResponseHandler receives responses for in-app billing requests from Android Market
 * and forwards them to the registered {@link PurchaseObserver}.
 */
public class ResponseHandler {
    private static final String LOG_TAG = "GOOG_IAP";

    /**
     * Holds only one observer. register replaces the previous one, and unregister clears it
     * whichever observer is passed.
     */
    private static PurchaseObserver sPurchaseObserver;

    public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    public static synchronized void unregister(PurchaseObserver observer) {
        sPurchaseObserver = null;
    }

    /**
     * Passes on whether in-app billing is supported to the registered observer.
     */
    public static void checkBillingSupportedResponse(boolean supported) {
        // A response that arrives while no observer is registered, such as between onStop and
        // onStart, is dropped.
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onBillingSupported(supported);
        }
    }
    
    /**
     * Starts to open Google IAB BuyPage.
     */
    public static void buyPageIntentResponse(PendingIntent startIntent, Intent intent) {
    	if (sPurchaseObserver == null) {
            JLogger.d(LOG_TAG, "UI is not running");
    	} else {
            sPurchaseObserver.startBuyPageActivity(startIntent, intent);
    	}
    }

    /**
     * Handles a purchase response from Android Market.  A purchased product's count
     * is increased in the shared preferences.
     */
    public static void purchaseResponse(final Context context, final Consts.PurchaseState purchaseState,
            final String productId, final String orderId, final long purchaseTime,
            final String developerPayload) {
    	try {
            // Runs off the calling thread because commit below writes to disk synchronously.
            new Thread(new Runnable() {
                public void run() {
                    JLogger.e(LOG_TAG, "ResponseHandler.purchaseResponse( state:" + String.valueOf (purchaseState) +
                    	", productId:" + productId + ", orderId:" + orderId +
                    	", developerPayload:" + developerPayload
                    );
                    
                    if (purchaseState == Consts.PurchaseState.PURCHASED) {
                        JLogger.d(LOG_TAG, "start Get Diamond");

                        SharedPreferences pref;
                        int iQuantity;

                        pref = context.getSharedPreferences(
                                "com.fenvimex.japanlife.d14m0nd5", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = pref.edit();

                        // An absent or zero count becomes 1, and a positive one goes up by one,
                        // e.g. 3 becomes 4. A negative stored value is also reset to 1.
                        iQuantity = pref.getInt(productId, 0);
                        
                        if (iQuantity > 0) {
                            iQuantity++;
                        } else {
                            iQuantity = 1;
                        }
                        edit.putInt(productId, iQuantity);
                        edit.commit();
                        
                        JLogger.d(LOG_TAG, "Products saved: " + productId + " Quantity = " + iQuantity);
                        JLogger.d(LOG_TAG, "end Get Diamond");
                        
                    } else if (purchaseState == Consts.PurchaseState.CANCELED) {
                        JLogger.d(LOG_TAG, "Purchase cancelled");
                        // Cancel and refund also reach the listener through GooglePaymentManager's
                        // handler. This happens in addition to the observer notification below.
                        GooglePaymentManager.OnMarketPaymentCancelled(productId);
                    } else if (purchaseState == Consts.PurchaseState.REFUNDED) {
                        JLogger.d(LOG_TAG, "Purchase refunded");
                        GooglePaymentManager.OnMarketPaymentRefunded(productId);
                    } else {
                    	JLogger.e(LOG_TAG, "Unrecognized PurchaseState");
                    }

                    // Uses the same lock as register and unregister, so the observer cannot be
                    // swapped between the check and the call.
                    synchronized (ResponseHandler.class) {
                    	JLogger.e(LOG_TAG, "ResponseHandler.purchaseResponse : " + String.valueOf(sPurchaseObserver));
                        if (sPurchaseObserver != null) {
                            sPurchaseObserver.postPurchaseStateChange(
                                    purchaseState, productId, purchaseTime, developerPayload);
                        }
                    }
                }
            }).start();
    	} catch (Exception e) {
    		// Catches only failures in creating or starting the thread. Exceptions thrown inside
    		// run are not handled here.
    		JLogger.e(LOG_TAG, e.getClass().getName() + " > " + e.getMessage());
    	}
    }

    /**
     * This is called when we receive a response code from Android Market for a request
     * that we made.  This is used for reporting various errors and for acknowledging that
     * an order was sent to the server.  This is NOT used for any purchase state changes.
     * All purchase state changes are received in the
     * {@link ResponseHandler#purchaseResponse} method.
     */
    public static void responseCodeReceived(Context context,
            BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
        }
    }

    /**
     * This is called when we receive a response code from Android Market for a
     * RestoreTransactions request.
     */
    public static void responseCodeReceived(Context context,
            BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onRestoreTransactionsResponse(request, responseCode);
        }
    }
}
