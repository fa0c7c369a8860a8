/*
 * startSetup binds and marks the helper set up only when the service supports in-app items; each
 * later call checks that state through checkSetupDone and throws when it is not met. A purchase
 * takes two steps: launchPurchaseFlow remembers the request code, item type and listener, and the
 * caller must pass its activity result to handleActivityResult, which answers that listener once.
 * Inventory queries and consumes run on their own threads and post their results to a main-looper
 * handler. Before they reach purchase listeners, ownCode turns the service's codes for an
 * unavailable or already owned item into this helper's negative codes.
 */
package com.fenvimex.platform.payment.android.v3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.fenvimex.platform.JLogger;

import java.util.ArrayList;

/**
 * Talks to Google Play's in-app billing service (API version 3): binds to it, asks whether
 * billing is supported, lists owned purchases, runs the purchase flow through the service's buy
 * page and consumes purchases. Asynchronous calls answer on the main thread.
 */
public class IabHelper {
    /**
     * Response codes as the billing service sends them; only these four are named here.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    // IabHelper's own result codes; GooglePaymentManager reads -1005, -1009 and -1010.
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * Covers missing or unparsable data, including an OK response without the purchase lists.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    public static final int IABHELPER_ITEM_UNAVAILABLE = -1009;
    public static final int IABHELPER_ITEM_ALREADY_OWNED = -1010;

    /**
     * Passed to every service call as the API version this helper speaks.
     */
    private static final int API_VERSION = 3;
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    boolean mDebugLog = false;
    private String mDebugTag = "IabHelper";
    private final Context mContext;
    /**
     * Worker threads post their answers here, so listeners of the asynchronous calls run on the
     * main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * True only after the service said in-app billing is supported; dispose sets it back to false.
     */
    private boolean mSetupDone = false;
    /**
     * State of the single purchase flow in progress; a second launchPurchaseFlow overwrites it, so
     * only the newest listener is answered.
     */
    private int mRequestCode;
    private String mPurchasingItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx) {
        // The application context is kept, so the binding does not hold on to the activity that
        // created the helper.
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    /** Binds to the billing service and tells the listener whether in-app billing works. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Only a successful setup blocks a second call; after a failed setup or dispose,
        // startSetup can run again.
        if (mSetupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        mServiceConn = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                mService = null;
            }

            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    // A null binder counts as a remote exception, so the listener still gets an
                    // answer from this callback.
                    response = mService == null ? IABHELPER_REMOTE_EXCEPTION
                            : mService.isBillingSupported(API_VERSION, mContext.getPackageName(), "inapp");
                } catch (Exception e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // Any code other than 0, including -1001, leaves the helper not set up, and each
                // later operation then throws in checkSetupDone.
                mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                listener.onIabSetupFinished(new IabResult(response, mSetupDone ? "Setup successful." : "Error checking for billing v3 support."));
            }
        };
        Intent serviceIntent = new Intent(BIND_ACTION).setPackage("com.android.vending");
        // When binding is refused no connection is kept, so dispose will not try to unbind, and
        // the listener is answered at once on the caller's thread.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        logDebug("Disposing.");
        mSetupDone = false;
        // Unbinds only when setup bound a connection.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        // Clearing the listener makes a late activity result return false from
        // handleActivityResult instead of calling it.
        mPurchaseListener = null;
    }

    void checkSetupDone(String operation) {
        // Needs both a successful setup and a live binder, so a disconnect alone makes operations
        // throw.
        if (!mSetupDone || mService == null) {
            logError("Illegal state for operation (" + operation + "): IAB helper is not set up.");
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /** Opens the service's buy page; its answer comes back through handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
            // Bundle.getInt gives 0 when the key is missing, so a bundle without a response code
            // counts as OK.
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                logError("Unable to buy item, Error response: " + getResponseDesc(response));
                // The listener gets the helper's code, not the service's, so an unavailable item
                // reports -1009.
                listener.onIabPurchaseFinished(new IabResult(ownCode(response), "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
            // Stored before the buy page starts, so handleActivityResult can match the result to
            // this flow and build the Purchase with the right item type.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            mPurchasingItemType = itemType;
            // The result comes back to the activity's onActivityResult under requestCode, and the
            // activity must pass it to handleActivityResult.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (android.content.IntentSender.SendIntentException e) {
            logError("SendIntentException while launching purchase flow for sku " + sku);
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (android.os.RemoteException e) {
            logError("RemoteException while launching purchase flow for sku " + sku);
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /** Reads the buy page's answer; false when the result is not the purchase flow's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or when no flow is waiting, return false so the caller
        // can handle them itself.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before any callback, so each flow is answered once and a repeated result returns
        // false.
        mPurchaseListener = null;
        if (data == null) {
            logError("Null data in IAB activity result.");
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing RESPONSE_CODE extra reads as 0, so in that case only the activity's result
        // code decides.
        int responseCode = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            try {
                // Uses the item type saved by launchPurchaseFlow; the purchase data and signature
                // are passed on as received.
                Purchase purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
                logDebug("Purchase successful: " + purchase.getSku());
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (Exception e) {
                logError("Failed to parse purchase data.");
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // The page closed normally but the service reported an error; for example, response 7
            // arrives as -1010.
            listener.onIabPurchaseFinished(new IabResult(ownCode(responseCode), "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            logDebug("Purchase canceled - Response: " + getResponseDesc(responseCode));
            // Any canceled result reports -1005, whatever response code the intent carries.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            // Any other activity result code gives -1008.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "Unknown purchase response."), null);
        }
        return true;
    }

    /** Lists the owned in-app purchases on a worker thread. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Throws on the caller's thread, before any worker starts, when the helper is not set up.
        checkSetupDone("queryInventory");
        new Thread(new Runnable() {
            public void run() {
                Inventory inv = new Inventory();
                IabResult result;
                try {
                    Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), "inapp", null);
                    int response = owned.getInt("RESPONSE_CODE");
                    ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    // Success needs an OK response and both lists; OK without them gives -1002,
                    // and a non-OK response is passed on unmapped, so 7 stays 7 here rather than
                    // -1010.
                    if (response == BILLING_RESPONSE_RESULT_OK && data != null && signatures != null) {
                        for (int i = 0; i < data.size(); ++i) {
                            // Each purchase is typed inapp; a signature list shorter than the data
                            // list throws and ends in the catch below.
                            inv.addPurchase(new Purchase("inapp", data.get(i), signatures.get(i)));
                        }
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                    } else {
                        result = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response, "Error refreshing inventory.");
                    }
                } catch (Exception e) {
                    // Any failure, remote or parsing, reports -1001.
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
                }
                final IabResult answer = result;
                // The listener gets the inventory only on success, never partly filled; on failure
                // it gets null.
                final Inventory inventory = answer.isSuccess() ? inv : null;
                mHandler.post(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(answer, inventory);
                    }
                });
            }
        }, "iab-inventory").start();
    }

    /** Consumes the purchase on a worker thread, so that it can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                try {
                    String token = purchase.getToken();
                    // A null or empty token reports -1002 without calling the service.
                    int response = token == null || token.length() == 0 ? IABHELPER_BAD_RESPONSE
                            : mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
                    // The service's code is passed on unmapped, so only code 0 counts as success.
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                } catch (Exception e) {
                    // Any exception reports -1001, with the purchase's toString in the message.
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
                }
                final IabResult answer = result;
                mHandler.post(new Runnable() {
                    public void run() {
                        listener.onConsumeFinished(purchase, answer);
                    }
                });
            }
        }, "iab-consume").start();
    }

    /** The service's "item unavailable" and "already owned" as this helper's own codes. */
    private static int ownCode(int response) {
        // For example 4 gives -1009 and 7 gives -1010; every other code, such as 1, is returned
        // unchanged.
        if (response == BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE) {
            return IABHELPER_ITEM_UNAVAILABLE;
        }
        return response == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED ? IABHELPER_ITEM_ALREADY_OWNED : response;
    }

    static String getResponseDesc(int code) {
        // Codes without a case read as the number followed by :Error, so -1001 reads as
        // -1001:Error.
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK: return "0:OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED: return "1:User Canceled";
            case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE: return "4:Item Unavailable";
            case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: return "7:Item Already Owned";
            case IABHELPER_USER_CANCELLED: return "-1005:User cancelled";
            case IABHELPER_ITEM_UNAVAILABLE: return "-1009:Item unavailable";
            case IABHELPER_ITEM_ALREADY_OWNED: return "-1010:Item already owned";
            default: return code + ":Error";
        }
    }

    /**
     * Debug messages go out only after enableDebugLogging(true, tag); logError and logWarn always
     * log under the current tag.
     */
    void logDebug(String msg) {
        if (mDebugLog) {
            JLogger.d(mDebugTag, msg);
        }
    }

    void logError(String msg) {
        JLogger.e(mDebugTag, "In-app billing error: " + msg);
    }

    void logWarn(String msg) {
        JLogger.w(mDebugTag, "In-app billing warning: " + msg);
    }
}
