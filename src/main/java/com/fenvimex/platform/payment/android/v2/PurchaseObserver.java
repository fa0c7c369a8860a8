/*
 * Subclasses implement the four callbacks. ResponseHandler calls the package-private methods,
 * which either open the buy page from the activity given at construction or post a state change to
 * the given handler.
 */
package com.fenvimex.platform.payment.android.v2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import com.fenvimex.platform.JLogger;

/**
 * Receives the billing service's answers through ResponseHandler; purchase state changes are
 * passed to the UI thread through the handler.
 */
public abstract class PurchaseObserver {
    private final Activity mActivity;
    private final Handler mHandler;

    public PurchaseObserver(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode);

    /** Opens the market's buy page from the activity. */
    void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
        try {
            // The intent fills in the pending intent, and the three zeros leave its flags
            // unchanged; a send failure is only logged, so no callback reports it.
            mActivity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            JLogger.e("GOOG_IAP", "error starting activity", e);
        }
    }

    void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId,
            final long purchaseTime, final String developerPayload) {
        // The callback runs later on the handler's thread, not on the caller's; the parameters are
        // final so the Runnable can capture them.
        mHandler.post(new Runnable() {
            public void run() {
                onPurchaseStateChange(purchaseState, itemId, purchaseTime, developerPayload);
            }
        });
    }
}
